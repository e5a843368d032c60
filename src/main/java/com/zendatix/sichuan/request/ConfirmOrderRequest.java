/*
 * Posts the model to a fixed finish-order path through BaseRequest, and the area code is added to
 * the path in setUrl. Each final callback lets the base class store the results before logging and
 * notifying the listener.
 */
package com.zendatix.sichuan.request;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class ConfirmOrderRequest extends BaseRequest {

    public ConfirmOrderRequest(BaseRequestModel model) {
        super(model);
        setUrl("http://telematics.example/api/shopcenter/finishorder");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        Logger.logDebug("ConfirmOrderRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        super.onSuccess(statusCode, headers, responseBytes);
        Logger.logDebug("ConfirmOrderRequest", "onSuccess");

        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        super.onFailure(statusCode, headers, responseBytes, error);
        Logger.logDebug("ConfirmOrderRequest", "onFailure");

        // The listener runs on failure too, so it should check the status code before treating the
        // order as confirmed.
        notifyListener();
    }
}
