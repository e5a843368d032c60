/*
 * Wraps one JSON HTTP call made through AsyncHttpClient and keeps its outcome on the instance. A
 * caller sets the URL, method and optionally a JSON body, then calls executeRequest. The handler
 * built in the constructor routes the library's callbacks to onSuccess, onFailure and onRetry
 * here, which store the status code, headers, raw body and parsed JSON. onSuccess also copies
 * ErrorCode and ErrorDescription from the parsed body into the error status fields, and
 * fireRequestFinished passes the instance to a registered RequestHandler.
 */
package com.zendatix.sichuan.requeststhirdparty;

import android.content.Context;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequestWeizhang {

    public static final int REQUEST_METHOD_GET = 1;
    public static final int REQUEST_METHOD_POST = 2;

    private static final String TAG = "BaseRequest";

    /**
     * Lets the anonymous response handler reach this object's onSuccess, onFailure and onRetry; an
     * unqualified call inside the handler would resolve to the handler's own method of the same
     * name and recurse.
     */
    private final BaseRequestWeizhang mRequest = this;

    private BaseRequestModel mModel;
    private int mHTTPStatusCode;
    private String mHTTPStatusMessage;
    private int mResponseStatusCode;
    private String mResponseStatusMessage;
    private Header[] mHeaders;
    private String mResponseString;
    private String mErrorResponseString;
    AsyncHttpClient mClient;
    AsyncHttpResponseHandler mResponseHandler;
    private JSONObject mResponseObject;
    private JSONObject mErrorResponseObject;
    private int mMethod;
    private String mUrl;
    private boolean mUseEncryption;
    private String mOriginalURL;
    private JSONObject mJSONBody;
    private int mErrorStatusCode;
    private String mErrorStatusMessage;
    RequestHandler mRequestHandler;

    public static boolean mNoConnection = false;

    public BaseRequestWeizhang(BaseRequestModel model) {
        mModel = model;
        // Requests default to GET until setMethod is called, and the handler is created once here
        // so every executeRequest reuses it.
        mMethod = REQUEST_METHOD_GET;
        setupResponseHandler();
    }


    public JSONObject getResponseObject(){
        return mResponseObject;
    }

    public JSONObject getMethodResponseObject(){
        return null;
    }

    public int getHTTPStatusCode(){
        return mHTTPStatusCode;
    }

    public void setHTTPStatusCode(int HTTPStatusCode) {
        mHTTPStatusCode = HTTPStatusCode;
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
        
        // Any 5xx status overwrites the stored message with a fixed text that stays in the field
        // afterwards; the -1 set by onRetry is below the threshold and keeps the earlier message.
        if (mHTTPStatusCode >= 500){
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

    public void setRequestHandler(RequestHandler requestHandler) {
        mRequestHandler = requestHandler;
    }


    public void executeRequest(Context context) {

        mClient = new AsyncHttpClient();
        mClient.setTimeout(TIMEOUT);

        // Snapshot of the URL actually sent, so a later setUrl does not change what getOriginalURL
        // reports.
        mOriginalURL = mUrl;

        Logger.logDebug("mUrl", mUrl);

        StringEntity se = null;
        if (mMethod == REQUEST_METHOD_POST) {
            try {
                // A body set through setJSONBody wins over the model; if building from the model
                // throws JSONException, se stays null and the POST is sent with no entity.
                se = new StringEntity((mJSONBody != null ? mJSONBody : processDataModel()).toString(), ContentType.APPLICATION_JSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mClient.post(context, mUrl, se, "application/json", mResponseHandler);
        } else {
            mClient.get(context, mUrl, se, "application/json", mResponseHandler);
        }

    }


    /**
     * Starts from an empty JSON object and lets the model add its own fields; a JSONException from
     * the model propagates to the caller.
     */
    public JSONObject processDataModel() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        mModel.addToJSONObject(jsonObject);

        return jsonObject;
    }

    private void setupResponseHandler() {

        mResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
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

    public void onRetry(int retryNo){
        // Clears the status to -1 while a retry is pending, until onSuccess or onFailure stores
        // the real code.
        mHTTPStatusCode = -1;
    }

    /**
     * Replaces each backslash-u escape with four hex digits by the character it encodes and copies
     * other text unchanged. For a, backslash-u0041, b (length 8), i is 1, "a" is appended, 6 is
     * below 8, so 0041 is parsed as 65, 'A' is appended and pos moves to 7; no escape follows, "b"
     * is appended and the result is "aAb".
     */
    public String convert(String utfString){
        StringBuilder sb = new StringBuilder();
        int i=0, pos=0;

        while((i=utfString.indexOf("\\u", pos)) != -1){
            sb.append(utfString.substring(pos, i));
            // The test means all four digits fit in the string; non-hex characters there make
            // parseInt throw NumberFormatException out of this method.
            if(i+5 < utfString.length()){
                pos = i+6;
                sb.append((char) Integer.parseInt(utfString.substring(i + 2, i + 6), 16));
            } else {
                // incomplete escape at the end: keep it as it is
                pos = i;
                break;
            }
        }

        // Appends the tail after the last escape, or the unfinished escape kept by the break.
        sb.append(utfString.substring(pos));
        return sb.toString();
    }
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        mHTTPStatusCode = statusCode;
        mHeaders = headers;

        // If responseBody is null, mResponseString keeps its earlier value, null on a fresh
        // instance, and parsing is skipped.
        if (responseBody != null) {
            try {
                mResponseString = new String(responseBody, "UTF-8");
                Logger.logDebug("Request " + this.getClass().getName(), mResponseString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (mResponseString != null) {
            try {
                // A body that is not a JSON object throws here, leaving mResponseObject and the
                // error fields unchanged.
                mResponseObject = new JSONObject(mResponseString);

                loadDetailsFromJSONResponse();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the error body like onSuccess does, but does not call loadDetailsFromJSONResponse, so
     * ErrorCode and ErrorDescription are read only from successful responses.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        mHTTPStatusCode = statusCode;
        mHeaders = headers;
        if (errorResponse != null) {
            try {
                mErrorResponseString = new String(errorResponse, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        if (mErrorResponseString != null) {
            try {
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
     * A JSONException thrown by the handler is swallowed; after cancelRequest clears the handler
     * this does nothing.
     */
    public void fireRequestFinished() {
        if (mRequestHandler != null) {
            try {
                mRequestHandler.requestFinished(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mClient is created only in executeRequest, so cancelling must follow it; true lets requests
     * already running be interrupted.
     */
    public void cancelRequest() {
        mRequestHandler = null;
        mClient.cancelAllRequests(true);
    }

    public void cancelRequest(Context context) {
        mRequestHandler = null;
        mClient.cancelRequests(context, true);
    }

    public void loadDetailsFromJSONResponse() {
        if (mResponseObject != null) {
            // Missing keys fall back to -1 and an empty string; a body of {"ErrorCode":0} gives
            // code 0 and an empty message.
            setErrorStatusCode(getResponseObject().optInt("ErrorCode", -1));
            setErrorStatusMessage(getResponseObject().optString("ErrorDescription", ""));
        }
    }

    private static int TIMEOUT = 15000;

    public interface RequestHandler {
        void requestFinished(BaseRequestWeizhang baseRequest) throws JSONException;
    }


    public void setUrl(String url){
        this.mUrl = url;
    }



    public int getMethod() {
        return mMethod;
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    public JSONObject getJSONBody() {
        return mJSONBody;
    }

    public void setJSONBody(JSONObject JSONBody) {
        this.mJSONBody = JSONBody;
    }

    public String getOriginalURL() {
        return mOriginalURL;
    }

    public void setOriginalURL(String originalURL) {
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
        mUseEncryption = useEncryption;
    }



    public JSONObject getErrorResponseObject(){
        return mErrorResponseObject;
    }
}
