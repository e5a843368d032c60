/*
 * Lists the user's saved cars, fetched from the server each time the screen comes into view.
 * Tapping a car fetches its details, stores them and the car id in the shared AppState, and opens
 * WeizhangShowActivity, which reads that state. A long press asks for confirmation, deletes the
 * car, then reloads the list. The three requests follow the same pattern: a signed request, a
 * cancellable progress HUD whose cancel cancels the request, and a callback that dismisses the HUD
 * and then checks the request status and the JSON "success" flag.
 */
package com.zendatix.sichuan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.adapter.CarListAdapter;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.application.AppState;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.CarDeleteRequest;
import com.zendatix.sichuan.request.CarDetailRequest;
import com.zendatix.sichuan.request.CarListRequest;
import com.zendatix.sichuan.models.CarAllbean;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.ThirdCarDeleteRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdCarDetailRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdCarListRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdGetNoWeizhangtRequestModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WeizhangListActivity extends BaseActivity implements View.OnClickListener {
    private ListView carListView;
    private Button addButton;
    ImageButton backButton;
    /**
     * Starts empty so the adapter built in initViews has a list before the first response.
     * loadCarList later replaces it with a new list object, and the click handlers read this field
     * when they fire, so positions index the list the current adapter shows.
     */
    List<CarAllbean.CarListBean> carList = new ArrayList<>();
    /**
     * Last parsed list response; only its car list is used here.
     */
    CarAllbean carInfo;
    CarListAdapter carAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_carlist);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the list whenever the activity returns
        // to view, for example after coming back from the add-car screen.
        loadCarList();
    }
    private void loadCarList(){
        ThirdCarListRequestModel carListRequestModel = new ThirdCarListRequestModel();
        carListRequestModel.appId = UserModel.getInstance().getmAppId();
        final CarListRequest request = new CarListRequest(carListRequestModel);
        // Cancelling the HUD by back press or outside touch cancels the request.
        final ProgressHUD hud = ProgressHUD.show(this, "加载...", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                });
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult( BaseRequest request) throws JSONException {
                // Dismissed first, so the HUD closes on every path through this callback,
                // including the silent ones.
                hud.dismiss();
                    // If the request itself did not succeed, nothing is shown and the list keeps
                    // its previous contents.
                    if(GeneralUtils.isRequestSuccessful(request)) {
                        Boolean resultBool = request.getResponseJson().getBoolean("success");
                        if (!resultBool) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),"获取汽车列表失败，" + request.getErrorDescription());
                        } else {
                            Gson gson = new Gson();
                            // The whole response text is parsed with Gson, not the JSON object
                            // used for the success check.
                            carInfo = gson.fromJson(request.getResponseText(),CarAllbean.class);
                            carList = carInfo.getCarList();
                            // A new adapter is needed because carList now refers to a new list,
                            // and the old adapter still holds the old one.
                            carAdapter = new CarListAdapter(WeizhangListActivity.this,carList);
                            carListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
                            carListView.setDividerHeight(2);
                            carListView.setAdapter(carAdapter);
                        }
                    }



            }
        });
        request.send(getApplicationContext());
    }


    private void initViews() {
        backButton = findViewById(R.id.imgbtn_left);
        backButton.setOnClickListener(this);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        // The adapter is attached with the empty list so the ListView is ready before any response
        // arrives.
        carListView = findViewById(R.id.lv_bluetooth_list);
        carAdapter = new CarListAdapter(this,carList);
        carListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        carListView.setDividerHeight(2);
        carListView.setAdapter(carAdapter);
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes carList, which is the list the current adapter displays.
                loadCarDetail(carList.get(position).getCarId());
            }
        });


        carListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(WeizhangListActivity.this);
                alertDialog.setMessage("是否删除此车辆信息？");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCar(carList.get(position).getCarId());
                    }});
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});
                alertDialog.show();
                // Returning true consumes the long press, so onItemClick does not also open the
                // car's details.
                return true;
            }
        });
    }


    /**
     * carId is final because the callback stores it in AppState once the details arrive.
     */
    private void loadCarDetail(final int carId){
        ThirdCarDetailRequestModel carDetailRequestModel = new ThirdCarDetailRequestModel();
        carDetailRequestModel.appId = UserModel.getInstance().getmAppId();
        carDetailRequestModel.carId = carId;
        final CarDetailRequest request = new CarDetailRequest(carDetailRequestModel);
        final ProgressHUD hud = ProgressHUD.show(this, "加载...", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                });
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult( BaseRequest request) throws JSONException {
                hud.dismiss();
                if(GeneralUtils.isRequestSuccessful(request)) {
                    Boolean resultBool = request.getResponseJson().getBoolean("success");
                    if (!resultBool) {
                        // When the server reports failure, the callback returns without a message
                        // and the user stays on the list.
                        return;
                    } else {
                        ThirdGetNoWeizhangtRequestModel weizhangModel = new ThirdGetNoWeizhangtRequestModel();
                        // getString throws JSONException if a key is absent; onResult declares it,
                        // so one missing field stops the copy and no screen opens.
                        weizhangModel.carno = request.getResponseJson().getString("carNo");
                        weizhangModel.cartype = request.getResponseJson().getString("carType");
                        // The city name and city code go into the nested listBean, as its name and
                        // apikey.
                        weizhangModel.listBean.setName(request.getResponseJson().getString("cityName"));
                        weizhangModel.listBean.setApikey(request.getResponseJson().getString("cityCode"));
                        weizhangModel.ecode = request.getResponseJson().getString("eCode");
                        weizhangModel.vcode = request.getResponseJson().getString("vCode");
                        weizhangModel.owner = request.getResponseJson().getString("owner");
                        weizhangModel.idnum = request.getResponseJson().getString("idNum");
                        weizhangModel.regcertcode = request.getResponseJson().getString("regcertCode");
                        weizhangModel.uname = request.getResponseJson().getString("uName");
                        weizhangModel.pwd = request.getResponseJson().getString("pwd");
                        // Both values must be set before startActivity, because
                        // WeizhangShowActivity reads them on creation and finishes at once if
                        // weizhangModel is null.
                        AppState.getInstance().weizhangModel = weizhangModel;
                        AppState.getInstance().carId = carId;
                        Intent intent = new Intent(WeizhangListActivity.this, WeizhangShowActivity.class);
                        startActivity(intent);
                    }
                }



            }
        });
        request.send(getApplicationContext());
    }

    /**
     * After a successful delete, the whole list is fetched again rather than the item being
     * removed locally.
     */
    private void deleteCar(int carId){
        ThirdCarDeleteRequestModel carDeleteRequestModel = new ThirdCarDeleteRequestModel();
        carDeleteRequestModel.appId = UserModel.getInstance().getmAppId();
        carDeleteRequestModel.carId = carId;
        final CarDeleteRequest request = new CarDeleteRequest(carDeleteRequestModel);
        final ProgressHUD hud = ProgressHUD.show(this, "加载中...", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                });
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult( BaseRequest request) throws JSONException {
                hud.dismiss();
                if(GeneralUtils.isRequestSuccessful(request)) {
                    Boolean resultBool = request.getResponseJson().getBoolean("success");
                    if (!resultBool) {
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),"删除失败，" + request.getErrorDescription());
                        return;
                    }else{
                        loadCarList();
                    }
                }



            }
        });
        request.send(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.btn_add:
                Intent intent = new Intent(SDApplication.getInstance(), WeizhangAddCarActivity.class);
                // This screen passes type_into 10; the edit link in WeizhangShowActivity passes
                // 20.
                intent.putExtra("type_into",10);
                startActivity(intent);
                break;

        }
    }
}
