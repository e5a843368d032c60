/*
 * Ties a request model to the extend/addmycar endpoint and leaves sending and response handling to
 * BaseRequest, adding only a debug log per callback. Success and failure both end in
 * notifyListener, so a listener hears back whichever way the call ends. A retry is only logged and
 * notifies no one.
 */
package com.zendatix.sichuan.request;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class AddBoundCarRequest extends BaseRequest {

    /**
     * The model goes to the base constructor first, and the endpoint is set afterwards.
     */
    public AddBoundCarRequest(BaseRequestModel model) {
        super(model);
        setUrl("http://telematics.example/api/extend/addmycar");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        Logger.logDebug("AddBoundCarRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        super.onSuccess(statusCode, headers, responseBytes);
        Logger.logDebug("AddBoundCarRequest", "onSuccess");
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        super.onFailure(statusCode, headers, responseBytes, error);
        Logger.logDebug("AddBoundCarRequest", "onFailure");
        notifyListener();
    }
}
