/*
 * Ties a request model to the extend/openefence endpoint. Each callback defers to BaseRequest
 * first and then writes a debug line. notifyListener runs on both success and failure, so the
 * listener learns of the result whichever way the call ends. A retry is logged without notifying
 * anyone.
 */
package com.zendatix.sichuan.request;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class EFenceOpenRequest extends BaseRequest {

    /**
     * The model is passed to the base class before this endpoint is set.
     */
    public EFenceOpenRequest(BaseRequestModel model) {
        super(model);
        setUrl("http://telematics.example/api/extend/openefence");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        Logger.logDebug("EFenceOpenRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        super.onSuccess(statusCode, headers, responseBytes);
        Logger.logDebug("EFenceOpenRequest", "onSuccess");
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        super.onFailure(statusCode, headers, responseBytes, error);
        Logger.logDebug("EFenceOpenRequest", "onFailure");
        notifyListener();
    }
}
