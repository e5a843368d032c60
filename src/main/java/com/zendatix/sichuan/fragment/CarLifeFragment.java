/*
 * Shows a car-life screen whose three tappable rows either swap MainActivity to a car list
 * fragment or start the car location or e-fence activity, all through one click handler. Creating
 * the view also starts a Baidu location client that polls every ten minutes. Each network-based
 * fix hands its city to loadWeather, which sends a signed CarLifeRequest carrying the user's app
 * id and device token, then writes the returned date, weather and temperature into three text
 * views. The client lives in a field shared by initLocation and onDestroy, which stops it.
 */
package com.zendatix.sichuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zendatix.sichuan.R;
import com.zendatix.sichuan.activity.CarLocationActivity;
import com.zendatix.sichuan.activity.EFenceActivity;
import com.zendatix.sichuan.activity.MainActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.CarLifeRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.CarLifeRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

public class CarLifeFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout breakRulesLayout, carLocationLayout, eFenceLayout;
    private TextView temperatureText, weatherText, timeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.fragment_car_life, container, false);

        // Views are bound before location starts, so the text views a later weather reply writes
        // to already exist.
        initViews(contentView);
        initLocation();
        return contentView;
    }

    // ---------------------------------------- life cycle ---------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        Logger.logMessage(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is still null if no view was ever created, since only onCreateView builds it.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    // ----------------------------------------------- init -------------------------------------------------------

    void initViews(View contentView) {
        temperatureText = contentView.findViewById(R.id.carlife_temperature);
        weatherText = contentView.findViewById(R.id.carlife_weather);
        timeText = contentView.findViewById(R.id.carlife_time);
        breakRulesLayout = contentView.findViewById(R.id.l_break_rules);
        carLocationLayout = contentView.findViewById(R.id.l_car_location);
        eFenceLayout = contentView.findViewById(R.id.l_efence);
        // All three rows share this fragment as listener, and onClick tells them apart by view id.
        breakRulesLayout.setOnClickListener(this);
        carLocationLayout.setOnClickListener(this);
        eFenceLayout.setOnClickListener(this);
    }

    private final String TAG = "CarLifeFrangment";

    public LocationClient locationClient = null;

    /**
     * One listener per fragment instance; initLocation registers it again on every new client it
     * builds.
     */
    public BDLocationListener locationListener = new LocationReceiver();
    private LocationClientOption locationOption;

    void initLocation() {
        // A recreated view replaces the client of the earlier one, which must stop polling first.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity());
        locationClient.registerLocationListener(locationListener);
        // Options are applied before start so the very first request already uses them, and
        // configureLocationOption needs the client assigned first.
        configureLocationOption();
        locationClient.start();
    }

    class LocationReceiver implements BDLocationListener {

        /*
         * 以下只列举部分获取经纬度相关（常用）的结果信息 更多结果信息获取说明，请参照类参考中BDLocation类中的说明
         */

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            int locType = location.getLocType();
            // Only network fixes load weather; other success types are ignored, three failure
            // cases are logged, and any other code is dropped without a trace.
            if (locType == BDLocation.TypeNetWorkLocation) {
                loadWeather(location.getCity());
            } else if (locType == 167) {
                Log.w(TAG, "百度服务端问题导致网络定位失败");
            } else if (locType == 63) {
                Log.w(TAG, "网络不通导致定位失败，请检查网络是否通畅");
            } else if (locType == BDLocation.TypeCriteriaException) {
                Log.w(TAG, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
        }
    }

    // ------------------------------------- click listener -----------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.l_break_rules: {
                CarListFragment fragment = new CarListFragment();
                // Goes through the MainActivity singleton to replace the shown fragment instead of
                // starting a new activity.
                MainActivity.getInstance().switchFragment(fragment, true, true);
                break;
            }
            case R.id.l_car_location: {
                startActivity(new Intent(getActivity(), CarLocationActivity.class));
                break;
            }
            case R.id.l_efence: {
                startActivity(new Intent(getActivity(), EFenceActivity.class));
                break;
            }
            default:
                break;
        }
    }

    // ------------------------------------- requests ----------------------------------------------------------------

    public void loadWeather(String city) {
        CarLifeRequestModel requestModel = new CarLifeRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        requestModel.setCityName(city);
        CarLifeRequest request = new CarLifeRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {

            @Override
            public void onResult(BaseRequest request) {
                // Two failure paths end in the same error dialog: the request itself failing, and
                // a reply that arrives but has success set to false.
                if (GeneralUtils.isRequestSuccessful(request)) {
                    try {
                        if (!request.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                                    request.getErrorDescription());
                        } else {
                            // All three keys are read before any view is set, so if one is missing
                            // the JSON exception skips every update and the screen keeps its old
                            // values.
                            String date = request.getResponseJson().getString("date");
                            String weather = request.getResponseJson().getString("weather");
                            String temperature = request.getResponseJson().getString("temperature");

                            temperatureText.setText(temperature);
                            weatherText.setText(weather);
                            timeText.setText(date);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                            request.getErrorDescription());
                }
            }
        });
        // Sending is asynchronous; the views change only later, inside onResult.
        request.send(getActivity());
    }

    // ---------------------------------- other -----------------------------------------------------


    private void configureLocationOption() {
        // A fresh option object is built on each call, so one client's settings never carry over
        // to the next.
        locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationMode.Battery_Saving);// 设置定位模式
        locationOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // 10 × 60 × 1000 = 600000 ms, so with the client running a fix, and so a weather request
        // when it is network-based, comes about every ten minutes.
        locationOption.setScanSpan(10 * 60 * 1000);// 设置发起定位请求的间隔时间为10分钟
        locationOption.SetIgnoreCacheException(true);
        // The address is needed because the city name passed to loadWeather comes from it.
        locationOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        locationClient.setLocOption(locationOption);
    }
}
