/*
 * Sends cloud search, detail-search and reverse-geocode requests over HTTP and passes each parsed
 * result to one CloudListener. a(String), b and c each record the request kind in `requestType`
 * and call completeUrl, which appends phone info, the token for c only, and a sign. send then
 * starts an asynchronous GET whose `b` callback is given this instance. f turns a response body
 * into the result type that `requestType` names, and reportError sends failures the same way. Both
 * call the listener while holding lock `a`, so a listener should be set with a(CloudListener)
 * before any request.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class a implements ICloudCenter {
    /**
     * Gets every result and error. It is replaced under lock `a`, and f and reportError call it
     * only while holding that lock.
     */
    private CloudListener listener;
    String h;
    /**
     * Kind of the most recent request: 10001 calls onGetSearchResult, 10002
     * onGetDetailSearchResult and 10003 onGetCloudRgcResult. With any other value, f and
     * reportError report nothing.
     */
    private int requestType;
    /**
     * Guards `listener`. Because each callback runs while this lock is held, a call to
     * a(CloudListener) waits until the callback in progress returns.
     */
    protected final Lock a = new ReentrantLock();
    private boolean appendToken = true;
    /**
     * Nothing in this class sets this to false, so every URL that completeUrl finishes gets a
     * sign.
     */
    private boolean appendSign = true;
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    Handler g = new Handler(Looper.getMainLooper());

    /**
     * Reports a failure as an empty result of the kind the last request set in `requestType`. Any
     * other value reports nothing. A listener must already be set, since `listener` is
     * dereferenced here.
     */
    private void reportError(int errno) {
        switch (this.requestType) {
            case 10001:
                CloudSearchResult searchResult = new CloudSearchResult();
                this.a.lock();
                try {
                    this.listener.onGetSearchResult(searchResult, errno);
                    this.a.unlock();
                    return;
                } catch (Throwable th) {
                    this.a.unlock();
                    throw th;
                }
            case 10002:
                DetailSearchResult detailSearchResult = new DetailSearchResult();
                this.a.lock();
                try {
                    this.listener.onGetDetailSearchResult(detailSearchResult, errno);
                    this.a.unlock();
                    return;
                } catch (Throwable th2) {
                    this.a.unlock();
                    throw th2;
                }
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                this.a.lock();
                try {
                    this.listener.onGetCloudRgcResult(rgcResult, errno);
                    this.a.unlock();
                    return;
                } catch (Throwable th3) {
                    this.a.unlock();
                    throw th3;
                }
            default:
                return;
        }
    }

    /**
     * True when the calling thread's Looper is the main Looper, meaning the caller is on the UI
     * thread.
     */
    final boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private boolean send(String url) {
        // A null URL means completeUrl gave up, and it may already have reported -4. Nothing is
        // sent and false is returned.
        if (url == null) {
            return false;
        }
        // The request is asynchronous: true only means it was started, not that it succeeded.
        this.httpClient.get(url, new b(this));
        return true;
    }

    /**
     * Returns null for null or empty input without reporting anything. Returns null after
     * reporting -4 when no auth token is available.
     */
    private String completeUrl(String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        String token = HttpClient.getAuthToken();
        if (token == null) {
            reportError(-4);
            return null;
        }
        // Only `c` sets `appendToken`, so only reverse-geocode URLs carry the token.
        if (this.appendToken) {
            url = url + "&token=" + AppMD5.encodeUrlParamsValue(token);
        }
        // Phone info is appended before the sign is computed, so the sign also covers it.
        String url2 = url + HttpClient.getPhoneInfo();
        if (this.appendSign) {
            // The sign is computed by AppMD5.getSignMD5String from the encoded query of the URL
            // built so far, token and phone info included. Only the sign parameter itself comes
            // after it.
            String sign = AppMD5.getSignMD5String(Uri.parse(url2).buildUpon().build().getEncodedQuery());
            url2 = url2 + "&sign=" + sign;
        }
        return url2;
    }

    /**
     * Parses a response body and hands the result to the listener. If the body is not valid JSON,
     * the error is logged and the listener gets no callback for that request.
     */
    final void f(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // `requestType` is read when the response arrives, so a request started meanwhile changes
        // which callback gets this response.
        switch (this.requestType) {
            case 10001:
                CloudSearchResult searchResult = new CloudSearchResult();
                try {
                    // A parse failure is only logged. The partly filled result still goes to the
                    // listener, with its own status field passed as the error code.
                    searchResult.parseFromJSON(json);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                this.a.lock();
                try {
                    this.listener.onGetSearchResult(searchResult, searchResult.status);
                    this.a.unlock();
                    return;
                } catch (Throwable th) {
                    this.a.unlock();
                    throw th;
                }
            case 10002:
                DetailSearchResult detailSearchResult = new DetailSearchResult();
                try {
                    detailSearchResult.parseFromJSON(json);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                this.a.lock();
                try {
                    this.listener.onGetDetailSearchResult(detailSearchResult, detailSearchResult.status);
                    this.a.unlock();
                    return;
                } catch (Throwable th2) {
                    this.a.unlock();
                    throw th2;
                }
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(json);
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }
                this.a.lock();
                try {
                    this.listener.onGetCloudRgcResult(rgcResult, rgcResult.status);
                    this.a.unlock();
                    return;
                } catch (Throwable th3) {
                    this.a.unlock();
                    throw th3;
                }
            default:
                return;
        }
    }

    /**
     * Swaps the listener under the lock, so the listener never changes while a callback is
     * running.
     */
    @Override // com.baidu.platform.comjni.map.cloud.ICloudCenter
    public void a(CloudListener listener) {
        this.a.lock();
        this.listener = listener;
        this.a.unlock();
    }

    @Override // com.baidu.platform.comjni.map.cloud.ICloudCenter
    public boolean a(String url) {
        // `requestType` and `appendToken` must be set before `completeUrl` runs, since it reads
        // `appendToken` and its -4 report reads `requestType`.
        this.requestType = 10001;
        this.appendToken = false;
        return send(completeUrl(url));
    }

    @Override // com.baidu.platform.comjni.map.cloud.ICloudCenter
    public boolean b(String url) {
        // Detail search: same steps as a(String), with kind 10002 and no token.
        this.requestType = 10002;
        this.appendToken = false;
        return send(completeUrl(url));
    }

    @Override // com.baidu.platform.comjni.map.cloud.ICloudCenter
    public boolean c(String url) {
        // Reverse geocode: kind 10003, and the token is appended.
        this.requestType = 10003;
        this.appendToken = true;
        return send(completeUrl(url));
    }
}
