/*
 * Wraps one HTTP call made with AsyncHttpClient and keeps its outcome in fields: status code,
 * headers, raw and JSON bodies, and the error code read from a successful JSON body. The response
 * handler built in the constructor forwards each result to the overridable handleSuccess,
 * handleFailure and handleRetry. A subclass such as CityListRequest sets the URL and decides when
 * to call notifyCallback. A caller sets the callback and then calls send.
 */
package com.zendatix.sichuan.request2;

import android.content.Context;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
    /**
     * Timeout of 15 seconds, applied to each new client in send.
     */
    private static int timeoutMillis = 15 * 1000;
    /**
     * Lets the anonymous response handler reach the handle methods, including any a subclass
     * overrides.
     */
    private final BaseRequest self = this;
    public static boolean enableDebug = false;
    RequestCallback callback;
    private BaseRequestModel requestModel;
    /**
     * Set to 1 in the constructor; send posts only when it is 2 and uses GET otherwise.
     */
    private int httpMethod = 0;
    private String url;
    private Header[] headers;
    private String successBody;
    private String failureBody;
    private JSONObject successJson;
    private JSONObject failureJson;
    private int statusCode;
    private String errorDescription;

    /**
     * Read from ErrorCode of a successful JSON body, or -1 when that key is absent. A failed
     * response leaves it at its last value, which is 0 for a request that never succeeded.
     */
    private int errorCode;

    AsyncHttpResponseHandler responseHandler;
    AsyncHttpClient httpClient;
    private String lastUrl;

    public JSONObject getSuccessJson() {
        return successJson;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getSuccessBody() {
        return successBody;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public BaseRequest(BaseRequestModel requestModel) {
        this.requestModel = requestModel;
        httpMethod = 1;
        initResponseHandler();
    }

    /**
     * Each call builds a fresh client, which cancel later uses, and lastUrl records the URL this
     * call sent to.
     */
    public void send(Context context) {
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(timeoutMillis);
        lastUrl = url;
        Logger.logDebug("mUrl", url);
        // 2 selects POST, anything else GET
        if (httpMethod == 2) {
            httpClient.post(context, url, null, "application/json", responseHandler);
        } else {
            httpClient.get(context, url, null, "application/json", responseHandler);
        }
    }

    private void initResponseHandler() {
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                self.handleSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                self.handleFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry(int retryNo) {
                self.handleRetry(retryNo);
            }
        };
    }

    /**
     * A retry marks the status code -1 until a final success or failure stores the real one.
     */
    public void handleRetry(int retryNumber) {
        statusCode = -1;

    }

    /**
     * Decodes the body as UTF-8 and parses it as a JSON object. A body that does not parse leaves
     * successJson and the error fields unchanged, and the exception is only printed. Notifying the
     * callback is left to subclasses.
     */
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        this.statusCode = statusCode;
        this.headers = headers;

        if (responseBody != null) {
            try {
                successBody = new String(responseBody, "UTF-8");
                Logger.logDebug("Request " + this.getClass().getName(), successBody);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (successBody != null) {
            try {
                successJson = new JSONObject(successBody);
                parseErrorInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the failure body and its JSON when it parses, but reads no error fields from it.
     */
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.statusCode = statusCode;
        this.headers = headers;
        if (responseBody != null) {
            try {
                failureBody = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (failureBody != null) {
            try {
                failureJson = new JSONObject(failureBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (error != null) {
            Logger.logDebugException("BaseRequest", "Error with request", error);
        }
    }


    /**
     * Does nothing when no callback is set, as after cancel. A JSONException thrown by the
     * callback is caught and printed here.
     */
    public void notifyCallback() {
        if (callback != null) {
            try {
                callback.onFinished(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is cleared first, so a response still in flight reaches no callback; then the
     * client's requests are cancelled, interrupting running ones.
     */
    public void cancel() {
        callback = null;
        httpClient.cancelAllRequests(true);
    }

    public interface RequestCallback {
        public void onFinished(BaseRequest request) throws JSONException;
    }

    public void parseErrorInfo() {

        if (successJson != null) {
            setErrorCode(getSuccessJson().optInt("ErrorCode", -1));
            errorDescription = getSuccessJson().optString("ErrorDescription", "");
            setErrorDescription(errorDescription);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

}
