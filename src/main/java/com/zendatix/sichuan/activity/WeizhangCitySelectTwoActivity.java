/*
 * onCreate reads the parent city from AppState, then binds its subcities to the list. A tap writes
 * the chosen subcity back into AppState and closes the screen.
 */
package com.zendatix.sichuan.activity;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of the city picker: lists the subcities of the city WeizhangCitySelectActivity put
 * in AppState.selectedCity, and replaces it there with the subcity the user taps.
 */
public class WeizhangCitySelectTwoActivity extends BaseActivity implements View.OnClickListener {
    ImageButton backButton;

    private ListView cityListView;
    CityListAdapter cityAdapter;

    List<Citybean.DataBean.ListBean> subcities = new ArrayList<Citybean.DataBean.ListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcar_city);

        Citybean.DataBean.ListBean parent = AppState.getInstance().selectedCity;
        // With no parent or no subcities there is nothing to list, so it returns before initViews
        // and binds no views.
        if (parent == null || parent.getSubcities() == null) {
            finish();
            return;
        }
        // Replaces the empty default list, which is only used if the list is read before this
        // point.
        subcities = parent.getSubcities();
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.imgbtn_left);
        backButton.setOnClickListener(this);

        cityListView = findViewById(R.id.lv_bluetooth_list);
        cityAdapter = new CityListAdapter(this, subcities);
        cityListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        // A divider height of 2 is in pixels, so it looks thinner on denser screens.
        cityListView.setDividerHeight(2);
        cityListView.setAdapter(cityAdapter);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes subcities, the same list given to the adapter, so the tapped
                // row maps to that element.
                AppState.getInstance().selectedCity = subcities.get(position);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                // Leaving by the back button keeps the parent city in AppState.selectedCity.
                finish();
                break;
            default:
                break;
        }
    }
}
