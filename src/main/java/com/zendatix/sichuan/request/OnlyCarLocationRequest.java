/*
 * Ties a request model to the extend/getcarlocation endpoint, a separate path from
 * extend/getefence. BaseRequest does the request, and each override calls it first and then logs
 * under this class's tag. The listener is notified after a success and after a failure, so it
 * hears back either way. Retries are only logged.
 */
package com.zendatix.sichuan.request;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class OnlyCarLocationRequest extends BaseRequest {

    /**
     * The model is passed to the base constructor before the endpoint is set.
     */
    public OnlyCarLocationRequest(BaseRequestModel model) {
        super(model);
        setUrl("http://telematics.example/api/extend/getcarlocation");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        Logger.logDebug("OnlyCarLocationRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        super.onSuccess(statusCode, headers, responseBytes);
        Logger.logDebug("OnlyCarLocationRequest", "onSuccess");
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        super.onFailure(statusCode, headers, responseBytes, error);
        Logger.logDebug("OnlyCarLocationRequest", "onFailure");
        notifyListener();
    }
}
