/*
 * Lists the user's saved cars and lets the user open or delete one. onCreateView builds the list
 * with an empty adapter and requests the car list; the response is parsed with Gson and replaces
 * both the list and its adapter. Tapping a car fetches its details, stores them and the car id in
 * the AppState singleton, and opens WeizhangShowActivity. Long-pressing a car asks for
 * confirmation, deletes it and reloads the list. Two flags defer reloads: pendingRefresh, which is
 * public and static, and pendingReload, which is set when a load fails.
 */
package com.zendatix.sichuan.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.activity.WeizhangAddCarActivity;
import com.zendatix.sichuan.activity.WeizhangShowActivity;
import com.zendatix.sichuan.adapter.CarListAdapter;
import com.zendatix.sichuan.application.AppState;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.CarAllbean;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.ThirdCarDeleteRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdCarDetailRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdCarListRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdGetNoWeizhangtRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.CarDeleteRequest;
import com.zendatix.sichuan.request.CarDetailRequest;
import com.zendatix.sichuan.request.CarListRequest;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CarListFragment extends BaseFragment implements View.OnClickListener{
    private ListView carListView;
    private Button addButton;
    /**
     * Static, so it is shared by every instance and can be set without a reference to the
     * fragment. Whichever of onResume or an unhide sees it first reloads once and clears it.
     */
    public static boolean pendingRefresh;
    ImageButton backButton;
    List<CarAllbean.CarListBean> carList = new ArrayList<CarAllbean.CarListBean>();
    CarListAdapter carAdapter;
    CarAllbean carInfo;
    private View emptyView;
    /**
     * Set when loadCarList fails. Only onHiddenChanged reads it, so a failed load is retried the
     * next time the fragment is unhidden, not on resume.
     */
    private boolean pendingReload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ad_carlist, container, false);
        // 初始化
        initViews(view);

        // Runs each time the view is created; until the response arrives, the adapter shows the
        // empty initial list.
        loadCarList();
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The request is asynchronous, so the flag is cleared long before any response arrives; if
        // that load fails, pendingReload tracks the retry.
        if(pendingRefresh) {
            loadCarList();
            pendingRefresh = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pendingRefresh) {
            loadCarList();
            pendingRefresh = false;
        }

        if(!isHidden() && pendingReload) {
            pendingReload = false;
            loadCarList();
        }
    }

    // 初始化控件
    void initViews(View view) {
        emptyView = view.findViewById(R.id.breakrule_nocar);
        backButton = view.findViewById(R.id.imgbtn_left);
        backButton.setOnClickListener(this);
        addButton = view.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        carListView = view.findViewById(R.id.lv_bluetooth_list);
        // Bound to the initial empty list. loadCarList later puts in a new adapter over the parsed
        // list instead of updating this one.
        carAdapter = new CarListAdapter(getActivity(), carList);
        carListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        carListView.setDividerHeight(2);
        carListView.setAdapter(carAdapter);
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // carList is replaced together with the adapter in loadCarList, so position
                // indexes the list being shown.
                loadCarDetail( carList.get(position).getCarId() );
            }
        });
        carListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Read now: the list may reload while the dialog is open.
                final int carId = carList.get(position).getCarId();
                AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                builder.setMessage( "是否删除此车辆信息？" );

                //添加AlertDialog.Builder对象的setPositiveButton()方法
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCar(carId);
                    }
                });
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });
    }

    public void onClick(View v){
        switch (v.getId()) {

            case R.id.imgbtn_left:
                // Hands the back button to the host activity's back handling.
                getActivity().onBackPressed();
                break;
            case R.id.btn_add:
                Intent intent = new Intent(SDApplication.getInstance(), WeizhangAddCarActivity.class);
                intent.putExtra("type_into", 10);
                startActivity(intent);
                break;

        }
    }

    /**
     * The progress HUD can be cancelled, and cancelling it cancels the request. The callback
     * dismisses the HUD first, so every outcome removes it. A false success flag or a failed
     * transport ends with no dialog.
     */
    private void loadCarDetail(final int carId) {

        ThirdCarDetailRequestModel requestModel = new ThirdCarDetailRequestModel();
        requestModel.appId =  UserModel.getInstance().getmAppId();
        requestModel.carId = carId;

        final CarDetailRequest request = new CarDetailRequest(requestModel);

        final ProgressHUD hud = ProgressHUD.show(getActivity(), "", true, true,
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                });

        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            // Every field is read from the top level of the response with getString, which throws
            // JSONException on a missing key. In that case onResult leaves before AppState is
            // changed or the screen opens.
            public void onResult(BaseRequest request) throws JSONException {
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(request)) {
                    if(request.getResponseJson().getBoolean("success") == false) {
                       return;
                    }

                    ThirdGetNoWeizhangtRequestModel weizhangModel = new ThirdGetNoWeizhangtRequestModel();
                    weizhangModel.carno = request.getResponseJson().getString("carNo");
                    weizhangModel.cartype = request.getResponseJson().getString("carType");
                    weizhangModel.listBean.setName(request.getResponseJson().getString("cityName"));
                    weizhangModel.listBean.setApikey(request.getResponseJson().getString("cityCode"));
                    weizhangModel.ecode = request.getResponseJson().getString("eCode");
                    weizhangModel.vcode = request.getResponseJson().getString("vCode");
                    weizhangModel.owner = request.getResponseJson().getString("owner");
                    weizhangModel.idnum = request.getResponseJson().getString("idNum");
                    weizhangModel.regcertcode = request.getResponseJson().getString("regcertCode");
                    weizhangModel.uname = request.getResponseJson().getString("uName");
                    weizhangModel.pwd = request.getResponseJson().getString("pwd");

                    // Passes the car to the next screen through the AppState singleton rather than
                    // intent extras, so both assignments must happen before startActivity.
                    AppState.getInstance().weizhangModel = weizhangModel;
                    AppState.getInstance().carId = carId;

                    Intent intent = new Intent(getActivity(), WeizhangShowActivity.class);
                    startActivity(intent);
                }
            }
        });
        request.send(getActivity());
    }

    /**
     * Shows and cancels the HUD the same way loadCarDetail does. On success the whole list is
     * fetched again instead of the row being removed locally, so the screen matches the server. A
     * false success flag shows a dialog whose message is the fixed prefix followed by the error
     * description.
     */
    private void deleteCar(final int carId) {

        ThirdCarDeleteRequestModel requestModel = new ThirdCarDeleteRequestModel();
        requestModel.appId =  UserModel.getInstance().getmAppId();
        requestModel.carId = carId;

        final CarDeleteRequest request = new CarDeleteRequest(requestModel);

        final ProgressHUD hud = ProgressHUD.show(getActivity(), "", true, true,
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                });

        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            public void onResult(BaseRequest request) throws JSONException {
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(request)) {
                    if(request.getResponseJson().getBoolean("success") == false) {
                        showErrorDialog( SDApplication.getInstance().getString(R.string.error_text), "删除失败，" + request.getErrorDescription());

                        return;
                    }

                    loadCarList();

                }
            }
        });
        request.send(getActivity());
    }

    /**
     * Sends only the app id and shows no progress HUD. A false success flag shows a dialog, sets
     * pendingReload and shows the empty view. A failed transport only sets pendingReload, leaving
     * the current list on screen.
     */
    private void loadCarList() {

        ThirdCarListRequestModel requestModel = new ThirdCarListRequestModel();
        requestModel.appId =  UserModel.getInstance().getmAppId();

        final CarListRequest request = new CarListRequest(requestModel);

        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            public void onResult(BaseRequest request) throws JSONException {
                if (GeneralUtils.isRequestSuccessful(request)) {
                    if(request.getResponseJson().getBoolean("success") == false) {
                        showErrorDialog( SDApplication.getInstance().getString(R.string.error_text), "获取汽车列表失败，" + request.getErrorDescription());

                        pendingReload = true;

                        emptyView.setVisibility(View.VISIBLE);

                        return;
                    }

                    Gson gson = new Gson();
                    // The whole response text is parsed into CarAllbean, and its car list becomes
                    // the field that the item click listeners index into.
                    carInfo = gson.fromJson(request.getResponseText(), CarAllbean.class);

                    carList = carInfo.getCarList();

                    // A new adapter is built over the new list so that the ListView and carList
                    // always refer to the same list object; the divider is set again alongside it.
                    carAdapter = new CarListAdapter(getActivity(), carList);
                    carListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
                    carListView.setDividerHeight(2);
                    carListView.setAdapter(carAdapter);

                    // A null or empty list shows the empty view: zero cars gives size 0 and
                    // VISIBLE, and three cars give GONE.
                    if(carList != null && carList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    pendingReload = true;
                }
            }
        });
        request.send(getActivity());
    }

}
