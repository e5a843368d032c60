/*
 * Shows the page from the "linkUrl" intent extra unchanged in a WebView, with a Referer header and
 * cache-first loading. Each in-page link is reloaded with its own URL as Referer, tel: and two app
 * schemes go to other apps, and a failed http load is retried once. Received titles are pushed
 * onto titleHistory and popped when back steps through page history; at the first page, back
 * finishes the activity, as the close button does at once. onDestroy clears the cache, destroys
 * the WebView and ends the process.
 */
package com.zendatix.sichuan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewTitleActivity extends BaseActivity implements View.OnClickListener {
	private String linkUrl;
	private WebView webView;
	private LinearLayout container;
	private Map<String, String> headers;
	private List<String> titleHistory;
	private TextView titleView, closeButton;
	private ImageButton backButton;
	private String retriedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewhead);
		initViews();
		setupWebView();
	}

	private void initViews() {
		if (titleHistory == null) {
			titleHistory = new ArrayList<String>();
		}
		webView = findViewById(R.id.webView);
		titleView = findViewById(R.id.txt_title);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		closeButton = findViewById(R.id.tv_close);
		closeButton.setOnClickListener(this);
	}

	private void setupWebView() {
		linkUrl = getIntent().getStringExtra("linkUrl");
		headers = new HashMap<String, String>();
		headers.put("Referer", linkUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Cache-first: a cached copy is shown even when stale, and the network is used only when
		// none exists.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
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
				if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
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
					AlertDialog.Builder builder = new AlertDialog.Builder(WebViewTitleActivity.this);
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
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
				if (titleHistory == null) {
					titleHistory = new ArrayList<String>();
				}
				titleHistory.add(title);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBackOrExit();
			break;
		case R.id.tv_close:
			// Finishes without touching the WebView here; onDestroy releases it.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
			if (titleHistory.size() > 1) {
				titleHistory.remove(titleHistory.size() - 1);
				titleView.setText(titleHistory.get(titleHistory.size() - 1));
			}
		} else {
			finish();
			if (titleHistory != null) {
				titleHistory.clear();
				titleHistory = null;
			}
		}

	}

	void goBackOrExit() {
		// Same steps as onBackPressed, also run by the back button and the error dialog's OK.
		if (webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
			if (titleHistory.size() > 1) {
				titleHistory.remove(titleHistory.size() - 1);
				titleView.setText(titleHistory.get(titleHistory.size() - 1));
			}
		} else {
			finish();
			if (titleHistory != null) {
				titleHistory.clear();
				titleHistory = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.clearCache(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if(container != null)
					container.removeView(webView);
				webView.removeAllViews();
				webView.destroy();
			} else {
				webView.removeAllViews();
				webView.destroy();
				if(container != null)
					container.removeView(webView);
			}
			webView = null;
		}
		// The page runs in a process of its own (the manifest's ":web"); this ends that process alone.
		System.exit(0);
	}

}
