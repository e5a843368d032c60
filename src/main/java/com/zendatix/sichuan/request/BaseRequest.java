/*
 * Runs one JSON HTTP call per request object and turns the reply into fields that a listener
 * reads. A caller builds a subclass with a request model, may set a listener and enable signing,
 * and then calls send. send builds the body from the device id, the channel and the model fields,
 * may add an HMAC signature, and posts it. The async client calls back through a handler made in
 * the constructor. That handler forwards to this object's onSuccess, onFailure and onRetry, so
 * subclass overrides run, store results, check the error code and call notifyListener.
 */
package com.zendatix.sichuan.request;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zendatix.sichuan.activity.WelcomeActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.models.requestModels.ProcessJourneyRequestModel;
import com.zendatix.sichuan.utilities.CryptoUtils;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base request class that all other API requests inherit from.
 * Provides methods for:
 * - Sending common data (such as device id) with every request
 * - Implementing default error handlers
 */
public class BaseRequest {

    public static boolean isDebug = false;
    /**
     * Lets the anonymous response handler forward callbacks to this instance, which reaches
     * subclass overrides.
     */
    private final BaseRequest self = this;
    /**
     * Applied to each new client in send; it is in milliseconds, so 15000 is 15 seconds.
     */
    private static int timeoutMillis = 15000;
    private int method; // 2 sends a POST, anything else a GET
    private int statusCode; // e.g. 200 for success
    AsyncHttpClient client;
    AsyncHttpResponseHandler responseHandler;
    Callback listener;
    private String url;
    private Header[] responseHeaders; // headers values, if any, sent in response to this request
    private String rawResponse; // raw body of a failed response
    private JSONObject requestJson;
    private JSONObject responseJson;
    private JSONObject errorJson;
    private String responseText;
    private BaseRequestModel requestModel;
    private String lastUrl;
    private int errorCode;
    private String errorDescription;
    /**
     * False by default, so send adds a signature only after setSigned(true) and only while the
     * user has a non-blank secret key.
     */
    private boolean signed;

    public BaseRequest(BaseRequestModel requestModel) {
        super();
        this.requestModel = requestModel;
        // Defaults to POST; send calls client.post only when method is 2.
        method = 2;
        // Built once, so every send of this object reuses the same forwarding handler.
        createResponseHandler();
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }


    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseText() {
        return responseText;
    }

    /**
     * Sets the listener/callback for this request.
     *
     * @param listener The listener.
     */
    public void setListener(BaseRequest.Callback listener) {
        this.listener = listener;
    }

    /**
     * Sends the item via async http
     */
    public void send(Context context) {

        // A new client is made on every send, and cancel uses this field, so cancel needs send to
        // have run first.
        client = new AsyncHttpClient();
        client.setTimeout(timeoutMillis);

        // With a null URL nothing is sent and no callback fires, so the listener is never
        // notified.
        if (url == null) {
            return;
        }

        JSONObject postParams = new JSONObject();
        try {
            // If buildParams throws, postParams stays the empty object made above and is still
            // sent, without a signature.
            postParams = buildParams();

            // sign the request when a secret key is set and signing is enabled
            if (!GeneralUtils.isBlank(UserModel.getInstance().getSecretKey()) && signed) {
                // Journey uploads sign a fixed string instead of the body: the app id, the device
                // token and the number of telemetry items joined together. For example, 7, "tok"
                // and 3 items give "7tok3".
                if (this instanceof ProcessJourneyRequest)
                {
                    ProcessJourneyRequestModel model = (ProcessJourneyRequestModel)requestModel;
                    String signatureStr = "" + UserModel.getInstance().getmAppId();
                    signatureStr += UserModel.getInstance().getmDeviceToken();
                    signatureStr += model.getMobileTelemetry().size();
                    String hashedAuthString = CryptoUtils.hmacSha1(signatureStr, UserModel.getInstance().getSecretKey());
                    postParams.put("signature", hashedAuthString);
                }
                else
                {
                    // Every other request signs its own body. The keys are sorted in natural
                    // string order, so the result does not depend on JSONObject's iteration order.
                    String encryptString = "";
                    Iterator<String> iter = postParams.keys();
                    ArrayList<String> arrayListKeys = new ArrayList<String>();
                    while (iter.hasNext()) {
                        arrayListKeys.add(iter.next());
                    }
                    Collections.sort(arrayListKeys);
                    // Values are joined with no keys or separators. For example, {uuid:"a b",
                    // flag:true, n:5} sorts to flag, n, uuid and gives "True5ab".
                    for (String keyName:arrayListKeys) {
                        Object value = postParams.get(keyName) ;
                        if (value instanceof String) {
                            String stringValue = (String)value;
                            // A value holding "/Date(" is treated as exactly "/Date(ms)/". The
                            // milliseconds between the markers are reformatted as yyyyMMddHHmmss
                            // in the device's default time zone.
                            if (stringValue.contains("/Date(")) {
                                String timeString = stringValue.substring("/Date(".length(),stringValue.length() - ")/".length());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                stringValue = formatter.format(new Date(Long.parseLong(timeString)));
                            }
                            Logger.logDebug("encryptString noEncode", stringValue);
                            // Spaces are dropped before URL-encoding, so "a b" and "ab" sign the
                            // same; only the signed string changes, and the body keeps the
                            // original value.
                            stringValue = URLEncoder.encode(stringValue.replaceAll(" ", ""), "UTF-8");
                            encryptString += stringValue;
                        } else if (value instanceof Boolean) {
                            if ((Boolean) value) {
                                encryptString += "True";
                            } else {
                                encryptString += "False";
                            }
                        } else {
                            // Numbers, nested objects and arrays are added in their toString form.
                            encryptString += value;
                        }
                    }
                    Logger.logDebug("encryptString ", encryptString);
                    String hashedAuthString = CryptoUtils.hmacSha1(encryptString, UserModel.getInstance().getSecretKey());
                    // Added after the loop, so the signature key is never part of the string it
                    // signs.
                    postParams.put("signature", hashedAuthString);
                }
            }
        } catch (JSONException ex) {
            // A JSON or encoding error is only printed, and sending goes on with whatever
            // postParams holds at that point.
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // lastUrl and requestJson record what was actually sent.
        lastUrl = url;

        Logger.logDebug(
                "Request " + getClass().getName(), url + ": " + postParams.toString()
        );

        requestJson = postParams;

        StringEntity postData = null;
        try {
            // If the entity can't be built, the method returns with no request and no callback.
            postData = new StringEntity(postParams.toString(), ContentType.APPLICATION_JSON);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        postData.setContentType(
                new BasicHeader(
                        "Content-Type",
                        "application/json"
                )
        );

        // Only method 2 posts; any other value sends a GET that still carries the JSON entity.
        if (method == 2) {
            client.post(context.getApplicationContext(), url, postData, "application/json", responseHandler);
        } else {
            client.get(context.getApplicationContext(), url, postData, "application/json", responseHandler);
        }
    }

    /**
     * Order matters: uuid and channel go in first and the model's fields after them, so a model
     * that puts the same key replaces those values.
     */
    public JSONObject buildParams() throws JSONException {
        JSONObject params = new JSONObject();

        // The static device id is reused unless it holds "no_id". In that case it is read from
        // TelephonyManager and stored back into WelcomeActivity.deviceId for later requests.
        if (!"no_id".equals(WelcomeActivity.deviceId)) {
            params.put("uuid", WelcomeActivity.deviceId);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) SDApplication.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            WelcomeActivity.deviceId = telephonyManager
                    .getDeviceId();
            params.put("uuid", WelcomeActivity.deviceId);
        }
        // add the channel name to every API request.
        params.put("channel", "aipingjiaCompany");

        requestModel.addToJSONObject(params);
        return params;
    }

    private void createResponseHandler() {
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                self.onSuccess(statusCode, headers, data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                self.onFailure(statusCode, headers, data, error);
            }

            @Override
            public void onRetry(int retryNo) {
                self.onRetry(retryNo);
            }
        };
    }

    public void onRetry(int retryNo) {
        // -1 marks a retry in progress; the next success or failure overwrites it with the real
        // status.
        statusCode = -1;
    }

    /**
     * Parses the body as JSON and runs handleResponse only if parsing succeeds. With no body,
     * responseText keeps its previous value, which is null on a first call. A non-JSON body leaves
     * responseJson unchanged.
     */
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        this.statusCode = statusCode;
        this.responseHeaders = headers;

        if (responseBytes != null) {
            try {
                responseText = new String(responseBytes, "UTF-8");
                // Escaping % and + first makes the decode leave them intact. For example, "a+b%41"
                // becomes "a%2Bb%2541" and decodes back to "a+b%41", where a plain decode would
                // give "a b" followed by "A".
                responseText = responseText.replace("%", "%25").replace("+", "%2B");
                responseText = URLDecoder.decode(responseText, "UTF-8");
                Logger.logDebug(
                        "Request " + getClass().getName(),
                        responseText
                );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (responseText != null) {
            try {
                responseJson = new JSONObject(responseText);
                handleResponse();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the error body in rawResponse and errorJson but never calls handleResponse, so error
     * codes such as 102 are only acted on for successful HTTP replies.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        this.statusCode = statusCode;
        this.responseHeaders = headers;

        if (responseBytes != null) {
            try {
                rawResponse = new String(responseBytes, "UTF-8");
                // Decoded without the escaping used on success, so + becomes a space. If decoding
                // throws, rawResponse keeps the undecoded text from the line above.
                rawResponse = URLDecoder.decode(rawResponse, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (rawResponse != null) {
            try {
                errorJson = new JSONObject(rawResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (error != null) {
            Logger.logDebugException("BaseRequest", "Error with request", error);
        }
    }

    /**
     * Subclasses call this after the base callback has stored its results. A JSONException thrown
     * by the listener is printed and is not passed on to the HTTP library.
     */
    public void notifyListener() {
        if (listener != null) {

            try {
                listener.onResult(this);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clearing the listener first means any callback that still arrives notifies nobody.
     */
    public void cancel() {
        // Remove the callback listener if it exists
        listener = null;
        client.cancelAllRequests(true);
    }

    public interface Callback {
        void onResult(BaseRequest result) throws JSONException;
    }

    public void handleResponse() {
        if (responseJson != null) {
            // If the reply lacks them, errorCode defaults to -1 and errorDescription to "".
            setErrorCode(getResponseJson().optInt("errorCode", -1));
            setErrorDescription(getResponseJson().optString("errorDescription", ""));
        }
        // Code 102 sends a broadcast with the login-again action and a message under "errcode",
        // unless the stored app id is -1.
        if (getErrorCode() == 102) {
            if (UserModel.getInstance().getmAppId() == -1) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("errcode", "账户在其他设备登录，请重新登陆");
            intent.setAction("com.zendatix.sichuan.LOGINAGAINBROADCAST");
            SDApplication.getInstance().sendBroadcast(intent);
        }
    }

    public void setUrl(String url) {
        // URLs containing any of these substrings are kept as given. Every other URL is rebuilt
        // with the area code that is current when setUrl runs, so the area code must be set before
        // the request is constructed.
        if (url.contains("smssend") || url.contains("createuser") || url.contains("login") || url.contains("forgetpassword")
                || url.contains("getcitylist") || url.contains("activateRankCard") || url.contains("processjourney")) {
            this.url = url;
        } else {
            String apiUrl = "http://telematics.example/api/";
            String baseUrl = apiUrl.substring(0, apiUrl.length() - 1);
            String path = url.substring(url.indexOf("/api/") + "/api/".length(), url.length());
            String areaCodeUrl = UserModel.getInstance().getAreaCode() + "/";
            // For example, path extend/carlife with area code 51 becomes .../api51/extend/carlife:
            // baseUrl drops the slash after api, and areaCodeUrl adds one after the code.
            this.url = baseUrl + areaCodeUrl + path;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }
}
