/*
 * Collects a car's plate, plate type, city and any city-specific credentials, then adds a new car
 * or edits the stored one through a signed request. onCreate reads the "type_into" extra: 0 closes
 * the screen, and 20 prefills the form from AppState.weizhangModel. Tapping the city row opens
 * WeizhangCitySelectActivity, which leaves its choice in AppState.selectedCity. onRestart takes
 * that value, hides every optional row, and shows only the rows the city's params name, with hints
 * from formatHint. submit checks the visible rows and passes the model to addCar or editCar; on
 * success these store it in AppState, flag CarListFragment for refresh and open
 * WeizhangShowActivity.
 */
package com.zendatix.sichuan.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.adapter.ProvinceListAdapter;
import com.zendatix.sichuan.application.AppState;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.fragment.CarListFragment;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.CarAddRequest;
import com.zendatix.sichuan.request.CarEditRequest;
import com.zendatix.sichuan.models.Citybean;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.ThirdCarAddRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdCarEditRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdGetNoWeizhangtRequestModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;
import com.zendatix.sichuan.utilities.ToastUtils;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own click listener: onClick dispatches by view id for the back button, city row,
 * province label, submit button and agreement text, while the two car-type buttons use their own
 * anonymous listeners.
 */
public class WeizhangAddCarActivity extends BaseActivity implements View.OnClickListener {
    ImageButton backButton;
    Button xiaocheButton, dacheButton;

    TextView provinceTextView;
    EditText carNumberEdit;
    RelativeLayout cityRow;

    RelativeLayout ecodeRow;
    EditText ecodeEdit;
    RelativeLayout vcodeRow;
    EditText vcodeEdit;
    RelativeLayout ownerRow;
    EditText ownerEdit;
    RelativeLayout idnumRow;
    EditText idnumEdit;
    RelativeLayout regcertRow;
    EditText regcertEdit;
    RelativeLayout unameRow;
    EditText unameEdit;
    RelativeLayout pwdRow;
    EditText pwdEdit;

    private TextView cityTextView;
    private Button submitButton;
    private CustomListView provinceListView;
    private ProvinceListAdapter provinceAdapter;
    /**
     * Created when the province dialog first opens and refilled each time it opens again; its
     * indexes match the adapter positions that the item click listener reads.
     */
    private List<String> provinceNames = null;
    private Dialog selectDialog;
    private TextView agreementTextView;
    /**
     * City whose apikey and name go into the request. fillForm sets it from the edited model and
     * onRestart from AppState; submit copies it into the model as listBean.
     */
    private Citybean.DataBean.ListBean selectedCity;

    // 20: edit the stored car, otherwise add a new one
    private int entryType = 0;

    // 10: small car (plate type "02"), 20: large car (plate type "01")
    private int carType = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcar);
        initViews();

        // 0 is also the default when the extra is absent, so launching without it closes the
        // screen. Any value other than 0 and 20 leaves an empty form in add mode, because submit
        // only tests for 20.
        entryType = this.getIntent().getIntExtra("type_into", 0);
        if (entryType == 0) {
            finish();
        } else if (entryType == 20) {
            // Edit mode prefills from AppState.weizhangModel, which addCar and editCar set on
            // success; if it is null there is nothing to edit and the screen closes.
            if (AppState.getInstance().weizhangModel == null) {
                finish();
            } else {
                fillForm(AppState.getInstance().weizhangModel);
            }
        }
    }

    /**
     * Binds every view and registers the listeners. It must run before fillForm or selectCarType,
     * because both of them use these fields.
     */
    private void initViews() {
        agreementTextView = findViewById(R.id.m_text_xieyi);
        // The whole label is the click target: onClick opens SpecificationActivity for it, and the
        // HTML only colours the agreement title.
        agreementTextView.setText(Html.fromHtml("已阅读并同意《<font color=\"#037BFF\">用户协议</font>》"));

        agreementTextView.setOnClickListener(this);
        backButton = findViewById(R.id.imgbtn_left);
        backButton.setOnClickListener(this);

        xiaocheButton = findViewById(R.id.xiaoche_bt);
        dacheButton = findViewById(R.id.dache_bt);

        provinceTextView = findViewById(R.id.chenumber_sheng_tv);
        carNumberEdit = findViewById(R.id.chenumber_et);

        cityRow = findViewById(R.id.city_rl);
        cityTextView = findViewById(R.id.city_tv);
        submitButton = findViewById(R.id.btn_submit);

        ecodeRow = findViewById(R.id.ecode_rl);
        ecodeEdit = findViewById(R.id.ecode_et);
        vcodeRow = findViewById(R.id.vcode_rl);
        vcodeEdit = findViewById(R.id.vcode_et);
        ownerRow = findViewById(R.id.owner_rl);
        ownerEdit = findViewById(R.id.owner_et);
        idnumRow = findViewById(R.id.idnum_rl);
        idnumEdit = findViewById(R.id.idnum_et);
        regcertRow = findViewById(R.id.regcertcode_rl);
        regcertEdit = findViewById(R.id.regcertcode_et);
        unameRow = findViewById(R.id.uname_rl);
        unameEdit = findViewById(R.id.uname_et);
        pwdRow = findViewById(R.id.pwd_rl);
        pwdEdit = findViewById(R.id.pwd_et);

        cityRow.setOnClickListener(this);
        submitButton.setOnClickListener(this);


        xiaocheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCarType(10);
            }
        });

        dacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCarType(20);
            }
        });

        // Makes the button backgrounds match carType's initial value of 10; in edit mode fillForm
        // may then switch to the large car.
        selectCarType(10);

        provinceTextView.setOnClickListener(this);
    }

    /**
     * Prefills the form from a stored model. Plate type "02" selects the small car, and any other
     * value, including null, selects the large car. An optional row is shown and filled only when
     * the model holds a value for it; rows with empty values keep their current visibility.
     */
    private void fillForm(ThirdGetNoWeizhangtRequestModel model) {
        if ("02".equals(model.cartype)) {
            selectCarType(10);
        } else {
            selectCarType(20);
        }

        String carno = model.carno;
        if (!TextUtils.isEmpty(carno)) {
            // Splits the stored plate into the province abbreviation and the rest, the reverse of
            // how submit joins them: "川A12345" gives "川" and "A12345".
            String tempProvince = carno.substring(0, 1);
            String tempCarNum = carno.substring(1, carno.length());

            provinceTextView.setText(tempProvince);
            carNumberEdit.setText(tempCarNum);

        }

        // Keeping the stored city lets submit send its apikey and name even if the user never
        // reopens the city picker.
        selectedCity = model.listBean;
        if (selectedCity != null) {
            cityTextView.setText(selectedCity.getName());
        }

        if (!TextUtils.isEmpty(model.ecode)) {
            ecodeRow.setVisibility(View.VISIBLE);
            ecodeEdit.setText(model.ecode);
        }
        if (!TextUtils.isEmpty(model.vcode)) {
            vcodeRow.setVisibility(View.VISIBLE);
            vcodeEdit.setText(model.vcode);
        }
        if (!TextUtils.isEmpty(model.owner)) {
            ownerRow.setVisibility(View.VISIBLE);
            ownerEdit.setText(model.owner);
        }
        if (!TextUtils.isEmpty(model.idnum)) {
            idnumRow.setVisibility(View.VISIBLE);
            idnumEdit.setText(model.idnum);
        }
        if (!TextUtils.isEmpty(model.regcertcode)) {
            regcertRow.setVisibility(View.VISIBLE);
            regcertEdit.setText(model.regcertcode);
        }
        if (!TextUtils.isEmpty(model.uname)) {
            unameRow.setVisibility(View.VISIBLE);
            unameEdit.setText(model.uname);
        }
        if (!TextUtils.isEmpty(model.pwd)) {
            pwdRow.setVisibility(View.VISIBLE);
            pwdEdit.setText(model.pwd);
        }
    }

    /**
     * Any value other than 10 selects the large car, so only 10 and 20 are meaningful here. The
     * method sets carType, which submit maps to the plate type, and swaps the selected and normal
     * backgrounds of the two buttons.
     */
    private void selectCarType(int type) {
        if (type == 10) {
            carType = 10;
            xiaocheButton.setBackgroundResource(R.drawable.xiaoche_selected);
            dacheButton.setBackgroundResource(R.drawable.xiaodache_nomal);
        } else {
            carType = 20;
            xiaocheButton.setBackgroundResource(R.drawable.xiaoche_normal);
            dacheButton.setBackgroundResource(R.drawable.xiaodache_selected);
        }
    }

    /**
     * Runs whenever this stopped activity comes back to the front, for example after the city
     * picker or the agreement screen closes.
     */
    @Override
    protected void onRestart() {
        Logger.logDebug("onRestart", "onRestart");
        super.onRestart();
        // only a city just picked in the city selection screen changes the form
        if (AppState.getInstance().selectedCity == null) {
            return;
        }
        // Clears each optional row and its text so that fields required by an earlier city do not
        // carry over. In edit mode this also discards the prefilled values once a new city is
        // chosen.
        ecodeRow.setVisibility(View.GONE);
        ecodeEdit.setText("");
        vcodeRow.setVisibility(View.GONE);
        vcodeEdit.setText("");
        ownerRow.setVisibility(View.GONE);
        ownerEdit.setText("");
        idnumRow.setVisibility(View.GONE);
        idnumEdit.setText("");
        regcertRow.setVisibility(View.GONE);
        regcertEdit.setText("");
        unameRow.setVisibility(View.GONE);
        unameEdit.setText("");
        pwdRow.setVisibility(View.GONE);
        pwdEdit.setText("");


        // the city chosen in the city selection screen decides which fields are required
        selectedCity = AppState.getInstance().selectedCity;
        // Cleared right after it is read, so a later restart, such as returning from the agreement
        // screen, returns early and keeps what the user typed.
        AppState.getInstance().selectedCity = null;
        if (selectedCity != null) {
            cityTextView.setText(selectedCity.getName());

            // A non-empty param value is the length rule passed to formatHint, and the row it
            // shows becomes mandatory in submit. Rows for empty or absent params stay hidden and
            // are not sent.
            if (selectedCity.getParams() != null) {
                if (!TextUtils.isEmpty(selectedCity.getParams().ecode)) {
                    ecodeRow.setVisibility(View.VISIBLE);
                    ecodeEdit.setHint(formatHint(selectedCity.getParams().ecode));
                }
                if (!TextUtils.isEmpty(selectedCity.getParams().vcode)) {
                    vcodeRow.setVisibility(View.VISIBLE);
                    vcodeEdit.setHint(formatHint(selectedCity.getParams().vcode));
                }
                if (!TextUtils.isEmpty(selectedCity.getParams().owner)) {
                    ownerRow.setVisibility(View.VISIBLE);
                    ownerEdit.setHint(formatHint(selectedCity.getParams().owner));
                }
                if (!TextUtils.isEmpty(selectedCity.getParams().idnum)) {
                    idnumRow.setVisibility(View.VISIBLE);
                    idnumEdit.setHint(formatHint(selectedCity.getParams().idnum));
                }
                if (!TextUtils.isEmpty(selectedCity.getParams().regcertcode)) {
                    regcertRow.setVisibility(View.VISIBLE);
                    regcertEdit.setHint(formatHint(selectedCity.getParams().regcertcode));
                }
                if (!TextUtils.isEmpty(selectedCity.getParams().uname)) {
                    unameRow.setVisibility(View.VISIBLE);
                    unameEdit.setHint(formatHint(selectedCity.getParams().uname));
                }
                if (!TextUtils.isEmpty(selectedCity.getParams().pwd)) {
                    pwdRow.setVisibility(View.VISIBLE);
                    pwdEdit.setHint(formatHint(selectedCity.getParams().pwd));
                }
            }
        }
    }

    // "0": full value, positive n: first n characters, negative n: last n characters
    String formatHint(String hint) {
        // Stays empty when the value is not a number, so the field shows an empty hint and the
        // exception is only printed.
        String result = "";
        if ("0".equals(hint)) {
            return "请完整输入";
        } else {
            try {
                int num = Integer.parseInt(hint);
                // For example, "6" gives 请输入前6位 and "-4" gives 请输入后4位; "0" was already handled
                // above, so it never reaches this branch.
                if (num > 0) {
                    result = "请输入前" + num + "位";
                } else {
                    result = "请输入后" + Math.abs(num) + "位";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.logDebug("onStart", "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending city choice so that a selection made after this screen closed is not
        // applied by a later instance on its first restart.
        AppState.getInstance().selectedCity = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.city_rl:
                // The picker does not return an activity result; its choice reaches this screen
                // through AppState.selectedCity, which onRestart reads.
                startActivity(new Intent(WeizhangAddCarActivity.this, WeizhangCitySelectActivity.class));
                break;
            case R.id.chenumber_sheng_tv:
                showProvinceDialog();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.m_text_xieyi: {
                Intent intent = new Intent(SDApplication.getInstance(), SpecificationActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast: province,
     * plate, city, then each visible optional row. Only visible rows are copied into the model, so
     * the fields of hidden rows stay unset. The model goes to editCar when entryType is 20 and to
     * addCar otherwise.
     */
    private void submit() {
        final ThirdGetNoWeizhangtRequestModel model = new ThirdGetNoWeizhangtRequestModel();

        String cartype = "";
        // Small car (10) maps to plate type "02", and anything else to "01"; fillForm uses the
        // same mapping in reverse.
        if (carType == 10) {
            cartype = "02";
        } else {
            cartype = "01";
        }

        if (TextUtils.isEmpty(cartype)) {
            ToastUtils.showToast(this, "请输入牌号类型");
            return;
        }
        String carnoProvince = provinceTextView.getText().toString();
        // The province label counts as unset when it is empty or still shows 省.
        if (TextUtils.isEmpty(carnoProvince) || "省".equals(carnoProvince)) {
            ToastUtils.showToast(this, "请选择省简称");
            return;
        }
        String carno = carNumberEdit.getText().toString();
        if (TextUtils.isEmpty(carno)) {
            ToastUtils.showToast(this, "请输入牌照");
            return;
        }
        // The city is judged from the label text, which counts as unset when it is empty or still
        // shows 请选择城市.
        if (TextUtils.isEmpty(cityTextView.getText().toString()) || "请选择城市".equals(cityTextView.getText().toString())) {
            ToastUtils.showToast(this, "请选择城市");
            return;
        }


        model.listBean = this.selectedCity;
        // Stored as the province abbreviation followed by the typed plate, the same form that
        // fillForm splits apart again.
        model.carno = carnoProvince + carno;
        model.cartype = cartype;
        if (ecodeRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(ecodeEdit.getText().toString())) {
                ToastUtils.showToast(this, "请输入发动机号");
                return;
            }
            model.ecode = ecodeEdit.getText().toString();
        }
        if (vcodeRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(vcodeEdit.getText().toString())) {
                ToastUtils.showToast(this, "请输入车架号");
                return;
            }
            model.vcode = vcodeEdit.getText().toString();
        }
        if (ownerRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(ownerEdit.getText().toString())) {
                ToastUtils.showToast(this, "请输入车主姓名");
                return;
            }
            model.owner = ownerEdit.getText().toString();
        }
        if (idnumRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(idnumEdit.getText().toString())) {
                ToastUtils.showToast(this, "请输入车主身份证号");
                return;
            }
            model.idnum = idnumEdit.getText().toString();
        }
        if (regcertRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(regcertEdit.getText().toString())) {
                ToastUtils.showToast(this, "请输入登记证书编号");
                return;
            }
            model.regcertcode = regcertEdit.getText().toString();
        }
        if (unameRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(unameEdit.getText().toString())) {
                ToastUtils.showToast(this, "请输入用户名");
                return;
            }
            model.uname = unameEdit.getText().toString();
        }
        if (pwdRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                ToastUtils.showToast(this, "请输入密码");
                return;
            }
            model.pwd = pwdEdit.getText().toString();
        }

        if (entryType == 20) {
            editCar(model);
        } else {
            addCar(model);
        }
    }

    /**
     * Copies the model into add-request params, taking the city code from the city's apikey. It
     * shows a progress HUD whose cancel also cancels the request, then sends the request signed.
     * If the request succeeds and the response reports success, the model and the returned carId
     * go to AppState, CarListFragment is flagged to refresh, and WeizhangShowActivity replaces
     * this screen. If the response reports failure, an error dialog shows the request's error
     * description.
     */
    private void addCar(final ThirdGetNoWeizhangtRequestModel model) {
        ThirdCarAddRequestModel params = new ThirdCarAddRequestModel();
        params.appId = UserModel.getInstance().getmAppId();
        params.carNo = model.carno;
        params.carType = model.cartype;
        params.cityCode = model.listBean.getApikey();
        params.cityName = model.listBean.getName();

        params.eCode = model.ecode;
        params.vCode = model.vcode;
        params.owner = model.owner;
        params.idNum = model.idnum;
        params.regcertCode = model.regcertcode;
        params.uName = model.uname;
        params.pwd = model.pwd;

        final CarAddRequest request = new CarAddRequest(params);
        final ProgressHUD hud = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
            }
        });
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) throws JSONException {
                // Dismissed first so the HUD closes whether or not the request succeeded.
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(request)) {
                    Boolean success = request.getResponseJson().getBoolean("success");
                    if (!success) {
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), "汽车信息上传失败，" + request.getErrorDescription());
                    } else {
                        AppState.getInstance().weizhangModel = model;
                        int carId = request.getResponseJson().getInt("carId");
                        // This carId is what editCar later sends to identify the car being
                        // changed.
                        AppState.getInstance().carId = carId;
                        CarListFragment.pendingRefresh = true;

                        Intent intent = new Intent(WeizhangAddCarActivity.this, WeizhangShowActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        request.send(getApplicationContext());
    }

    /**
     * Follows the same flow as addCar, but sends AppState.carId to identify the car and keeps that
     * id on success instead of reading a new one from the response.
     */
    private void editCar(final ThirdGetNoWeizhangtRequestModel model) {
        ThirdCarEditRequestModel params = new ThirdCarEditRequestModel();
        params.appId = UserModel.getInstance().getmAppId();
        params.carId = AppState.getInstance().carId;

        params.carNo = model.carno;
        params.carType = model.cartype;
        params.cityCode = model.listBean.getApikey();
        params.cityName = model.listBean.getName();

        params.eCode = model.ecode;
        params.vCode = model.vcode;
        params.owner = model.owner;
        params.idNum = model.idnum;
        params.regcertCode = model.regcertcode;
        params.uName = model.uname;
        params.pwd = model.pwd;

        final CarEditRequest request = new CarEditRequest(params);
        final ProgressHUD hud = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
            }
        });
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) throws JSONException {
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(request)) {
                    Boolean success = request.getResponseJson().getBoolean("success");
                    if (!success) {
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), "汽车信息更新失败，" + request.getErrorDescription());
                    } else {
                        AppState.getInstance().weizhangModel = model;
                        CarListFragment.pendingRefresh = true;

                        Intent intent = new Intent(WeizhangAddCarActivity.this, WeizhangShowActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        request.send(getApplicationContext());
    }

    /**
     * Builds a new dialog each time it is called. requestFeature must come before setContentView,
     * or the window throws; the transparent background and full-width layout let the dialog layout
     * draw its own panel across the screen.
     */
    private void showProvinceDialog() {
        selectDialog = new Dialog(this);
        selectDialog.setCanceledOnTouchOutside(false);
        Window window = selectDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        selectDialog.setContentView(R.layout.fragment_shengselect);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Looks up the list inside the dialog, so the content view has to be set first.
        initProvinceList(selectDialog);
        selectDialog.show();
    }

    /**
     * Fills the list with 31 abbreviations in a fixed order each time the dialog opens; clearing
     * first keeps a reused list from growing duplicates. Tapping an item writes the abbreviation
     * into the province label, which submit uses as the plate prefix, and closes the dialog.
     */
    private void initProvinceList(final Dialog dialog) {
        provinceListView = dialog.findViewById(R.id.sexangleView);
        if (provinceNames == null) {
            provinceNames = new ArrayList<String>();
        } else {
            provinceNames.clear();
        }
        provinceNames.add("京");
        provinceNames.add("津");
        provinceNames.add("沪");
        provinceNames.add("渝");
        provinceNames.add("冀");
        provinceNames.add("豫");
        provinceNames.add("云");
        provinceNames.add("辽");
        provinceNames.add("晋");
        provinceNames.add("湘");
        provinceNames.add("皖");
        provinceNames.add("鲁");
        provinceNames.add("鄂");
        provinceNames.add("苏");
        provinceNames.add("浙");
        provinceNames.add("赣");
        provinceNames.add("新");
        provinceNames.add("桂");
        provinceNames.add("甘");
        provinceNames.add("黑");
        provinceNames.add("蒙");
        provinceNames.add("陕");
        provinceNames.add("吉");
        provinceNames.add("闽");
        provinceNames.add("贵");
        provinceNames.add("粤");
        provinceNames.add("青");
        provinceNames.add("藏");
        provinceNames.add("川");
        provinceNames.add("宁");
        provinceNames.add("琼");

        provinceAdapter = new ProvinceListAdapter(this, provinceNames);
        provinceListView.setDividerHeight(10);
        provinceListView.setDividerWidth(10);
        provinceListView.setAdapter(provinceAdapter);
        provinceListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceTextView.setText(provinceNames.get(position));
                dialog.dismiss();
            }
        });
    }
}
