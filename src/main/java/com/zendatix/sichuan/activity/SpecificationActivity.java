package com.zendatix.sichuan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.sichuan.R;

/**
 * The user agreement linked from the add-car form of the violation lookup; it shows the same use
 * agreement page (type 102) that About Us links to.
 */
public class SpecificationActivity extends BaseActivity implements View.OnClickListener {

	private static final String AGREEMENT_URL = "http://api.service.example/privacy_agreement/dist/index.html?channelId=1003&type=102";

	private ImageButton backButton;
	private TextView titleTv;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specification);

		backButton = findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);
		titleTv = findViewById(R.id.txt_title);
		titleTv.setText("用户协议");
		webView = findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AGREEMENT_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		default:
			break;
		}
	}
}
