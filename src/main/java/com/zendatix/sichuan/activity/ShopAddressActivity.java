/*
 * Lets the user enter a delivery address and then redeem a product. On open it reads productId
 * from the intent and fills the form with the address the server returns. OK checks the fields and
 * saves the address. Only after that save succeeds does it send the exchange request for productId
 * and the user's area code. A successful exchange opens ShopOrderActivity and closes this screen,
 * while back and cancel close it without saving.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.ShopAddressEditRequest;
import com.zendatix.sichuan.request.ShopAddressQueryRequest;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.ExchangeGoodsRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.ExchangeGoodsRequestModel;
import com.zendatix.sichuan.models.requestModels.ShopAddressEditRequestModel;
import com.zendatix.sichuan.models.requestModels.ShopAddressQueryRequestModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;

/**
 * 填写配送地址页面activity
 * */
public class ShopAddressActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag for this screen.
     */
    private final String tag = ShopAddressActivity.class.getSimpleName();

    private EditText userNameEdit;
    private EditText telEdit;
    private EditText addressEdit;
    private EditText commentEdit;

    private ImageButton backButton;
    private Button okButton;
    private Button cancelButton;

    /**
     * Taken from the "productId" intent extra, and null if the extra is absent. It is passed
     * unchanged to exchangeGoods.
     */
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_address);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void initViews(){

        userNameEdit = findViewById(R.id.edit_userName);
        telEdit = findViewById(R.id.edit_tel);
        addressEdit = findViewById(R.id.edit_address);
        commentEdit = findViewById(R.id.edit_comment);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void loadData(){
        // productId must be read before any submit. Because loadData runs in onCreate, it is set
        // before the OK button can be used.
        productId = getIntent().getStringExtra("productId");
        loadAddress();
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both just finish. Only OK sends anything.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                submitAddress();
                break;

            default:
                break;
        }
    }

    /**
     * Asks the server for the saved address and copies its four fields into the form. A failed
     * request, or a reply with "success" false, shows an error dialog and leaves the form empty.
     */
    private void loadAddress(){
        ShopAddressQueryRequestModel requestModel = new ShopAddressQueryRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        ShopAddressQueryRequest request = new ShopAddressQueryRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) {
                if(GeneralUtils.isRequestSuccessful(request)){
                    try{
                        if (!request.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        } else {
                            // Each getString throws on a missing key, so fields are filled in
                            // order up to the first missing one. For example, a reply without
                            // "userName" fills address and tel but leaves userName and comment
                            // empty.
                            addressEdit.setText(request.getResponseJson().getString("address"));
                            telEdit.setText(request.getResponseJson().getString("tel"));
                            userNameEdit.setText(request.getResponseJson().getString("userName"));
                            commentEdit.setText(request.getResponseJson().getString("comment"));
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                }else{
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }

            }
        });
        request.send(this);
    }

    private void submitAddress() {
        // The checks run in order, and the first one that fails shows a toast and returns before
        // anything is sent.
        if(GeneralUtils.isBlank(userNameEdit.getText().toString())){
            ToastUtils.showToast(this,"姓名不能为空");
            return;
        }
        if(GeneralUtils.isBlank(telEdit.getText().toString())){
            ToastUtils.showToast(this,"手机号不能为空");
            return;
        }
        // Only the length of the trimmed text is checked. For example, " 12345678901 " passes and
        // "1234567890" fails, and the value sent to the server is the untrimmed text.
        if(telEdit.getText().toString().trim().length() != 11){
            ToastUtils.showToast(this,"请输入正确的手机号码");
            return ;
        }
        if(GeneralUtils.isBlank(addressEdit.getText().toString())){
            ToastUtils.showToast(this,"地址不能为空");
            return ;
        }
        if(GeneralUtils.isBlank(commentEdit.getText().toString())){
            ToastUtils.showToast(this,"备注不能为空");
            return ;
        }
        // The model carries the four fields exactly as typed, together with the app id and device
        // token.
        ShopAddressEditRequestModel requestModel = new ShopAddressEditRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        requestModel.setAddress(addressEdit.getText().toString());
        requestModel.setTel(telEdit.getText().toString());
        requestModel.setUserName(userNameEdit.getText().toString());
        requestModel.setComment(commentEdit.getText().toString());
        ShopAddressEditRequest request = new ShopAddressEditRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) {

                if(GeneralUtils.isRequestSuccessful(request)){
                    try{
                        if (!request.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        } else {
                            // The exchange is chained after a successful save, so a failed save
                            // never redeems the product. The area code is made a String by
                            // concatenation.
                            exchangeGoods(productId,"" + UserModel.getInstance().getAreaCode());
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                }else{
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }

            }
        });

        request.send(this);
    }

    /**
     * Sends the redeem request for productId in the given area. A failed request, or a reply with
     * "success" false, shows an error dialog and leaves the user on this screen.
     */
    public void exchangeGoods(String productId, String areaCode){
        ExchangeGoodsRequestModel requestModel = new ExchangeGoodsRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        requestModel.setProductId(productId);
        requestModel.setArea(areaCode);

        ExchangeGoodsRequest request = new ExchangeGoodsRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) {
                if(GeneralUtils.isRequestSuccessful(request)){
                    try{
                        if (!request.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        } else {
                            // On success the order screen opens and this one finishes, so going
                            // back does not return to the filled form.
                            Intent intent = new Intent(ShopAddressActivity.this, ShopOrderActivity.class);
                            startActivity(intent);

                            finish();
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                }else{
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });
        request.send(this);
    }
}
