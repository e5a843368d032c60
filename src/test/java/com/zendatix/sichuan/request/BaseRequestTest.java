/*
 * Sends BaseRequest subclasses to Backend's in-memory HTTP server and checks the URL each builds,
 * the signature it computes, how it reads error codes and the relogin broadcast, and how it
 * decodes replies. setUp starts that server, empties it and logs the user out, so each test begins
 * signed out. send() starts a request and idles the main looper until its listener runs, failing
 * after 15 s. Several tests instead hand a body to onSuccess or onFailure and skip the network.
 */
package com.zendatix.sichuan.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zendatix.sichuan.activity.WelcomeActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.CreateUserRequestModel;
import com.zendatix.sichuan.models.requestModels.GetAuchCodeModel;
import com.zendatix.sichuan.models.requestModels.LoginRequestModel;
import com.zendatix.sichuan.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.sichuan.models.requestModels.ShopAddressEditRequestModel;
import com.zendatix.sichuan.request2.GetPeccancyInfoRequest;
import com.zendatix.sichuan.requests.MoneyPointRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    private static final String TEL = "13800138000";
    private static final String PASSWORD = "abc123";
    private Backend backend;

    @Before
    public void setUp() {
        // start() returns the server already running in this class loader or binds a new one;
        // reset() drops users so signUpAndLogIn can register the same phone again.
        backend = Backend.start();
        backend.reset();
        WelcomeActivity.deviceId = "test-device";
        // Logging out stores an empty user with appId 0, as UserModelTest shows, so no test
        // inherits a session.
        UserModel.getInstance().logout();
    }

    @Test
    public void nonExemptUrlsGetTheAreaCodeAndKeepThePathAfterApiWhateverTheHost() throws Exception {
        UserModel.getInstance().setAreaCode(1003);
        // Backend's path pattern takes /api/ or /api plus digits, then the last path segment as
        // the action, so both URL forms reach the same service.
        String api = "http://telematics.example/api1003/";

        GiftMoneyHistoryRequest points = new GiftMoneyHistoryRequest(new PresentMoneyRequestModel());
        assertEquals(api + "data/gethistorygivemoney", urlOf(points));
        points.setUrl("https://points.example/api/socialdriver/integralrank");
        assertEquals(api + "socialdriver/integralrank", urlOf(points));
        points.setUrl("http://service.example/api/data/signon");
        assertEquals(api + "data/signon", urlOf(points));
        assertEquals(api + "extend/getpeccancyinfo", urlOf(new GetPeccancyInfoRequest(new PresentMoneyRequestModel())));

        // exempt words: used as given, no area code
        assertEquals("http://telematics.example/api/socialdriver/login", urlOf(new LoginRequest(new PresentMoneyRequestModel())));
    }

    @Test
    public void signedRequestWithSpacesAndChineseValuesPassesTheServersSignatureCheck() throws Exception {
        signUpAndLogIn();

        ShopAddressEditRequestModel model = new ShopAddressEditRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        // Backend.signedText drops spaces and URL-encodes each value as UTF-8 before the HMAC, so
        // the request has to build the same text from these spaces and Chinese characters.
        model.setAddress("四川省 成都市/锦江区 1号");
        model.setTel(TEL);
        model.setUserName("张 三");
        // An empty value still takes part in the key order; it adds nothing to the joined text.
        model.setComment("");
        ShopAddressEditRequest request = new ShopAddressEditRequest(model);
        request.setSigned(true);
        send(request);

        assertTrue(request.getErrorDescription(), GeneralUtils.isRequestSuccessful(request));
        assertTrue(request.getResponseJson().getBoolean("success"));
        // Spaces are removed from the signed text only; the stored address keeps them.
        assertEquals("四川省 成都市/锦江区 1号", backend.user(TEL).address.get("address").getAsString());
    }

    @Test
    public void serverErrorCodeMakesTheRequestUnsuccessfulWithItsDescription() throws Exception {
        LoginRequestModel model = new LoginRequestModel();
        model.setUsername(TEL);
        model.setPassword("wrong1");
        LoginRequest login = new LoginRequest(model);
        send(login);

        // Backend answers most failures with HTTP 200 and success false, so the status is 200 and
        // the error lives in errorCode.
        assertEquals(200, login.getStatusCode());
        assertEquals(100, login.getErrorCode());
        assertFalse(login.getErrorDescription().isEmpty());
        assertFalse(GeneralUtils.isRequestSuccessful(login));
    }

    @Test
    public void errorCode102FromASessionReplacedElsewhereBroadcastsRelogin() throws Exception {
        signUpAndLogIn();
        String oldSecret = UserModel.getInstance().getSecretKey();
        // Backend moves the previous secret into the user's old secrets at this login. Putting it
        // back on the device makes the next signature match an old secret, which the server
        // answers with 102.
        logIn(); // the same user signs in on another device: this device's secret is now stale
        UserModel.getInstance().setSecretKey(oldSecret);

        PresentMoneyRequestModel model = new PresentMoneyRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        GiftMoneyHistoryRequest request = new GiftMoneyHistoryRequest(model);
        request.setSigned(true);
        send(request);

        assertEquals(102, request.getErrorCode());
        List<Intent> sent = shadowOf(SDApplication.getInstance()).getBroadcastIntents();
        // Exactly one broadcast is expected: the relogin action, carrying the description from the
        // 102 reply.
        assertEquals(1, sent.size());
        assertEquals("com.zendatix.sichuan.LOGINAGAINBROADCAST", sent.get(0).getAction());
        assertEquals("账户在其他设备登录，请重新登陆", sent.get(0).getStringExtra("errcode"));
    }

    @Test
    public void errorCode102IsNotBroadcastOnceSignedOut() {
        // appId -1 marks the device as signed out; the 102 body goes straight to onSuccess and no
        // broadcast is expected.
        UserModel.getInstance().setmAppId(-1);
        GiftMoneyHistoryRequest request = new GiftMoneyHistoryRequest(new PresentMoneyRequestModel());
        request.onSuccess(200, null, "{\"success\":false,\"errorCode\":102,\"errorDescription\":\"x\"}".getBytes(StandardCharsets.UTF_8));

        assertEquals(102, request.getErrorCode());
        assertTrue(shadowOf(SDApplication.getInstance()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aPlusInAReplyStaysAPlus() {
        byte[] reply = "{\"success\":true,\"address\":\"1+1号\"}".getBytes(StandardCharsets.UTF_8);
        GiftMoneyHistoryRequest request = new GiftMoneyHistoryRequest(new PresentMoneyRequestModel());
        // The same reply goes to both request families; decoding it as a URL without a guard would
        // turn the + into a space.
        request.onSuccess(200, null, reply);
        MoneyPointRequest older = new MoneyPointRequest(new PresentMoneyRequestModel());
        older.onSuccess(200, null, reply);

        assertEquals("1+1号", request.getResponseJson().optString("address"));
        assertEquals("1+1号", older.getResponseObject().optString("address"));
    }

    @Test
    public void aFailureBodyWithAPercentSignIsKept() {
        MoneyPointRequest request = new MoneyPointRequest(new PresentMoneyRequestModel());
        // The % here is not followed by two hex digits, which a URL decoder rejects; the body is
        // expected back unchanged.
        request.onFailure(503, null, "100% busy".getBytes(StandardCharsets.UTF_8), null);

        assertEquals("100% busy", request.getErrorResponseString());
    }

    @Test
    public void aDeviceWithoutAnIdStillSendsEveryRequest() throws Exception {
        // With the no_id device id, two logins in a row must both reach the server and get status
        // 200.
        WelcomeActivity.deviceId = "no_id";
        for (int i = 0; i < 2; i++) {
            LoginRequestModel model = new LoginRequestModel();
            model.setUsername(TEL);
            model.setPassword(PASSWORD);
            LoginRequest login = new LoginRequest(model);
            send(login);
            assertEquals(200, login.getStatusCode());
        }
        String kept = WelcomeActivity.DEVICE_ID;
        // DEVICE_ID is static, so it is restored in finally even if processDataModel throws; the
        // two calls check it can run twice with no id.
        WelcomeActivity.DEVICE_ID = "no_id";
        try {
            new MoneyPointRequest(new PresentMoneyRequestModel()).processDataModel();
            new MoneyPointRequest(new PresentMoneyRequestModel()).processDataModel();
        } finally {
            WelcomeActivity.DEVICE_ID = kept;
        }
    }

    // ------------------------------------------------------------------------------------------

    private void signUpAndLogIn() throws Exception {
        GetAuchCodeModel codeModel = new GetAuchCodeModel();
        codeModel.setTel(TEL);
        GetAuchCodeRequest code = new GetAuchCodeRequest(codeModel);
        send(code);
        assertTrue(GeneralUtils.isRequestSuccessful(code));

        CreateUserRequestModel userModel = new CreateUserRequestModel();
        userModel.setTel(TEL);
        // The code is read from the server's SMS log. cityCode 1003 must name a city in the
        // server's list or createUser refuses it, and abc123 meets the rule of 6 to 16 characters
        // with letters and digits.
        userModel.setCode(backend.smsCode(TEL));
        userModel.setmPassword(PASSWORD);
        userModel.setCityCode("1003");
        userModel.setRedisNo("3");
        CreateUserRequest create = new CreateUserRequest(userModel);
        send(create);
        assertTrue(create.getErrorDescription(), create.getResponseJson().getBoolean("success"));
        logIn();
    }

    private void logIn() throws Exception {
        LoginRequestModel model = new LoginRequestModel();
        model.setUsername(TEL);
        model.setPassword(PASSWORD);
        LoginRequest login = new LoginRequest(model);
        send(login);
        JSONObject reply = login.getResponseJson();
        assertTrue(login.getErrorDescription(), reply.getBoolean("success"));
        UserModel user = UserModel.getInstance();
        // Copies the session from the reply so later signed requests carry this appId and secret.
        user.setmAppId(reply.getInt("appId"));
        user.setSecretKey(reply.getString("secret"));
        user.setAreaCode(reply.getInt("cityCode"));
    }

    private static void send(BaseRequest request) throws InterruptedException {
        final boolean[] done = {false};
        request.setListener(result -> done[0] = true);
        request.send(SDApplication.getInstance());
        // Waits up to 15 s, idling the main looper so work posted to it can run; the 10 ms sleep
        // spaces out the checks.
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done[0]);
    }

    private static String urlOf(BaseRequest request) throws Exception {
        // Reads BaseRequest's private url field to see the address a request has built without
        // sending it.
        Field url = BaseRequest.class.getDeclaredField("url");
        url.setAccessible(true);
        return (String) url.get(request);
    }
}
