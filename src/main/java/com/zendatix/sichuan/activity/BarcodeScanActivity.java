/*
 * Binds a device id to the current account; the id is typed in or read by the camera scanner into
 * the edit box. onCreate requests camera permission, starts the scanner and asynchronously asks
 * whether a car is already bound, storing the answer in carBound. A successful bind saves the
 * returned id to MainActivity and UserModel, and continues to BindCarActivity when no car is
 * bound. Because carBound starts false and only the lookup sets it, a bind finishing before that
 * lookup also goes to BindCarActivity. Back, from the button or the system key, finishes the
 * screen when the area code is 1003 and otherwise logs out.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.BindOBDRequestModel;
import com.zendatix.sichuan.models.requestModels.GetBindeCarRequestModel;
import com.zendatix.sichuan.models.requestModels.LogoutRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.BindObdRequest;
import com.zendatix.sichuan.request.LogoutRequest;
import com.zendatix.sichuan.request.MyBoundCarRequest;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ManagePermissions;
import com.zendatix.sichuan.utilities.barcode.BarcodeScanner;

import org.json.JSONException;

public class BarcodeScanActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "BarcodeScanActivity";
	
	private BarcodeScanner scanner;
	
	private ImageButton backButton;
	
	private SurfaceView surfaceView;
	private EditText barcodeEdit;
	private Button bindButton;
	
	/**
	 * 是否绑定车辆
	 */
	private boolean carBound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);
		
		initViews();
		// If permission is granted later, onRequestPermissionsResult with request code 1 builds a
		// new scanner with the same result handling.
		ManagePermissions.doWeHaveCameraPermissions(this, true);
		initScanner();
	}
	
	private void initViews() {
		surfaceView = findViewById(R.id.barcode_surfaceView);
		barcodeEdit = findViewById(R.id.barcode_edit);
		bindButton = findViewById(R.id.barcode_bind);
		bindButton.setOnClickListener(this);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.barcode_bind: {
				// Empty input shows a toast and sends nothing; any other text is sent as given,
				// without trimming.
				String obdId = barcodeEdit.getText().toString();
				if (obdId == null || obdId.equals("")) {
					Toast.makeText(this, "设备号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					this.bindObd(obdId);
				}
			}
			break;
		
		case R.id.btn_back:
			// Only an area code of 1003 leaves the account signed in; every other code goes
			// through logout, which ends the process.
			if(UserModel.getInstance().getAreaCode() == 1003){
				finish();
			}else {
				logout();
			}
			break;
		
		default:
			break;
		}
		
	}
	
	private void initScanner() {
		loadBoundCar();
		
		scanner = new BarcodeScanner(surfaceView, this);
		scanner.setResultCallback(new BarcodeScanner.ResultCallback() {
			@Override
			public void onResult(String result) {
				// Text containing '?' keeps only the part between the first '?' and the next one
				// or the end, so "x?ABC123" puts "ABC123" in the edit box; text without '?' is
				// used unchanged.
				if (result.contains("?")) {
					String[] parts = result.split("[?]");
					result = parts[1];
				}
				barcodeEdit.setText(result);
			}
		});
	}
	
	private void loadBoundCar() {
		GetBindeCarRequestModel mRequestModel = new GetBindeCarRequestModel();
		mRequestModel.setAppid(UserModel.getInstance().getmAppId());
		
		final MyBoundCarRequest request = new MyBoundCarRequest(mRequestModel);
		// This progress dialog is cancelable, and cancelling it cancels the lookup request.
		final ProgressHUD hud = ProgressHUD.show(this, "加载...", true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						request.cancel();
							
						}
					});
		request.setSigned(true);
		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest responseRequest)
					throws JSONException {
				// The dialog is dismissed before any checks, so it closes on every outcome,
				// including a JSONException from the response.
				hud.dismiss();
				
				if (GeneralUtils.isRequestSuccessful(responseRequest)) {
					if (!responseRequest.getResponseJson().getBoolean("success")) {
						showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), responseRequest.getErrorDescription());
					} else {
						String plateNumber = responseRequest.getResponseJson().getString("carNo");
						String vCode = responseRequest.getResponseJson().getString("vCode");
						// carBound becomes true only when both "carNo" and "vCode" are non-blank;
						// a failed or unsuccessful lookup leaves it false.
						if (!GeneralUtils.isBlank(vCode) && !GeneralUtils.isBlank(plateNumber)) {
							carBound = true;
						}
					}
				} 
			}
		});
		
		// This request is sent with the application context, while the bind and logout requests
		// use the activity.
		request.send(getApplicationContext());
		
	}
	
	public void bindObd(String obdId) {
		// This progress dialog has no cancel listener, so the bind request cannot be cancelled
		// from it; it closes only when the response arrives.
		final ProgressHUD hud = ProgressHUD.show(this, "", true, false, null);
		
		BindOBDRequestModel mRequestModel = new BindOBDRequestModel();
		mRequestModel.setAppId(UserModel.getInstance().getmAppId());
		mRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		mRequestModel.setObdId(obdId);
		
		BindObdRequest request = new BindObdRequest(mRequestModel);
		request.setSigned(true);
		request.setListener(new BaseRequest.Callback() {
			
			@Override
			public void onResult(BaseRequest responseRequest) {
				hud.dismiss();
				
				if (GeneralUtils.isRequestSuccessful(responseRequest)) {
					try {
						if (!responseRequest.getResponseJson().getBoolean("success")) {
							showErrorDialog(
									SDApplication.getInstance().getString(R.string.error_text), responseRequest.getErrorDescription());
						} else {
							// The id stored is the one returned in the response, not the text
							// typed into the box.
							String mOBDid = responseRequest.getResponseJson().getString("obdId");
							MainActivity mainActivity = MainActivity.getInstance();
							mainActivity.setObdId(mOBDid);
							UserModel model = UserModel.getInstance();
							model.setmOBDid(mOBDid);
							// The id goes to both MainActivity's instance and the UserModel
							// singleton before the screen moves on.
							model.save();
							if (!carBound) {
								Intent intent = new Intent(BarcodeScanActivity.this, BindCarActivity.class);
								startActivity(intent);
							}
							// The screen finishes whether or not BindCarActivity was started, so
							// back from that screen does not return here.
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorDialog(
							SDApplication.getInstance().getString(R.string.error_text), responseRequest.getErrorDescription());
				}
			}
		});
		
		request.send(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// Only the first grant result is checked, and a denial closes the screen.
			boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (granted) {
				scanner = new BarcodeScanner(surfaceView, this);
				scanner.setResultCallback(new BarcodeScanner.ResultCallback() {
					@Override
					public void onResult(String result) {
						if (result.contains("?")) {
							String[] parts = result.split("[?]");
							result = parts[1];
						}
						barcodeEdit.setText(result);
					}
				});
			} else {
				finish();
			}
		}
	}
	
	/**
	 * Logs the account out on the server and, once a response arrives, clears local credentials
	 * and ends the process.
	 */
	private void logout() {
		LogoutRequestModel mRequestModel = new LogoutRequestModel();
		mRequestModel.setAppId(UserModel.getInstance().getmAppId());

		final LogoutRequest logoutRequest = new LogoutRequest(mRequestModel);
		logoutRequest.setSigned(true);
		logoutRequest.setListener(new BaseRequest.Callback() {

			@Override
			public void onResult(BaseRequest responseRequest) {
				// On a transport failure only the error dialog is shown and the user stays on this
				// screen.
				if (GeneralUtils.isRequestSuccessful(responseRequest)) {
					try {
						if (!responseRequest.getResponseJson().getBoolean("success")) {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), responseRequest.getErrorDescription());
						}
						// These steps run even when "success" is false, right after that error
						// dialog is queued. The app id is set to -1, the key and token are
						// emptied, Login is started and System.exit(0) ends the process.
						UserModel.getInstance().setmAppId(-1);
						UserModel.getInstance().setSecretKey("");
						UserModel.getInstance().setmDeviceToken("");
						UserModel.getInstance().logout();
						Intent intent = new Intent(BarcodeScanActivity.this, Login.class);
						startActivity(intent);

						System.exit(0);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), responseRequest.getErrorDescription());

				}
			}
		});

		logoutRequest.send(BarcodeScanActivity.this);
	}
	
	@Override
	public void onBackPressed() {
		// Same rule as the back button: area code 1003 only finishes, any other code logs out.
		if(UserModel.getInstance().getAreaCode() == 1003){
			finish();
		}else {
			logout();
		}
	}
}
