/*
 * Notifies its listener after each success and each failure and logs every retry, success and
 * failure, adding no handling of its own beyond that.
 */
package com.zendatix.sichuan.request2;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches peccancy info from a fixed URL, using the request base class in the
 * com.zendatix.sichuan.request package.
 */
public class GetPeccancyInfoRequest extends com.zendatix.sichuan.request.BaseRequest {

    public GetPeccancyInfoRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("http://ubi-api.example/api/extend/getpeccancyinfo");

    }

    @Override
    public void onRetry(int retryNumber) {
        super.onRetry(retryNumber);
        Logger.logDebug("GetNoWeizhangRequest","onRetry");

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The base class handles the response first, so whatever it records is in place when the
        // listener is notified; failures below follow the same order.
        super.onSuccess(statusCode, headers, responseBody);
        Logger.logDebug("GetNoWeizhangRequest","onSuccess");
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        Logger.logDebug("GetNoWeizhangRequest","onFailure");
        notifyListener();
    }
}
