/*
 * Ties a request model to the socialdriver/login endpoint and leaves sending and response handling
 * to BaseRequest. Every callback runs the base handling first and then writes a debug line. A
 * listener is notified after a success and after a failure, so a caller hears back either way. A
 * retry produces only a log line.
 */
package com.zendatix.sichuan.request;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class LoginRequest extends BaseRequest {

    /**
     * The model is handed to the base class before the endpoint is fixed.
     */
    public LoginRequest(BaseRequestModel model) {
        super(model);
        setUrl("http://telematics.example/api/socialdriver/login");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        Logger.logDebug("LoginRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        super.onSuccess(statusCode, headers, responseBytes);
        Logger.logDebug("LoginRequest", "onSuccess");
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        super.onFailure(statusCode, headers, responseBytes, error);
        Logger.logDebug("LoginRequest", "onFailure");
        notifyListener();
    }
}
