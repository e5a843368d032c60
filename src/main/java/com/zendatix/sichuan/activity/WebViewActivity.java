/*
 * Displays a web page in an in-app WebView, taking the address from the "linkUrl" intent extra or
 * falling back to the home address. Each link followed inside the page is loaded in the same view,
 * and a progress HUD stays up until loading reaches 100. Whenever a page finishes loading on one
 * of the two known hosts, the activity calls that page's getCurrentUserId script function. It
 * passes the user's app id, the device id, a signature from buildSignature and an area-specific
 * API address from buildAreaUrl. Back walks the WebView history before the activity closes.
 */
package com.zendatix.sichuan.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.CryptoUtils;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener
{
	private WebView webView;
	private String currentUrl;
	
	/**
	 * Public and not final, so isOwnPage compares against whatever host this field holds at call
	 * time.
	 */
	public static String GRAB_PACKETS_URL="http://app.insurer.example/appdownload/grapPackets.html";
	
	private static final String HOME_URL="http://www.insurer.example/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		
		initViews();
		initData();
	}
	
	private void initViews()
	{
		webView=findViewById(R.id.webView);
	}
	
	private void initData()
	{
		currentUrl=this.getIntent().getStringExtra("linkUrl");
		if(GeneralUtils.isBlank(currentUrl))
		{
			currentUrl=HOME_URL;
		}
		// JavaScript must stay enabled for the getCurrentUserId call made after each load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.loadUrl(currentUrl);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// Loading the address in this same view and returning true keeps navigation inside
				// the WebView instead of handing it elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
		// Shown once here and dismissed from onProgressChanged; it is final so the anonymous
		// client can reach it.
		final ProgressHUD progressHud=ProgressHUD.show(WebViewActivity.this, "", true, false, null);
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Progress 100 marks a finished load. This runs again for each later page, so the
				// credentials are pushed after every navigation to a matching host.
				if(newProgress==100)
				{
					progressHud.dismiss();
					if(isOwnPage(view.getUrl()))
					{
						String appId=""+UserModel.getInstance().getmAppId();
						String signature=buildSignature(appId); // first: it replaces a placeholder device id with the real one
						String uuid=WelcomeActivity.deviceId;
						String url=buildAreaUrl("http://api.insurer.example/api/shopcenter/getgiftintegralv2");
						// Hand the user's credentials to the app's own pages
						webView.loadUrl("javascript:getCurrentUserId('"+appId+"','"+uuid+"','"+signature+"','"+url+"')");
					}
				}
			}
		});
	}
	
	/**
	 * Accepts only http or https addresses whose host equals, ignoring case, the host of
	 * GRAB_PACKETS_URL or HOME_URL. A null address, another scheme, a missing host or any other
	 * host gives false.
	 */
	private static boolean isOwnPage(String pageUrl)
	{
		if(pageUrl==null)
		{
			return false;
		}
		Uri uri=Uri.parse(pageUrl);
		String scheme=uri.getScheme();
		String host=uri.getHost();
		if(host==null||!("http".equalsIgnoreCase(scheme)||"https".equalsIgnoreCase(scheme)))
		{
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(GRAB_PACKETS_URL).getHost())||host.equalsIgnoreCase(Uri.parse(HOME_URL).getHost());
	}
	
	@Override
	public void onClick(View v)
	{
		v.getId();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Goes back through the page history first; only when there is none left is the WebView
		// destroyed and the activity finished.
		if(webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			webView.destroy();
			finish();
		}
	}
	
	/**
	 * Concatenates the JSON values in key order, appId then uuid, and passes the result with the
	 * user's secret key to CryptoUtils.hmacSha1. For example, appId 42 and uuid "ab cd" give the
	 * string "42abcd". Any exception is swallowed, and the initial value of signature is returned
	 * unchanged.
	 */
	public String buildSignature(String appId)
	{
		String encryptString="";
		String signature="signature";
		try 
		{
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("appId", appId);
			// When the shared id equals "no_id", the telephony device id is fetched and written
			// back to WelcomeActivity.deviceId, so later readers see it too.
			if(!WelcomeActivity.deviceId.equals("no_id"))
			{
				jsonObject.put("uuid", WelcomeActivity.deviceId);
			}
			else
			{
				TelephonyManager telephonyManager=(TelephonyManager)SDApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId=telephonyManager.getDeviceId();
				WelcomeActivity.deviceId=deviceId;
				jsonObject.put("uuid", WelcomeActivity.deviceId);
			}
			// Values are concatenated in sorted key order before signing
			Iterator<String> iterator=jsonObject.keys();
			List<String> keys=new ArrayList<String>();
			while(iterator.hasNext())
			{
				keys.add(iterator.next());
			}
			Collections.sort(keys);
			for(String key:keys)
			{
				Object object=jsonObject.get(key);
				if(object instanceof String)
				{
					// "/Date(millis)/" values are signed as yyyyMMddHHmmss
					if(((String)object).contains("/Date("))
					{
						String date=((String)object);
						// Strips the six-character "/Date(" prefix and the two-character ")/"
						// suffix, leaving the millisecond count to parse.
						date=date.substring(6,date.length()-2);
						SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
						object=simpleDateFormat.format(new Date(Long.parseLong(date)));
					}
					Logger.logDebug("encryptString noEncode", object.toString());
					// Spaces are removed before UTF-8 URL encoding, so the signed string never
					// contains encoded spaces.
					object=URLEncoder.encode(((String)object).replaceAll(" ", ""),"UTF-8");
				}
				else if(object instanceof Boolean)
				{
					// Booleans are signed as capitalized True or False; any other non-string value
					// is appended through its toString.
					if((Boolean)object)
					{
						object="True";
					}
					else
					{
						object="False";
					}
				}
				encryptString+=object;
			}
			signature=CryptoUtils.hmacSha1(encryptString, UserModel.getInstance().getSecretKey());
		}
		catch (Exception e)
		{
		}
		return signature;
	}
	
	public String buildAreaUrl(String url)
	{
		// Account endpoints stay as they are; others get the user's area code after the API base
		if(!url.contains("smssend")&&!url.contains("createuser")&&!url.contains("login")&&!url.contains("forgetpassword")&&!url.contains("getcitylist"))
		{
			// The url must start with the API base; everything after the base is kept as the
			// interface name. For example, shopcenter/getgiftintegralv2 with area code 510 becomes
			// the base without its trailing slash, then 510, then a slash and the interface name:
			// .../api510/shopcenter/getgiftintegralv2.
			String apiUrl="http://api.insurer.example/api/".substring(0, "http://api.insurer.example/api/".length()-1);
			String interfaceName=url.substring("http://api.insurer.example/api/".length(), url.length());
			url=apiUrl+UserModel.getInstance().getAreaCode()+"/"+interfaceName;
		}
		return url;
	}
}
