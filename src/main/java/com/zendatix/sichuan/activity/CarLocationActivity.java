/*
 * Shows where the user's car is: on creation and on each refresh tap it sends a signed request for
 * the car's GPS position, converts the returned coordinates to the Baidu map's coordinate system,
 * places a single marker there and centers the map on it. The converted point is also handed to a
 * GeoCoder, whose asynchronous reverse-geocode callback fills the address text. The map and
 * geocoder are shared fields, so the views and the geocoder must exist before the first request is
 * sent, and both are released in onDestroy.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.OnlyCarLocationRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.OnlyCarLocationRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

/**
 * 车辆位置页面
 *
 * 请求车辆的GPS坐标，转换为百度坐标后在地图上标记，并通过反编码得到对应的地址
 */
public class CarLocationActivity extends BaseActivity implements
        View.OnClickListener, OnGetGeoCoderResultListener {

    private final String TAG = "CarLocationActivity";

    private MapView mapView;
    private BaiduMap baiduMap;
    private GeoCoder geoCoder = null;
    private Marker marker;
    private TextView addressView;
    private ImageButton backButton;
    private ImageView refreshView;
    /**
     * Raw GPS coordinates from the latest successful response; only their converted form reaches
     * the map and the geocoder.
     */
    private double longitude;
    private double latitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_location);
        // initViews must run first: initGeoCoder sends the location request straight away, and its
        // callback needs baiduMap and addressView to be in place.
        initViews();
        initGeoCoder();
    }

    @Override
    protected void onPause() {
        // The Baidu MapView has to be told about the activity's lifecycle, so pause, resume and
        // destroy are forwarded to it here and in the two methods below.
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
        // Releases the geocoder created in initGeoCoder once the map is destroyed.
        geoCoder.destroy();
        super.onDestroy();
    }

    private void initViews() {
        addressView = findViewById(R.id.efence_address);
        mapView = findViewById(R.id.efence_mapView);
        baiduMap = mapView.getMap();
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        refreshView = findViewById(R.id.image_refresh);
        refreshView.setOnClickListener(this);
    }

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        // The listener is attached before loadCarLocation, so the reverse-geocode result of the
        // very first request already reaches onGetReverseGeoCodeResult.
        geoCoder.setOnGetGeoCodeResultListener(this);
        loadCarLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.image_refresh:
                loadCarLocation();
                break;
        }
    }

    /**
     * This screen only requests reverse geocoding, so forward geocode results are ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // On a null result or any error code the address text is left unchanged, so it keeps the
        // previous address or the layout's initial text.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        addressView.setText(reverseGeoCodeResult.getAddress());
    }

    void showMarker(LatLng latlng) {
        // Removing the previous marker keeps one marker on the map across refreshes; on the first
        // call marker is still null.
        if (marker != null) marker.remove();
        BitmapDescriptor markerIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.my_location);

        MarkerOptions markerOptions = new MarkerOptions().position(latlng).icon(markerIcon);
        markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
        marker = (Marker) baiduMap.addOverlay(markerOptions);

        MapStatus.Builder builder = new MapStatus.Builder();
        // The zoom of 16 is applied together with the new target, so each refresh both recenters
        // the map and resets the zoom, with an animation rather than a jump.
        builder.target(latlng).zoom(16.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public void loadCarLocation() {
        OnlyCarLocationRequestModel model = new OnlyCarLocationRequestModel();
        // The request carries only the user's app id and is signed; the response is read for
        // success, gpsLongitude and gpsLatitude.
        model.setAppId(UserModel.getInstance().getmAppId());
        final OnlyCarLocationRequest request = new OnlyCarLocationRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest baseRequest) {

                if (GeneralUtils.isRequestSuccessful(baseRequest)) {
                    try {
                        // A false success flag inside an otherwise successful response shows the
                        // server's error description. Reading missing or malformed keys throws,
                        // and the catch below handles it, leaving the map and the address
                        // untouched.
                        if (baseRequest.getResponseJson().getBoolean("success") == false) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
                        } else {
                            longitude=baseRequest.getResponseJson().getDouble("gpsLongitude");
                            latitude=baseRequest.getResponseJson().getDouble("gpsLatitude");
                            // 将GPS设备采集的原始GPS坐标转换成百度坐标
                            CoordinateConverter converter  = new CoordinateConverter();
                            converter.from(CoordinateConverter.CoordType.GPS);
                            // 待转换坐标
                            converter.coord(new LatLng(latitude,longitude));
                            // LatLng takes latitude first, so the order is reversed from the order
                            // the values were read in; convert() returns the point in Baidu
                            // coordinates, which is used for both the geocoding and the marker.
                            LatLng desLatLng = converter.convert();

                            // Reverse geocoding runs asynchronously: the marker is placed right
                            // away, and the address follows when onGetReverseGeoCodeResult fires.
                            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
                            showMarker(desLatLng);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Failures are split by error code. For 701, one of the two dialog listeners
                    // opens BarcodeScanActivity and the other does nothing. For 702 and 703, both
                    // listeners do nothing. Every other code shows the plain error dialog.
                    switch (baseRequest.getErrorCode()) {
                        case 701:
                            showConfirmDialog("", baseRequest.getErrorDescription(), "去绑定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent intent = new Intent(CarLocationActivity.this, BarcodeScanActivity.class);
                                    startActivity(intent);
                                }
                            });
                            break;
                        case 702:
                        case 703:
                            showConfirmDialog("", baseRequest.getErrorDescription(), "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                }
                            });
                            break;
                        default:
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
                            break;
                    }

                }
            }
        });
        request.send(CarLocationActivity.this);
    }

}
