package com.zendatix.sichuan.requests;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class WMY_JourneyRequest extends BaseRequest {

    private static final String TAG = "WMY_JourneyRequest";

    private final int WEEK = 0;
    private final int MONTH = 1;
    private final int YEAR = 2;

    public WMY_JourneyRequest(BaseRequestModel model, int wmy) {
        super(model);
        switch (wmy) {
            case WEEK:
                this.setUrl("http://ubi.example/api/data/getweeklyscore");
                break;
            case MONTH:
                this.setUrl("http://ubi.example/api/data/getmonthlyscore");
                break;
            case YEAR:
                this.setUrl("http://ubi.example/api/data/getyearlyscore");
                break;
            default:
                break;
        }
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
