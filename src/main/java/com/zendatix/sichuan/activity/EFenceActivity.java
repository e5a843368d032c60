/*
 * Shows the vehicle's position on a Baidu map and turns a circular electronic fence around it on
 * or off through signed requests. onCreate calls requestLocation, whose reply fills the Baidu and
 * GPS coordinates, the address, fenceFlag and the current range, then redraws the map and labels
 * the toggle button. fenceFlag drives the toggle: with "0" it shows the range picker, whose ensure
 * button calls openFence with fenceRange; with "1" it calls closeFence. A successful open or close
 * reply updates fenceFlag and redraws from the stored coordinates.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.EFenceCloseRequestModel;
import com.zendatix.sichuan.models.requestModels.EFenceGetLocationRequestModel;
import com.zendatix.sichuan.models.requestModels.EFenceOpenRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.EFenceCloseRequest;
import com.zendatix.sichuan.request.EFenceGetLocationRequest;
import com.zendatix.sichuan.request.EFenceOpenRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

public class EFenceActivity extends BaseActivity implements View.OnClickListener {
	private MapView mapView;

	private TextView addressText;

	private Button openCloseButton;
	private Button cancelButton;
	private Button ensureButton;
	private Button range1500Button;
	private Button range1000Button;
	private Button range500Button;
	private ImageButton backButton;
	private LinearLayout rangeLayout;

	private BaiduMap baiduMap;
	private Marker locationMarker;

	/**
	 * Baidu map coordinates are used for drawing, and the separate GPS pair is only forwarded in
	 * openFence; all four stay 0 until a location reply is parsed.
	 */
	private double longitude;
	private double latitude;
	private double gpsLongitude;
	private double gpsLatitude;

	private String address;
	private final String TAG = "EFenceActivity";
	/**
	 * "0" means the fence is off and "1" means it is on; the initial "2" holds until a location
	 * reply sets it, and until then the toggle only shows a toast.
	 */
	private String fenceFlag = "2";
	/**
	 * Radius text sent by openFence, one of "500", "1000" or "1500"; the range buttons change it,
	 * and "1000" is used if none is tapped.
	 */
	private String fenceRange = "1000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_efence);
		initViews();
		initData();
	}

	/**
	 * The Baidu MapView needs the activity's pause, resume and destroy calls passed on to it; each
	 * is forwarded before the super call.
	 */
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	private void initViews() {
		rangeLayout = findViewById(R.id.r_range);
		openCloseButton = findViewById(R.id.efence_open_close);
		openCloseButton.setOnClickListener(this);

		cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		ensureButton = findViewById(R.id.btn_ensure);
		ensureButton.setOnClickListener(this);

		range1500Button = findViewById(R.id.btn_1500);
		range1500Button.setOnClickListener(this);

		range1000Button = findViewById(R.id.btn_1000);
		range1000Button.setOnClickListener(this);

		range500Button = findViewById(R.id.btn_500);
		range500Button.setOnClickListener(this);

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		addressText = findViewById(R.id.efence_address);

		mapView = findViewById(R.id.efence_mapView);
		baiduMap = mapView.getMap();

	}

	private void initData() {
		requestLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.efence_open_close:
			// Opening only reveals rangeLayout, and nothing is sent until btn_ensure calls
			// openFence; btn_cancel just hides the picker, and the toast branch returns early.
			if (fenceFlag.equals("0")) {
				rangeLayout.setVisibility(View.VISIBLE);
			} else if (fenceFlag.equals("1")) {
				closeFence();
			} else {
				Toast.makeText(EFenceActivity.this, "暂无车辆信息，请稍后再试",
						Toast.LENGTH_SHORT).show();
				return;
			}
			break;

		case R.id.btn_cancel:
			rangeLayout.setVisibility(View.GONE);
			break;

		case R.id.btn_ensure:
			rangeLayout.setVisibility(View.GONE);
			openFence();
			break;

		// Each range button sets fenceRange, colors itself with colorHome and the other two with
		// colorfrontgray, so the highlight matches the value openFence will send.
		case R.id.btn_1500:
			fenceRange = "1500";
			range1500Button.setTextColor(getResources().getColor(
					R.color.colorHome));
			range1000Button.setTextColor(getResources().getColor(
					R.color.colorfrontgray));
			range500Button.setTextColor(getResources().getColor(
					R.color.colorfrontgray));
			break;

		case R.id.btn_1000:
			fenceRange = "1000";
			range1500Button.setTextColor(getResources().getColor(
					R.color.colorfrontgray));
			range1000Button.setTextColor(getResources().getColor(
					R.color.colorHome));
			range500Button.setTextColor(getResources().getColor(
					R.color.colorfrontgray));
			break;

		case R.id.btn_500:
			fenceRange = "500";
			range1500Button.setTextColor(getResources().getColor(
					R.color.colorfrontgray));
			range1000Button.setTextColor(getResources().getColor(
					R.color.colorfrontgray));
			range500Button.setTextColor(getResources().getColor(
					R.color.colorHome));

			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Replaces the single location marker and animates the camera to the point at zoom 16;
	 * drawFenceRange calls it after clearing the map.
	 */
	void showMarker(double baiduLatitude, double baiduLongtitude) {
		if (locationMarker != null) {
			locationMarker.remove();
		}

		LatLng position = new LatLng(baiduLatitude, baiduLongtitude);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.my_location);
		MarkerOptions markerOptions = new MarkerOptions().position(position).icon(
				bitmapDescriptor);
		markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
		locationMarker = (Marker) baiduMap.addOverlay(markerOptions);

		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(position).zoom(16);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
	}

	/**
	 * Fetches the vehicle's current location and fence state with a signed request carrying the
	 * app id and device token from UserModel; the callback is set before send.
	 */
	public void requestLocation() {
		EFenceGetLocationRequestModel requestModel = new EFenceGetLocationRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());

		EFenceGetLocationRequest request = new EFenceGetLocationRequest(
				requestModel);
		request.setSigned(true);

		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) {

				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						if (!request.getResponseJson()
								.getBoolean("success")) {
							showErrorDialog(
									SDApplication.getInstance().getString(
											R.string.error_text),
									request.getErrorDescription());
						} else {

							// Each getDouble or getString throws if its key is missing, which
							// jumps to the catch and leaves the later fields, the drawing and the
							// button label unchanged.
							longitude = request.getResponseJson().getDouble(
									"longitude");
							latitude = request.getResponseJson().getDouble(
									"latitude");
							gpsLongitude = request.getResponseJson().getDouble(
									"gpsLongitude");
							gpsLatitude = request.getResponseJson().getDouble(
									"gpsLatitude");

							address = request.getResponseJson().getString(
									"address");
							fenceFlag = request.getResponseJson().getString(
									"flag");
							String range = request.getResponseJson().getString(
									"range");
							// The server's range is drawn as given: a blank value draws only the
							// marker, and a non-numeric one makes parseInt throw into the catch
							// below before the address is shown.
							drawFenceRange(latitude, longitude, range);
							addressText.setText(address);

							// A flag other than "0" or "1" is still stored, but the button label
							// stays as it was.
							if (fenceFlag.equals("0")) {
								openCloseButton.setText("打开电子围栏");
							} else if (fenceFlag.equals("1")) {
								openCloseButton.setText("关闭电子围栏");
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// When the reply is not successful, the error code selects the dialog: 701
					// offers 去绑定, and the second listener passed starts BarcodeScanActivity; 702
					// and 703 show confirm dialogs whose listeners do nothing; other codes get the
					// generic error dialog.
					switch (request.getErrorCode()) {
					case 701:
						showConfirmDialog("", request.getErrorDescription(),
								"去绑定", "取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												EFenceActivity.this,
												BarcodeScanActivity.class);
										startActivity(intent);
									}
								});
						break;
					case 702:
						showConfirmDialog("", request.getErrorDescription(),
								"确定", "取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						break;
					case 703:
						showConfirmDialog("", request.getErrorDescription(),
								"确定", "取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						break;
					default:
						showErrorDialog(
								SDApplication.getInstance().getString(R.string.error_text),
								request.getErrorDescription());
						break;
					}
				}
			}

		});

		request.send(this);
	}

	public void openFence() {
		// Refuses to send until a location reply has set a nonzero longitude and a non-empty
		// address; before any reply, longitude is 0 and the toast is shown.
		if (longitude == 00 || longitude == 0.0 || address == null
				|| address.equals("")) {
			Toast.makeText(EFenceActivity.this, "暂无车辆位置信息，请稍后再试",
					Toast.LENGTH_SHORT).show();
			return;
		}

		EFenceOpenRequestModel requestModel = new EFenceOpenRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		requestModel.setAddress(address);
		// Coordinates are sent as Java's default double text, so 45.75 becomes "45.75".
		requestModel.setLatitude(latitude + "");
		requestModel.setLongitude(longitude + "");
		requestModel.setGpsLatitude(gpsLatitude + "");
		requestModel.setGpsLongitude(gpsLongitude + "");
		requestModel.setRange(fenceRange);

		EFenceOpenRequest request = new EFenceOpenRequest(requestModel);
		request.setSigned(true);

		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) {

				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						if (!request.getResponseJson()
								.getBoolean("success")) {
							showErrorDialog(
									SDApplication.getInstance().getString(
											R.string.error_text),
									request.getErrorDescription());
						} else {
							// On success the local state switches to on without asking the server
							// again, and the circle is drawn from the stored coordinates with the
							// range just sent.
							fenceFlag = "1";
							drawFenceRange(latitude, longitude, fenceRange);
							openCloseButton.setText("关闭电子围栏");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorDialog(
							SDApplication.getInstance().getString(R.string.error_text),
							request.getErrorDescription());
				}
			}
		});

		request.send(this);
	}

	public void closeFence() {
		EFenceCloseRequestModel requestModel = new EFenceCloseRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		EFenceCloseRequest request = new EFenceCloseRequest(requestModel);
		request.setSigned(true);

		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) {

				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						if (!request.getResponseJson()
								.getBoolean("success")) {
							showErrorDialog(
									SDApplication.getInstance().getString(
											R.string.error_text),
									request.getErrorDescription());
						} else {

							// An empty range makes drawFenceRange remove the circle and redraw
							// only the marker.
							fenceFlag = "0";
							drawFenceRange(latitude, longitude, "");
							openCloseButton.setText("打开电子围栏");

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorDialog(
							SDApplication.getInstance().getString(R.string.error_text),
							request.getErrorDescription());
				}
			}
		});

		request.send(this);
	}

	/**
	 * Clears every overlay on the map, draws the fence circle when range is not blank, and always
	 * re-adds the marker through showMarker.
	 */
	private void drawFenceRange(double baiduLatitude, double baiduLongtitude,
			String range) {
		baiduMap.clear();

		if (!GeneralUtils.isBlank(range)) {
			// The radius uses integer division: "1500" gives 900, "1000" gives 600 and "500" gives
			// 300; the stroke is 5 wide and both colors carry alpha 0xAA.
			LatLng position = new LatLng(baiduLatitude, baiduLongtitude);
			// circle drawn at 60% of the chosen range
			CircleOptions circleOptions = new CircleOptions().center(position)
					.radius((Integer.parseInt(range) * 6) / 10)
					.stroke(new Stroke(5, 0xAA09D8A2)).fillColor(0xAA4F4F4F);
			baiduMap.addOverlay(circleOptions);
		}
		showMarker(baiduLatitude, baiduLongtitude);
	}
}
