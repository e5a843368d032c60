/*
 * Shows the page named by the "linkUrl" intent extra in a WebView under a title bar with back and
 * close buttons. setupWebView signs the link through buildUrl and buildSignature, which append the
 * app id, area code, device id, an HMAC signature and a hashed key, then loads it with a Referer
 * header. Each later in-page link is reloaded the same way with its own URL as Referer, while tel:
 * and two app schemes are handed to other apps. Each received title is pushed onto titleHistory
 * and popped when back steps through page history, and the close button shows only while more than
 * one title is held.
 */
package com.zendatix.sichuan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.CryptoUtils;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WebViewHaveHeadActivity extends BaseActivity implements View.OnClickListener {
	private String linkUrl;
	private WebView webView;
	/**
	 * Reused for every load: cleared and refilled with a single Referer entry before each
	 * navigation.
	 */
	private Map<String, String> headers;
	/**
	 * One entry per onReceivedTitle call, newest last; set to null once the activity finishes,
	 * which the null checks below guard against.
	 */
	private List<String> titleHistory;
	private TextView titleView, closeButton;
	private ImageButton backButton;
	/**
	 * Only the latest retried URL is held: if A fails and is retried, then B fails, a further
	 * failure of A is retried again.
	 */
	private String retriedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewhead);
		initViews();
		setupWebView();
	}

	private void initViews() {
		titleHistory = new ArrayList<String>();
		webView = findViewById(R.id.webView);
		titleView = findViewById(R.id.txt_title);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		closeButton = findViewById(R.id.tv_close);
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(this);
	}

	private void setupWebView() {
		linkUrl = getIntent().getStringExtra("linkUrl");
		headers = new HashMap<String, String>();
		// Referer gets the raw extra, before buildUrl appends its query.
		headers.put("Referer", linkUrl);
		// A blank or missing extra skips buildUrl and, through the next check, falls back to the
		// fixed portal address.
		linkUrl = GeneralUtils.isBlank(linkUrl) ? null : buildUrl(linkUrl);
		if (GeneralUtils.isBlank(linkUrl))
		{
			linkUrl = "http://www.webportal.example/";
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setDownloadListener(new ExternalDownloadListener());
		webView.loadUrl(linkUrl, headers);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}
					return true;
				}
				if (url.startsWith("alipays://") || url.startsWith("weixin://"))
				{
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}
					return true;
				}
				headers.clear();
				headers.put("Referer", url);
				view.loadUrl(url, headers);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (failingUrl.startsWith("http")) {
					// Tried once more, not again on its next error.
					if (!failingUrl.equals(retriedUrl)) {
						retriedUrl = failingUrl;
						view.loadUrl(failingUrl);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(WebViewHaveHeadActivity.this);
					builder.setMessage("暂不支持此功能").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							goBackOrExit();
						}
					}).setIcon(android.R.drawable.stat_notify_error);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// One fixed page title is swapped for another before it is shown and recorded.
				if (title.equals("京东兑啊")) {
					title = "京东钢镚兑换";
				}
				titleView.setText(title);
				// titleHistory is null after the activity has finished, so late title events are
				// not recorded.
				if (titleHistory != null) {
					titleHistory.add(title);
					if (titleHistory.size() > 1) {
						closeButton.setVisibility(View.VISIBLE);
					} else {
						closeButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

	}

	private String buildUrl(String linkUrl) {
		String url = linkUrl;
		String appId = String.valueOf(UserModel.getInstance().getmAppId());
		String signature = buildSignature(appId); // first: it replaces a placeholder device id with the real one
		String uuid = WelcomeActivity.deviceUuid;
		// The as value is the MD5 of the user's secret key followed by a fixed suffix.
		url += ("?appId=" + appId + "&cityCode=" + UserModel.getInstance().getAreaCode() + "&uuid=" + uuid + "&signature=" + signature + "&as=" + CryptoUtils.md5(UserModel.getInstance().getSecretKey() + "YOUR_SIGNATURE_SALT"));
		return url;
	}

	/**
	 * Hands every download URL to an ACTION_VIEW intent, so another app fetches the file instead
	 * of the WebView.
	 */
	private class ExternalDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBackOrExit();
			break;
		case R.id.tv_close:
			webView.destroy();
			finish();
			break;
		default:
			break;
		}
	}

	// Concatenates the values in sorted key order and signs them with the user's secret key.
	public String buildSignature(String appId) {
		// Returned as is if any step below throws, so the URL then carries this literal in place
		// of an HMAC.
		String signature = "signature";
		try {
			JSONObject json = new JSONObject();
			String uuid = WelcomeActivity.deviceUuid;
			json.put("appId", appId);
			// "no_id" marks an unknown id: the telephony device id is fetched and written back to
			// WelcomeActivity.deviceUuid for later readers.
			if (!uuid.equals("no_id")) {
				json.put("uuid", uuid);
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) SDApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
				uuid = telephonyManager.getDeviceId();
				WelcomeActivity.deviceUuid = uuid;
				json.put("uuid", uuid);
			}
			String encryptString = "";
			@SuppressWarnings("unchecked")
			Iterator<String> keysItr = json.keys();
			// JSONObject keys have no set order, so they are copied and sorted; with appId "7" and
			// uuid "ab cd" the string to sign is "7abcd".
			ArrayList<String> list = new ArrayList<String>();
			while (keysItr.hasNext()) {
				String key = keysItr.next();
				list.add(key);
			}
			Collections.sort(list);
			for (String key : list) {
				Object value = json.get(key);
				if (value instanceof String) {
					// A "/Date(ms)/" value loses its six-character prefix and two-character
					// suffix, e.g. "/Date(1500)/" gives 1500, and is re-formatted as
					// yyyyMMddHHmmss.
					if (((String) value).contains("/Date(")) {
						String time = ((String) value).substring(6, ((String) value).length() - 2);
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
						value = dateFormat.format(new Date(Long.parseLong(time)));
					}
					Logger.logDebug("encryptString noEncode", value.toString());
					// Spaces are stripped before URL-encoding, so none turn into "+".
					value = value.toString().replaceAll(" ", "");
					value = URLEncoder.encode(value.toString(), "UTF-8");

				} else if (value instanceof Boolean) {
					// Booleans sign as "True"/"False"; any other type uses its toString.
					value = ((Boolean) value)?"True":"False";
				}
				encryptString += value.toString();
			}
			signature = CryptoUtils.hmacSha1(encryptString, UserModel.getInstance().getSecretKey());
		} catch (Exception e) {
		}
		return signature;
	}

	@Override
	public void onBackPressed() {
		if (webView == null) {
			return;
		}
		if (webView.canGoBack()) {
			webView.goBack();
			if (titleHistory == null) {
				return;
			}
			// At least one title is kept, so the bar is never emptied; the close button hides
			// again once only one remains.
			if (titleHistory.size() > 1) {
				titleHistory.remove(titleHistory.size() - 1);
				titleView.setText(titleHistory.get(titleHistory.size() - 1));
				if (titleHistory.size() > 1) {
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}
			}
		} else {
			webView.destroy();
			finish();
			if (titleHistory == null) {
				return;
			}
			titleHistory.clear();
			titleHistory = null;
		}
	}

	void goBackOrExit() {
		if (webView == null) {
			return;
		}
		if (webView.canGoBack()) {
			webView.goBack();
			if (titleHistory.size() > 1) {
				titleHistory.remove(titleHistory.size() - 1);
				titleView.setText(titleHistory.get(titleHistory.size() - 1));
				if (titleHistory.size() > 1) {
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}
			}
		} else {
			webView.destroy();
			finish();
			if (titleHistory == null) {
				return;
			}
			titleHistory.clear();
			titleHistory = null;
		}
	}

}
