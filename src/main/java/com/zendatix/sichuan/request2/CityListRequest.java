/*
 * Requests a city list from a fixed URL through the base class's GET and hands every outcome,
 * success or failure, to the callback, logging each step.
 */
package com.zendatix.sichuan.request2;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class CityListRequest extends BaseRequest{

    public CityListRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("http://chaweizhang3rdparty.eclicks.cn/citylist");
    }

    @Override
    public void handleRetry(int retryNumber) {
        super.handleRetry(retryNumber);
        Logger.logDebug("CreateUserRequest","onRetry");

    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // super runs first so the status, bodies and error code are stored before the callback
        // reads them. Because the callback also runs on failure, it has to check the result
        // itself.
        super.handleSuccess(statusCode, headers, responseBody);
        Logger.logDebug("CreateUserRequest","onSuccess");

        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        Logger.logDebug("CreateUserRequest","onFailure");
        notifyCallback();
    }
}
