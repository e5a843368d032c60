/*
 * Shows the list of cities for the car form. It takes the list from AppState.cityList when cached,
 * otherwise fetches it once and caches it there. Tapping a city stores it in
 * AppState.selectedCity, which the add-car screen reads when it restarts. Cities with sub-cities
 * lead on to WeizhangCitySelectTwoActivity, and the others simply close this screen. Both paths
 * finish this activity, so going back from the next screen does not return here.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.adapter.CityListAdapter;
import com.zendatix.sichuan.application.AppState;
import com.zendatix.sichuan.models.Citybean;
import com.zendatix.sichuan.models.requestModels.ThirdGetCitylistRequestModel;
import com.zendatix.sichuan.request2.BaseRequest;
import com.zendatix.sichuan.request2.CityListRequest;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.CryptoUtils;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WeizhangCitySelectActivity extends BaseActivity implements View.OnClickListener {
    ImageButton backButton;

    private ListView cityListView;
    CityListAdapter cityAdapter;

    Citybean cityData;
    /**
     * Starts empty so the adapter built in initViews has a list before any data arrives. Later it
     * is replaced rather than filled, so each replacement needs a new adapter.
     */
    List<Citybean.DataBean.ListBean> cities = new ArrayList<Citybean.DataBean.ListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcar_city);
        initViews();

        // reuse the cached city list, otherwise load it from the server
        if (AppState.getInstance().cityList != null) {
            cityData = AppState.getInstance().cityList;
            cities = cityData.getData().getList();
            cityAdapter = new CityListAdapter(WeizhangCitySelectActivity.this, cities);
            cityListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
            cityListView.setDividerHeight(2);
            cityListView.setAdapter(cityAdapter);
        } else {
            loadCities();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.imgbtn_left);
        backButton.setOnClickListener(this);

        cityListView = findViewById(R.id.lv_bluetooth_list);


        // An adapter over the empty list keeps the ListView valid while loadCities runs; onCreate
        // or the request callback then sets a new one.
        cityAdapter = new CityListAdapter(this, cities);
        cityListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        cityListView.setDividerHeight(2);
        cityListView.setAdapter(cityAdapter);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Citybean.DataBean.ListBean bean = cities.get(position);
                // selectedCity is set in both branches, so the tapped city is already in AppState
                // before the sub-city screen opens.
                if (bean != null && bean.getSubcities().size() > 0) {
                    AppState.getInstance().selectedCity = bean;
                    Intent intent = new Intent(WeizhangCitySelectActivity.this, WeizhangCitySelectTwoActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    AppState.getInstance().selectedCity = bean;
                    finish();
                }
            }
        });
    }


    private void loadCities() {
        final ThirdGetCitylistRequestModel params = new ThirdGetCitylistRequestModel();
        params.appid = "YOUR_APP_ID";

        // The same path string, with appid URL-encoded, is both sent and signed, so the two uses
        // must stay identical.
        String path = "/citylist?appid=" + CryptoUtils.urlEncode(params.appid);
        // the signature covers the API prefix, the path with its query and the shared secret
        final String url = "http://chaweizhang3rdparty.eclicks.cn" + path + "&sign=" + CryptoUtils.md5("/violation2" + path + "YOUR_SIGN_SECRET");

        final CityListRequest request = new CityListRequest(params);
        final ProgressHUD hud = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
            }
        });
        request.setUrl(url);
        request.setCallback(new BaseRequest.RequestCallback() {
            @Override
            public void onFinished(BaseRequest request) {
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(request)) {
                    Gson gson = new Gson();
                    // Parsed with Gson and cached in AppState so later visits skip the request. If
                    // the request fails, the list stays empty and nothing is cached.
                    cityData = gson.fromJson(request.getSuccessBody(), Citybean.class);
                    AppState.getInstance().cityList = cityData;
                    cities = cityData.getData().getList();
                    cityAdapter = new CityListAdapter(WeizhangCitySelectActivity.this, cities);
                    cityListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
                    cityListView.setDividerHeight(2);
                    cityListView.setAdapter(cityAdapter);
                }
            }
        });
        request.send(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
