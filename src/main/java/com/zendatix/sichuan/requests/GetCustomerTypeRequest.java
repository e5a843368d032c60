package com.zendatix.sichuan.requests;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class GetCustomerTypeRequest extends BaseRequest {

    private static final String TAG = "GetCustomerTypeRequest";

    public GetCustomerTypeRequest(BaseRequestModel model) {
        super(model);
        this.setUrl("http://telematics.example/api/socialdriver/getcustomertype");
    }

    /**
     * Called when the request is trying for a retry
     */
    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        Logger.logDebug(TAG, "onRetry");
    }

    /**
     * Called when the request has returned a response and is not an error code
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        Logger.logDebug(TAG, "onSuccess");

        // Pass the request through the callback
        fireRequestFinished();
    }

    /**
     * Called when the request has returned a response and IS an error code
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        super.onFailure(statusCode, headers, errorResponse, e);
        Logger.logDebug(TAG, "onFailure");

        // Fire message
        fireRequestFinished();
    }

}
