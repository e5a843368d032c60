/*
 * Asks for a score over a week, a month or a year. The period given to the constructor picks one
 * of three endpoint paths, and setUrl rewrites each one with the user's area code. The callbacks
 * follow the shared pattern: base processing, logging, and then notifying the listener.
 */
package com.zendatix.sichuan.request;

import com.zendatix.sichuan.models.requestModels.BaseRequestModel;
import com.zendatix.sichuan.utilities.Logger;

import cz.msebera.android.httpclient.Header;

public class ScoreRequest extends BaseRequest {

    /**
     * The periods are 0, 1 and 2; as final constants they can serve as switch case labels.
     */
    private final int weekly = 0;
    private final int monthly = 1;
    private final int yearly = 2;

    public ScoreRequest(BaseRequestModel model, int period) {
        super(model);
        // Any other period matches no case and leaves the URL null, so send returns without a
        // request or a callback.
        switch (period) {
            case weekly:
                setUrl("http://telematics.example/api/data/getweeklyscore");
                break;
            case monthly:
                setUrl("http://telematics.example/api/data/getmonthlyscore");
                break;
            case yearly:
                setUrl("http://telematics.example/api/data/getyearlyscore");
                break;
        }

    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        Logger.logDebug("WMY_JourneyRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        super.onSuccess(statusCode, headers, responseBytes);
        Logger.logDebug("WMY_JourneyRequest", "onSuccess");

        // Runs after the base class has parsed the reply, so the listener can read the score JSON.
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        super.onFailure(statusCode, headers, responseBytes, error);
        Logger.logDebug("WMY_JourneyRequest", "onFailure");

        notifyListener();
    }
}
