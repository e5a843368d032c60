/*
 * Builds a JSON body from a request model plus a device id and a fixed channel, optionally adds an
 * HMAC-SHA1 "signature" field keyed by the user's secret key, and sends it with AsyncHttpClient as
 * POST or GET. setUrl must be called before executeRequest, or nothing is sent. Replies come back
 * through one anonymous AsyncHttpResponseHandler that forwards to the overridable onSuccess,
 * onFailure and onRetry. Those store the status, headers, decoded body and parsed JSON, and read
 * error details from the JSON. The base callbacks never call fireRequestFinished; a subclass must
 * call it to hand the finished request to its RequestHandler, unless cancelRequest has cleared
 * that handler.
 */
package com.zendatix.sichuan.requests;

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
 * Base request class using RequestHandler
 */
public class BaseRequest {

    // Constants
    public static final int REQUEST_METHOD_GET = 0x01;
    /**
     * executeRequest tests only for POST, so any other method value, including REQUEST_METHOD_GET,
     * takes the GET branch.
     */
    public static final int REQUEST_METHOD_POST = 0x02;
    /**
     * Indicates whether or not we have a connection to the API
     */
    public static boolean mNoConnection = false;
    /**
     * Local constants
     */
    private static final String TAG = "BaseRequest";
    /**
     * Passed to AsyncHttpClient.setTimeout, so it is in milliseconds (15 seconds).
     */
    private static int TIMEOUT = 15000;
    /**
     * Local variables
     */
    private final BaseRequest mRequest = this;
    /**
     * Client variables
     */
    AsyncHttpClient mClient;
    /**
     * The handler is built once in the constructor and reused by every executeRequest, while
     * mClient is replaced on each call.
     */
    AsyncHttpResponseHandler mResponseHandler;
    /**
     * The request handler
     */
    RequestHandler mRequestHandler;
    /**
     * The model which is to be converted to a JSON
     */
    private BaseRequestModel mModel;
    /**
     * Original URL
     */
    private String mOriginalURL;
    /**
     * Url to use in the web request
     */
    private String mUrl;
    /**
     * Private variables
     */
    private int mMethod;
    /**
     * HTTP status details
     */
    private int mHTTPStatusCode;
    /**
     * Set by whichever callback ran last; onRetry sets it to -1.
     */
    private String mHTTPStatusMessage;
    /**
     * Response status details
     */
    private int mResponseStatusCode;
    /**
     * Written only through the setter; getResponseStatusMessage overwrites it when the HTTP status
     * is 500 or higher.
     */
    private String mResponseStatusMessage;
    /**
     * Response headers
     */
    private Header[] mHeaders;
    /**
     * Response object
     */
    private JSONObject mResponseObject;
    /**
     * Filled only by onFailure, and only when the failure body parses as JSON; otherwise it stays
     * null or keeps an earlier value.
     */
    private JSONObject mErrorResponseObject;
    /**
     * The original response string
     */
    private String mResponseString;
    /**
     * Unlike mResponseString, this is URL-decoded without escaping first.
     */
    private String mErrorResponseString;
    /**
     * Error details
     */
    private int mErrorStatusCode;
    /**
     * Filled from the "errorCode" and "errorDescription" fields of a successful JSON reply.
     */
    private String mErrorStatusMessage;
    /**
     * JSON Body to send
     */
    private JSONObject mJSONBody;
    /**
     * Defaults to false, so requests go unsigned unless setUseEncryption(true) is called before
     * executeRequest.
     */
    private boolean mUseEncryption;

    /**
     * Constructor
     */
    public BaseRequest(BaseRequestModel model) {
        mModel = model;
        // POST is the default; subclasses or callers switch to GET with setMethod.
        mMethod = REQUEST_METHOD_POST;
        // Wiring the handler here means it exists before any executeRequest call.
        setupResponseHandler();
    }

    /**
     * Getters and setters
     */
    public JSONObject getResponseObject() {
        return mResponseObject;
    }

    /**
     * Allows for method responses to be inferred from the BaseRequest
     */
    public JSONObject getMethodResponseObject() {
        // The base class has no method-level response, so it returns null; subclasses can override
        // this.
        return null;
    }

    public int getHTTPStatusCode() {
        return mHTTPStatusCode;
    }

    public void setHTTPStatusCode(int HTTPStatusCode) {
        this.mHTTPStatusCode = HTTPStatusCode;
    }

    public String getHTTPStatusMessage() {
        return mHTTPStatusMessage;
    }

    public void setHTTPStatusMessage(String HTTPStatusMessage) {
        mHTTPStatusMessage = HTTPStatusMessage;
    }

    public int getResponseStatusCode() {
        return mResponseStatusCode;
    }

    public void setResponseStatusCode(int responseStatusCode) {
        mResponseStatusCode = responseStatusCode;
    }

    public String getResponseStatusMessage() {
        // If we have a HTTP error code, show a friendlier message than the one we have from the API
        if (mHTTPStatusCode >= 500) {
            // 500 or greater equals this request is not our fault
            mResponseStatusMessage = "We are currently trying to reconnect to our secure server for you. Press OK to continue.";
        }

        return mResponseStatusMessage;
    }

    public void setResponseStatusMessage(String responseStatusMessage) {
        mResponseStatusMessage = responseStatusMessage;
    }

    public Header[] getHeaders() {
        return mHeaders;
    }

    public String getResponseString() {
        return mResponseString;
    }

    public String getErrorResponseString() {
        return mErrorResponseString;
    }

    /**
     * Set up request handler
     */
    public void setRequestHandler(RequestHandler requestHandler) {
        mRequestHandler = requestHandler;
    }

    /**
     * Execute request
     */
    public void executeRequest(Context context) {
        // New client
        mClient = new AsyncHttpClient();

        // Set timeout
        mClient.setTimeout(TIMEOUT);

        // If the URL is blank, do nothing
        if (mUrl == null) {
            // mUrl stays null until setUrl runs. The client is created above the check, so
            // cancelRequest still finds a client after this early return.
            return;
        }

        // Get JSON object to send
        JSONObject dataJSON = new JSONObject();


        // If processDataModel throws, dataJSON stays the empty object and is still sent. If
        // signing fails partway, the body goes out without a signature.
        try {
            dataJSON = processDataModel();
            // Signing needs both a non-blank secret key and mUseEncryption; otherwise the body is
            // sent as built.
            if (!GeneralUtils.isBlank(UserModel.getInstance().getSecretKey()) && mUseEncryption) {
                if (this instanceof ProcessJourneyRequest) {
                    // The cast relies on a ProcessJourneyRequest always being built with a
                    // ProcessJourneyRequestModel.
                    ProcessJourneyRequestModel processJourneyRequestModel = (ProcessJourneyRequestModel) mModel;
                    // Journey requests sign appId, device token and telemetry count joined as
                    // text. For example, app id 12, token "ab" and 3 telemetry items give "12ab3".
                    String encryptString = "";
                    encryptString += UserModel.getInstance().getmAppId();
                    encryptString += UserModel.getInstance().getmDeviceToken();
                    encryptString += processJourneyRequestModel.getMobileTelemetry().size();

                    String hmac = CryptoUtils.hmacSha1(encryptString, UserModel.getInstance().getSecretKey());
                    dataJSON.put("signature", hmac);
                } else {
                    String encryptString = "";
                    Iterator<String> keys = dataJSON.keys();
                    // Keys are collected and sorted alphabetically, so the signed string does not
                    // depend on JSONObject's iteration order.
                    ArrayList<String> sortedKeys = new ArrayList<>();
                    while (keys.hasNext()) {
                        sortedKeys.add(keys.next());
                    }
                    Collections.sort(sortedKeys);
                    for (String key :
                            sortedKeys) {
                        Object o = dataJSON.get(key);
                        if (o instanceof String) {
                            // A value like "/Date(1500000000000)/" loses its 6-character prefix
                            // "/Date(" and 2-character suffix ")/". The remaining milliseconds are
                            // formatted as yyyyMMddHHmmss in the device's default time zone.
                            if (((String) o).contains("/Date(")) {
                                String value = ((String) o).substring(6, ((String) o).length() - 2);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                Date parsedDate = new Date(Long.parseLong(value));
                                o = sdf.format(parsedDate);
                            }
                            Logger.logDebug("encryptString noEncode", o.toString());
                            // Spaces are removed before UTF-8 URL encoding, so "a b/c" becomes
                            // "ab%2Fc". Only strings, including reformatted dates, pass through
                            // here.
                            o = URLEncoder.encode(((String) o).replaceAll(" ", ""), "UTF-8");
                        } else if (o instanceof Boolean) {
                            // Booleans are signed as "True" or "False". Numbers and other types
                            // are appended through their toString form.
                            if ((Boolean) o) {
                                o = "True";
                            } else {
                                o = "False";
                            }
                        }
                        encryptString += o;
                    }
                    Logger.logDebug("encryptString ", encryptString);
                    String hmac = CryptoUtils.hmacSha1(encryptString, UserModel.getInstance().getSecretKey());
                    // The signature is added after hashing, so it is never part of its own input.
                    dataJSON.put("signature", hmac);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Keep the original URL
        mOriginalURL = mUrl;

        // Log
        Logger.logDebug("Request " + this.getClass().getName(), mUrl + ": " + dataJSON.toString());

        // Set request's JSON body
        mJSONBody = dataJSON;

        // Create entity
        StringEntity se;
        try {
            // If the entity cannot be created, the request is dropped silently and no callback or
            // handler fires.
            se = new StringEntity(dataJSON.toString(), ContentType.APPLICATION_JSON);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        se.setContentType(new BasicHeader("Content-Type", "application/json"));

        // Handle method types
        if (mMethod == REQUEST_METHOD_POST) {
            // The application context is used here and in cancelRequest(Context), so both refer to
            // the same request group.
            mClient.post(context.getApplicationContext(), mUrl, se, "application/json", mResponseHandler);
        } else {
            // GET is also sent with the JSON entity as its body.
            mClient.get(context.getApplicationContext(), mUrl, se, "application/json", mResponseHandler);
        }
    }

    /**
     * Converts the model and any extra information from the application into a request object.
     */
    public JSONObject processDataModel() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The sentinel "no_id" makes the first call read the id from TelephonyManager and cache it
        // in the static WelcomeActivity.DEVICE_ID, so later calls skip the lookup.
        if (!"no_id".equals(WelcomeActivity.DEVICE_ID)) {
            jsonObject.put("uuid", WelcomeActivity.DEVICE_ID);
        } else {
            TelephonyManager tm = (TelephonyManager) SDApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
            WelcomeActivity.DEVICE_ID = tm.getDeviceId();
            jsonObject.put("uuid", WelcomeActivity.DEVICE_ID);

        }
        // Every request carries this fixed channel value next to the uuid.
        jsonObject.put("channel", "aipingjiaCompany");
        /**
         * Get JSON object from model
         */
        mModel.addToJSONObject(jsonObject);


        // The object holds uuid and channel, plus whatever the model's addToJSONObject added.
        return jsonObject;
    }

    /**
     * Setup response handler
     */
    private void setupResponseHandler() {

        // Set response handler
        mResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The handler forwards through mRequest, which is this, so overrides in subclasses
                // such as WMY_JourneyRequest are the ones that run.
                mRequest.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mRequest.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry(int retryNo) {
                mRequest.onRetry(retryNo);
            }

        };

    }

    /**
     * Default methods
     */
    public void onRetry(int retryNo) {

        // A retry marks the HTTP status as -1 until a success or failure callback sets the real
        // code.
        mHTTPStatusCode = -1;
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        // Update method status details
        mHTTPStatusCode = statusCode;

        // Get headers
        mHeaders = headers;
        // Get response body
        if (responseBody != null) {
            // Set original response string
            try {
                mResponseString = new String(responseBody, "UTF-8");
                // Escaping "%" and "+" first makes the decode give back the body text as it was:
                // "50%+" becomes "50%25%2B" and decodes to "50%+". A bare "+" is therefore not
                // turned into a space, and a stray "%" does not throw.
                mResponseString = mResponseString.replace("%", "%25").replace("+", "%2B");
                mResponseString = URLDecoder.decode(mResponseString, "UTF-8");
                // Log
                Logger.logDebug("Request " + this.getClass().getName(), mResponseString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Response object
        if (mResponseString != null) {
            try {
                // A body that is not JSON leaves mResponseObject as it was and skips
                // loadDetailsFromJSONResponse, so the error fields keep earlier values.
                mResponseObject = new JSONObject(mResponseString);
                loadDetailsFromJSONResponse();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Update method status details
        mHTTPStatusCode = statusCode;

        // Get headers
        mHeaders = headers;

        // Get response body
        if (errorResponse != null) {

            try {
                mErrorResponseString = new String(errorResponse, "UTF-8");
                // Decoding here is not escaped, so "+" turns into a space. A lone "%" throws
                // IllegalArgumentException, and the catch leaves the raw UTF-8 text from the line
                // above.
                mErrorResponseString = URLDecoder.decode(mErrorResponseString, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }

        // Convert to JSON
        if (mErrorResponseString != null) {
            try {
                // A failure body that is not JSON leaves mErrorResponseObject null or at its
                // earlier value.
                mErrorResponseObject = new JSONObject(mErrorResponseString);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        if (e != null) {
            Logger.logDebugException(TAG, "Error with request", e);
        }
    }

    /**
     * Fires the request complete method on main thread
     */
    public void fireRequestFinished() {
        // After cancelRequest the handler is null, so a late response is stored but never
        // reported. A JSONException thrown by the handler is swallowed here.
        if (mRequestHandler != null) {
            try {
                mRequestHandler.requestFinished(mRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel Request
     */
    public void cancelRequest() {
        // Get rid of request handler
        mRequestHandler = null;

        // Cancel all requests
        mClient.cancelAllRequests(true);
    }

    /**
     * Cancel Request with context
     */
    public void cancelRequest(Context context) {
        // Get rid of request handler
        mRequestHandler = null;

        // Cancel all requests
        mClient.cancelRequests(context.getApplicationContext(), true);
    }

    /**
     * Get JSON response details
     */
    public void loadDetailsFromJSONResponse() {
        if (mResponseObject != null) {
            // A missing "errorCode" becomes -1 and a missing "errorDescription" becomes "".
            setErrorStatusCode(getResponseObject().optInt("errorCode", -1));
            mErrorStatusMessage = getResponseObject().optString("errorDescription", "");
            setErrorStatusMessage(mErrorStatusMessage);
        }
        // Errorcode 102 异地登陆
        if (getErrorStatusCode() == 102) {
            // The re-login broadcast is sent only when the stored app id is not -1. It carries
            // action com.zendatix.sichuan.LOGINAGAINBROADCAST and the message in the "errcode"
            // extra.
            if (UserModel.getInstance().getmAppId() != -1) {
                Intent intent = new Intent();
                intent.putExtra("errcode", "账户在其他设备登录，请重新登陆");
                intent.setAction("com.zendatix.sichuan.LOGINAGAINBROADCAST");
                SDApplication.getAppContext().sendBroadcast(intent);
            }
        }

    }

    /**
     * Setters and getters
     */

    public void setUrl(String url) {
        // These are case-sensitive substring tests, so any URL containing one of the listed words
        // is used unchanged.
        if (!url.contains("smssend") && !url.contains("createuser") && !url.contains("login")&&!url.contains("forgetpassword")&& !url.contains("getcitylist")&& !url.contains("activateRankCard")&& !url.contains("processjourney")) {
            // Insert the user's area code before the path
            String baseUrl = "http://ubi.example/api/".substring(0, "http://ubi.example/api/".length() - 1);
            // The path is everything after the first "/api/" in the given URL.
            String path = url.substring(url.indexOf("/api/") + "/api/".length(), url.length());
            mUrl = baseUrl + UserModel.getInstance().getAreaCode() + "/" + path;
        } else {
            mUrl = url;
        }

    }

    public int getMethod() {
        return mMethod;
    }

    public void setMethod(int method) {
        // Takes effect on the next executeRequest; values other than REQUEST_METHOD_POST are sent
        // as GET.
        this.mMethod = method;
    }


    public JSONObject getJSONBody() {
        return mJSONBody;
    }

    public void setJSONBody(JSONObject JSONBody) {
        // The next executeRequest overwrites this with the body it builds.
        this.mJSONBody = JSONBody;
    }


    public String getOriginalURL() {
        return mOriginalURL;
    }

    public void setOriginalURL(String originalURL) {
        // The next executeRequest overwrites this with the current mUrl.
        mOriginalURL = originalURL;
    }


    public int getErrorStatusCode() {
        return mErrorStatusCode;
    }

    public void setErrorStatusCode(int errorStatusCode) {
        mErrorStatusCode = errorStatusCode;
    }


    public String getErrorStatusMessage() {
        return mErrorStatusMessage;
    }

    public void setErrorStatusMessage(String errorStatusMessage) {
        mErrorStatusMessage = errorStatusMessage;
    }


    public boolean isUseEncryption() {
        return mUseEncryption;
    }

    public void setUseEncryption(boolean useEncryption) {
        // Read only inside executeRequest, so it must be set before that call to add a signature.
        mUseEncryption = useEncryption;
    }

    /**
     * Handler interface to fire off on the UI thread
     */
    public interface RequestHandler {
        /**
         * Called from fireRequestFinished with the finished request, so the implementer can read
         * status, strings and JSON objects from it.
         */
        void requestFinished(BaseRequest request) throws JSONException;
    }

    public JSONObject getErrorResponseObject() {
        // Non-null only after onFailure parsed a JSON error body. Successful replies are read
        // through getResponseObject.
        return mErrorResponseObject;
    }
}
