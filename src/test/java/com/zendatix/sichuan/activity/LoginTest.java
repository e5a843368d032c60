/*
 * Drives the sign-in screen under Robolectric against a fresh backend that holds one account with
 * a known phone number and password. setUp creates that account before Login is built, so the
 * screen starts with the backend already holding it. Each test types into the fields and clicks
 * the login button, then either waits with until for the activity to finish or reads the dialog
 * shown at once. The checks compare the UserModel singleton with the backend's user record and
 * with the next started intent, so both success and refusal show up in shared state.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.dialogMessage;
import static com.zendatix.sichuan.activity.AccountFixture.nextStarted;
import static com.zendatix.sichuan.activity.AccountFixture.onTop;
import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.UserModel;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;
    private Login login;

    @Before
    public void setUp() throws Exception {
        backend = AccountFixture.fresh();
        AccountFixture.account(backend, "13800000001", "abc123");
        login = Robolectric.buildActivity(Login.class).setup().get();
        onTop(login);
    }

    @Test
    public void signInStoresTheSessionAndOpensMain() {
        type(login, R.id.et_login_username, "13800000001");
        type(login, R.id.et_login_password, "abc123");
        login.findViewById(R.id.btn_login1).performClick();
        // Sign-in completes after the click returns, so until polls this callable until Login
        // finishes, and only then do the assertions read the stored session.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });

        Backend.User user = backend.user("13800000001");
        assertEquals(user.appId, UserModel.getInstance().getmAppId());
        assertEquals(user.secret, UserModel.getInstance().getSecretKey());
        // The area code is whatever the sign-in stored, since this test never chose an area.
        assertEquals(1003, UserModel.getInstance().getAreaCode());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // a later start with the session kept goes straight to Main
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // A second Login built while UserModel still holds the session finishes during setup and
        // forwards to MainActivity, with nothing typed.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsStored() {
        type(login, R.id.et_login_username, "13800000001");
        // The password differs from abc123 only in its last digit, so the server refuses it: the
        // screen shows the server error string in a dialog, stays open, and the model's app id
        // stays 0.
        type(login, R.id.et_login_password, "abc124");
        login.findViewById(R.id.btn_login1).performClick();

        assertEquals(login.getString(R.string.invalid_username_password_server_error), dialogMessage());
        assertFalse(login.isFinishing());
        assertEquals(0, UserModel.getInstance().getmAppId());
    }

    @Test
    public void checksAgreementThenUsernameThenElevenDigitsBeforeSending() {
        type(login, R.id.et_login_password, "abc123");
        // The first tap on iv_login_02 unticks the agreement, so the agreement check refuses first
        // even though a password is present; the second tap below ticks it again and the empty
        // username is refused next.
        login.findViewById(R.id.iv_login_02).performClick();
        login.findViewById(R.id.btn_login1).performClick();
        assertEquals("请同意用户服务协议", dialogMessage());

        login.findViewById(R.id.iv_login_02).performClick();
        login.findViewById(R.id.btn_login1).performClick();
        assertEquals(login.getString(R.string.please_enter_email_text), dialogMessage());

        // Ten digits, one short of eleven, so the number check refuses it before sending: no
        // activity starts and no app id is stored.
        type(login, R.id.et_login_username, "1380000000");
        login.findViewById(R.id.btn_login1).performClick();
        assertEquals("请输入正确的手机号码", dialogMessage());
        assertNull(nextStarted(login));
        assertEquals(0, UserModel.getInstance().getmAppId());
    }
}
