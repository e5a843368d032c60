/*
 * Hosts the main screen, whose five tab buttons switch fragments inside one container, and keeps a
 * static reference to itself that other classes reach through getInstance. onCreate starts
 * CentralService if it is not already running, wires the tabs, loads the avatar and prompts for
 * GPS. onResume checks whether the stored getmOBDid value is blank and, depending on the area
 * code, queries the bound car or opens barcode scanning. The portrait request fills UserModel, the
 * points passed to the finds tab and an avatar bitmap, which is then cached on disk under a
 * per-user file name. checkPolicyStatus picks the withdrawal or policy-binding screen from the
 * server's answer.
 */
package com.zendatix.sichuan.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.fragment.CarLifeFragment;
import com.zendatix.sichuan.fragment.CarListFragment;
import com.zendatix.sichuan.fragment.HomeFragment;
import com.zendatix.sichuan.fragment.MoneyPointFrangment;
import com.zendatix.sichuan.fragment.SettingFrangment;
import com.zendatix.sichuan.fragment.ShopIndexFragment;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GetUserDetailsRequest;
import com.zendatix.sichuan.request.MyBoundCarRequest;
import com.zendatix.sichuan.request.WithdrawCashRequest;
import com.zendatix.sichuan.listeners.CentralService;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetBindeCarRequestModel;
import com.zendatix.sichuan.models.requestModels.GetPolicyInfoRequestModel;
import com.zendatix.sichuan.models.requestModels.UserPortraitRequestMode;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.BitmapDownloader;
import com.zendatix.sichuan.utilities.CryptoUtils;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;
import com.zendatix.sichuan.utilities.PreferenceStore;
import com.zendatix.sichuan.utilities.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	// 全局实例
	private static MainActivity instance;
	private Button settingButton, homeButton, moneyButton, findsButton, weizhangButton;
	private HomeFragment homeFragment;
	private CarLifeFragment weizhangFragment;
	private MoneyPointFrangment moneyFragment;
	private ShopIndexFragment findsFragment;
	private CarListFragment carListFragment;
	private SettingFrangment settingsFragment;
	/**
	 * Avatar held in memory; it is set either by decoding the cached file or by a finished
	 * DownloadAvatarTask, and stays null until one of those succeeds.
	 */
	private Bitmap avatar;
	private int appId;
	/**
	 * Base name of the cached avatar file, set by loadAvatar; both loading and SaveAvatarTask
	 * append ".jpg", so saving depends on loadAvatar having run first.
	 */
	private String avatarFileName;
	/**
	 * Latest usable points string from the portrait response, also pushed to the finds fragment
	 * through setIntegral.
	 */
	private String integral;

	private final String tag = "MainActivity";
	private String pendingValue = null;

	/** Returns the current MainActivity instance. */
	public static MainActivity getInstance() {
		// Before onCreate has assigned the field, this logs a stack trace and still returns null,
		// so callers must handle a null result.
		if (instance == null) {
			try {
				throw new Exception(
						"MainActivity does not yet exist. Check that you are not trying to use this out of the main app flow");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class name is checked against the running services so that a second start is not
		// issued on every creation; from API 26 on, startForegroundService is used for the start.
		if (!isServiceRunning(MainActivity.this, CentralService.class.getCanonicalName())) {
			Intent intent = new Intent(MainActivity.this, CentralService.class);
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
				 startForegroundService(intent);
			  } else { 
				  startService(intent);
			  }
		}
		PreferenceStore.getInstance().getBoolean("isautocheckjourney",true);
		// The instance is published before the views exist, so getInstance callers during setup
		// can see an activity whose tabs are not yet wired.
		instance = this;
		setContentView(R.layout.activity_main);
		initViews();
		initData();
		// 检测GPS
		checkGpsEnabled();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only runs when no OBD id is stored: area code 1003 queries the bound car if no vehicle
		// code is known yet, 1001 and 1002 go straight to barcode scanning, and any other code
		// does nothing here.
		if (GeneralUtils.isBlank(UserModel.getInstance().getmOBDid())) {
			if (UserModel.getInstance().getAreaCode() == 1003) {
				if (GeneralUtils.isBlank(UserModel.getInstance().getmCarvCode())) {
					requestBindCar();
				}
			} else
				if ((UserModel.getInstance().getAreaCode() == 1001) ||
					(UserModel.getInstance().getAreaCode() == 1002)) {
				Intent intent = new Intent(this, BarcodeScanActivity.class);
				startActivity(intent);
			}
		}	
		// The home fragment exists after initViews, so on every return to this screen its menu and
		// scores are refreshed.
		if (homeFragment != null) {
			homeFragment.updateMenuVisibility();
			homeFragment.refreshScores();
		}
	}

	/**
	 * 查询已绑定的车，未绑定则进入绑车页面
	 */
	private void requestBindCar() {
		GetBindeCarRequestModel requestModel = new GetBindeCarRequestModel();
		requestModel.setAppid(UserModel.getInstance().getmAppId());
		MyBoundCarRequest request = new MyBoundCarRequest(requestModel);
		request.setSigned(true);
		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) throws JSONException {
				if (GeneralUtils.isRequestSuccessful(request)) {
					// A missing "success" or "vCode" key throws JSONException out of onResult;
					// when the request itself fails, nothing is shown.
					Boolean success = request.getResponseJson().getBoolean("success");
					if (success) {
						// 获取车辆信息
						String  vCode = request.getResponseJson().getString("vCode");
						// The vehicle code is stored even when blank; a blank code means no car is
						// bound, so the binding screen opens.
						UserModel.getInstance().setmCarvCode(vCode);
						if (GeneralUtils.isBlank(vCode)) {
							Intent intent = new Intent(MainActivity.this, BindCarActivity.class);
							startActivity(intent);
						}
					} else {
						showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
					}
				}
			}
		});
		request.send(getApplicationContext());		
	}
	
	public void showFindsTab() {
		selectTab(R.id.bt_finds);
	}

	private void initData() {
		loadAvatar();
	}

	private void initViews() {
		settingButton = findViewById(R.id.bt_setting);
		homeButton = findViewById(R.id.bt_home);
		moneyButton = findViewById(R.id.bt_money);
		findsButton = findViewById(R.id.bt_finds);
		weizhangButton = findViewById(R.id.bt_weizhang);
		settingButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		moneyButton.setOnClickListener(this);
		findsButton.setOnClickListener(this);
		weizhangButton.setOnClickListener(this);
		// Each tab is selected once so that all five fragments are added to the container on their
		// first selection; home comes last, leaving it shown with its button pressed, and later
		// clicks take the hide-and-show path in switchFragment.
		selectTab(R.id.bt_finds);
		selectTab(R.id.bt_setting);
		selectTab(R.id.bt_weizhang);
		selectTab(R.id.bt_money);
		selectTab(R.id.bt_home);
		showAdvertIfNotSignedIn();
	}

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	/**
	 * Sets the pressed background on the chosen button and normal backgrounds on the other four,
	 * creates the tab's fragment on first use, and shows it without a back-stack entry; an unknown
	 * id does nothing.
	 */
	void selectTab(int tabId) {

		switch (tabId) {
		case R.id.bt_home:
			homeButton.setBackgroundResource(R.drawable.home_tab_first_pressed1);
			settingButton.setBackgroundResource(R.drawable.home_tab_sehtting_normal1);
			moneyButton.setBackgroundResource(R.drawable.home_tab_money_score_normal);
			weizhangButton.setBackgroundResource(R.drawable.home_tab_life_normal1);
			findsButton.setBackgroundResource(R.drawable.home_tab_finds_normal);	
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			switchFragment(homeFragment, false, false);
			break;
		case R.id.bt_money:
			homeButton.setBackgroundResource(R.drawable.home_tab_first_normal1);
			settingButton.setBackgroundResource(R.drawable.home_tab_sehtting_normal1);
			moneyButton.setBackgroundResource(R.drawable.home_tab_money_score_pressed1);
			weizhangButton.setBackgroundResource(R.drawable.home_tab_life_normal1);
			findsButton.setBackgroundResource(R.drawable.home_tab_finds_normal);	
			if (moneyFragment == null) {
				moneyFragment = new MoneyPointFrangment();
			}
			switchFragment(moneyFragment, false, false);
			break;
		case R.id.bt_finds:
			homeButton.setBackgroundResource(R.drawable.home_tab_first_normal1);
			settingButton.setBackgroundResource(R.drawable.home_tab_sehtting_normal1);
			moneyButton.setBackgroundResource(R.drawable.home_tab_money_score_normal);
			weizhangButton.setBackgroundResource(R.drawable.home_tab_life_normal1);
			findsButton.setBackgroundResource(R.drawable.home_tab_finds_pressed);	
			if (findsFragment == null) {
				findsFragment = new ShopIndexFragment();
			}
			switchFragment(findsFragment, false, false);
			break;
		case R.id.bt_setting:
			settingButton.setBackgroundResource(R.drawable.home_tab_setting_pressed1);
			homeButton.setBackgroundResource(R.drawable.home_tab_first_normal1);
			moneyButton.setBackgroundResource(R.drawable.home_tab_money_score_normal);
			weizhangButton.setBackgroundResource(R.drawable.home_tab_life_normal1);
			findsButton.setBackgroundResource(R.drawable.home_tab_finds_normal);	
			if (settingsFragment == null) {
				settingsFragment = new SettingFrangment();
			}
			switchFragment(settingsFragment, false, false);
			break;
		case R.id.bt_weizhang:
			homeButton.setBackgroundResource(R.drawable.home_tab_first_normal1);
			settingButton.setBackgroundResource(R.drawable.home_tab_sehtting_normal1);
			moneyButton.setBackgroundResource(R.drawable.home_tab_money_score_normal);
			weizhangButton.setBackgroundResource(R.drawable.home_tab_life_pressed1);
			findsButton.setBackgroundResource(R.drawable.home_tab_finds_normal);	
			if (weizhangFragment == null) {
				weizhangFragment = new CarLifeFragment();
			}			
			switchFragment(weizhangFragment, false, false);
			break;
		}
	}
	/**
	 * 判断签到签否增加广告
	 */
	public void showAdvertIfNotSignedIn() {

		// "qiandao" is stored as a boolean; a missing value gives false and opens the advert.
		Boolean signedIn = PreferenceStore.getInstance().getBoolean("qiandao");
		// signedIn is a boxed Boolean, so the negation unboxes it.
		if (!signedIn) {
			Intent intent = new Intent(MainActivity.this, AdvertActivity.class);
			startActivity(intent);


		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param to
	 *            欲切换到的fragment
	 * @param isback
	 *            是否添加到backstack
	 * @param hideActionBar
	 *            是否隐藏actionbar
	 */
	public void switchFragment(Fragment to, boolean isback, boolean hideActionBar) {
		final FragmentManager fragMgr = getFragmentManager();
		final FragmentTransaction fragTx = fragMgr.beginTransaction();
		// If a fragment tagged with the target's class name is already registered, the method
		// returns before any action-bar or transaction change.
		Fragment existingFragment = fragMgr.findFragmentByTag(to.getClass().getName());
		if (null != existingFragment)
			return;

		if (null != getActionBar()) {
			if (hideActionBar) {
				getActionBar().hide();
			} else {
				getActionBar().show();
			}
		}
		// A non-back switch first clears every entry pushed under "backstack", so tab changes
		// never leave earlier pushed fragments to return to.
		if (!isback) {
			try {
				fragMgr.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception e) {
			}
		}
		// All six fragments are created here so that none of the hide calls below receives null.
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
		}
		if (settingsFragment == null) {
			settingsFragment = new SettingFrangment();
		}
		if (findsFragment == null) {
			findsFragment = new ShopIndexFragment();
		}
		if (carListFragment == null) {
			carListFragment = new CarListFragment();
		}
		if (weizhangFragment == null) {
			weizhangFragment = new CarLifeFragment();
		}
		if (moneyFragment == null) {
			moneyFragment = new MoneyPointFrangment();
		}

		// A fragment's first switch only adds it on top of the others; once it has been added,
		// every later switch hides all six and shows the target.
		if (!to.isAdded()) {
			fragTx.add(R.id.fragmen, to);
		} else {
			fragTx.hide(settingsFragment).hide(homeFragment).hide(carListFragment).hide(weizhangFragment).hide(moneyFragment)
					.hide(findsFragment).show(to);
		}
		if (isback) {
			fragTx.addToBackStack("backstack");
		}
		// commitAllowingStateLoss lets the switch happen even after the activity state was saved,
		// at the price of losing this transaction if the activity is restored.
		fragTx.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is consumed with no action, and the back key is routed to onBackPressed
		// here so both paths behave the same.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragMgr = getFragmentManager();

		// With nothing on the back stack, the home screen is launched instead of finishing, so
		// this activity and its fragments stay alive in the background.
		if (fragMgr.getBackStackEntryCount() > 0) {
			fragMgr.popBackStack();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		
	}

	/**
	 * 检测GPS
	 */
	private void checkGpsEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The dialog appears only when the GPS provider is off; the positive button opens the
		// location settings with request code 0, and the neutral button just closes it.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage("打开GPS定位，以便“爱评驾”为您的驾驶打分。现在开启？");
			builder.setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 转入GPS设置页面
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 关闭
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	public void fetchUserPortrait() {
		UserPortraitRequestMode requestModel = new UserPortraitRequestMode();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		GetUserDetailsRequest request = new GetUserDetailsRequest(requestModel);
		request.setSigned(true);
		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) {
				// On success the response fields are applied in order: activity obdId, UserModel
				// obdId, points, nickname, then UserModel.save; a missing key throws, the catch
				// swallows it, and the fields after that key stay unchanged.
				if (GeneralUtils.isRequestSuccessful(request)) {
					Log.d(tag, "GetUserPortraitRequest response: " + request.getResponseText());
					try {
						String url = request.getResponseJson().getString("portrait");
						String nickName = request.getResponseJson().getString("nickName");
						setObdId(request.getResponseJson().getString("obdId"));
						UserModel.getInstance().setmOBDid(request.getResponseJson().getString("obdId"));
						String integral = request.getResponseJson().getString("usableIntegral");
						setIntegral(integral);
						UserModel.getInstance().setFirstName(nickName);
						UserModel.getInstance().save();
						// A blank portrait URL ends the chain after the user data is saved, so no
						// download or disk write happens.
						if (GeneralUtils.isBlank(url)) {
							Logger.logMessage(tag, "获取头像url失败");
							return;
						}
						new DownloadAvatarTask(MainActivity.this, url).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}
			}
		});
		request.send(this);
	}

	private void loadAvatarFromFile(String path) {
		try {
			// The cached file is "<avatarFileName>.jpg" inside the given directory; if it is
			// absent, the portrait is fetched, which downloads and saves the avatar again.
			File toLoad = new File(path, avatarFileName + ".jpg");
			if (toLoad.exists()) {
				// load
				FileInputStream in = new FileInputStream(toLoad);
				// BitmapFactory.decodeStream returns null for unreadable data, so avatar can stay
				// null even when the file exists.
				avatar = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				// download
				fetchUserPortrait();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadAvatar() {
		// Only users with a non-zero app id get a per-user file name: an HMAC-SHA1 of the app id's
		// decimal string, keyed with the user's secret key.
		if ((null != UserModel.getInstance()) && (UserModel.getInstance().getmAppId() != 0)) {
			appId = UserModel.getInstance().getmAppId();
			avatarFileName = CryptoUtils.hmacSha1(Integer.toString(appId), UserModel.getInstance().getSecretKey());
			File dir = getDir("imageDir", Context.MODE_PRIVATE);
			if (dir != null && dir.getAbsoluteFile().exists()) {
				loadAvatarFromFile(dir.getAbsolutePath());
			} else {
				fetchUserPortrait();
			}
		}
		// A blank full name triggers the portrait request as well, so it can run in addition to
		// one started above when the cached file was missing.
		if (GeneralUtils.isBlank(UserModel.getInstance().getFullName()))
			if (UserModel.getInstance().getmAppId() != 0)
				fetchUserPortrait();
	}

	public String getFullName() {
		return UserModel.getInstance().getFullName();
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	/**
	 * Downloads the portrait off the main thread; onPostExecute runs on the main thread, where a
	 * non-null result becomes the in-memory avatar and is handed to SaveAvatarTask, while a null
	 * result changes nothing.
	 */
	class DownloadAvatarTask extends AsyncTask<Void, Void, Bitmap> {
		String imageUrl;

		DownloadAvatarTask(Context context, String url) {
			imageUrl = url;
		}

		/**
		 * Downloads the avatar bitmap from its URL.
		 */
		@Override
		protected Bitmap doInBackground(Void... v) {
			return BitmapDownloader.download(imageUrl);
		}

		/**
		 * Called after the avatar download finished.
		 * 
		 * @param avatar
		 *            the loaded avatar bitmap or null, if one could not be
		 *            loaded.
		 */
		@Override
		protected void onPostExecute(Bitmap avatar) {
			onAvatarDownloaded(avatar);
		}

		/**
		 * Called when avatar is downloaded.
		 * 
		 * @param avatar
		 *            The downloaded bitmap or null in the case download failed.
		 */
		protected void onAvatarDownloaded(Bitmap avatar) {
			if (null != avatar) {
				setAvatar(avatar);
				(new SaveAvatarTask()).execute(avatar);
			}
		}
	}

	/**
	 * Writes the first bitmap passed to execute into the app-private imageDir directory and shows
	 * an error dialog on the main thread if the write throws.
	 */
	private class SaveAvatarTask extends AsyncTask<Bitmap, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Bitmap... params) {
			return saveAvatarToDisk(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleSaveResult(result);
		}

		protected Boolean saveAvatarToDisk(Bitmap... avatar) {
			Boolean status = false;
			Logger.logMessage(tag, "SaveToDisc2222222");
			File dir = getDir("imageDir", Context.MODE_PRIVATE);
			File avatarFile = new File(dir, avatarFileName + ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(avatarFile);
				// The data is PNG-encoded although the file name ends in ".jpg"; loading works
				// anyway, because decodeStream detects the format from the bytes.
				avatar[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				status = true;
			} catch (Exception e) {
				e.printStackTrace();
				status = false;
			}
			return status;
		}

		protected void handleSaveResult(Boolean result) {
			if (!result) {
				showErrorDialog(getString(R.string.error_text), "提交头像到服务器,连接失败~");
			}
		}
	}
	
	private String obdId = "";
	public void setObdId(String obdId) {
		this.obdId = obdId;		
	}
	
	public String getObdId() {
		return obdId;
	}
	
	/**
	 * Setting the points also updates the finds fragment, but only if that fragment has been
	 * created; otherwise the value waits in this field.
	 */
	public void setIntegral(String integral) {
		this.integral = integral;		
		if (findsFragment != null) {
			findsFragment.setPoints(integral);
		}			
	}

	public String getIntegral() {
		return integral;
	}

	public void checkPolicyStatus() {
		final ProgressHUD hud = ProgressHUD.show(MainActivity.this, "", true, false, null);
		GetPolicyInfoRequestModel requestModel = new GetPolicyInfoRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		WithdrawCashRequest request = new WithdrawCashRequest(requestModel);
		request.setSigned(true);
		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) {
				// The progress HUD is dismissed first, so it closes whatever the outcome.
				hud.dismiss();
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						Boolean success = request.getResponseJson().getBoolean("success");
						if (success) {
							// policyType 0 shows a "still under review" toast, 1 opens
							// WithdrawIndexActivity with policyNo, benefit and maxCash as extras,
							// 2 shows a rejection toast and opens BindPolicyActivity, 3 opens
							// BindPolicyActivity directly, and any other value does nothing.
							switch (request.getResponseJson().getInt("policyType")) {
								case 0: {
									ToastUtils.showToast(MainActivity.this, "保单正在审核中，请耐心等待");
									break;
								}
								case 1: {
									Intent intent = new Intent(MainActivity.this, WithdrawIndexActivity.class);
									String policyNo = request.getResponseJson().getString("policyNo");
									double benefit = request.getResponseJson().getDouble("benefit"); 
									double maxCash = request.getResponseJson().getDouble("maxCash");
									intent.putExtra("policyNo", policyNo);
									intent.putExtra("benefit", benefit);
									intent.putExtra("maxCash", maxCash);
									startActivity(intent);
									break;
								}
								case 2: {
									ToastUtils.showToast(MainActivity.this, "保单审核不通过，请重新绑定");
									Intent intent = new Intent(MainActivity.this, BindPolicyActivity.class);
									startActivity(intent);
									break;
								}
								case 3: {
									Intent intent = new Intent(MainActivity.this, BindPolicyActivity.class);
									startActivity(intent);
									break;
								}
							}
						} else {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}
			}
		});
		request.send(this);
	}
	public boolean isServiceRunning(Context context,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are scanned, and the match is on the exact class
		// name; an empty list returns false at once.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		if (!(serviceList.size()>0)) {
			return false;
		}
		for (int i=0; i<serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
