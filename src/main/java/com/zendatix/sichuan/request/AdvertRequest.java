/*
 * Sends the model to one fixed endpoint through the shared BaseRequest flow. The constructor
 * passes the model up and sets the path, and setUrl adds the user's area code to it. Each final
 * callback first lets the base class store the status and parse the body, then logs and notifies
 * the listener.
 */
package com.zendatix.sichuan.request;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class AdvertRequest extends BaseRequest {

    public AdvertRequest(BaseRequestModel model) {
        super(model);
        setUrl("http://telematics.example/api/extend/getactiveinfo");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        Logger.logDebug("AdvertRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        super.onSuccess(statusCode, headers, responseBytes);
        Logger.logDebug("AdvertRequest", "onSuccess");

        // Runs after the body is parsed, so the listener can read responseJson and the error code.
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        super.onFailure(statusCode, headers, responseBytes, error);
        Logger.logDebug("AdvertRequest", "onFailure");

        notifyListener();
    }
}
