/*
 * Shows the vehicle number and frame code bound to the user. It builds a signed request from the
 * stored app id and shows a cancellable progress HUD whose cancel also cancels the request. On
 * success it displays "carNo" and "vCode" and stores the vCode in the UserModel singleton.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetBindeCarRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.MyBoundCarRequest;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;

public class MyCarData extends BaseActivity {
    private ImageButton backButton;
    private TextView titleText;
    private TextView carIdText;
    private TextView frameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_mycardata);


        initViews ();
        loadCarData ();
    }

    private void initViews(){
        titleText = findViewById(R.id.txt_title);
        titleText.setText("车辆信息");

        backButton = findViewById(R.id.ib_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish ();
            }
        });

        carIdText = findViewById(R.id.tv_carID);
        frameText = findViewById(R.id.tv_frame);
    }

    private void loadCarData(){

        GetBindeCarRequestModel model = new GetBindeCarRequestModel();
        model.setAppid (UserModel.getInstance().getmAppId ());
        // Declared final so the HUD's cancel listener and the callback can reach it.
        final MyBoundCarRequest request = new MyBoundCarRequest( model);

        final ProgressHUD hud = ProgressHUD.show(MyCarData.this, "加载...",
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the HUD drops the pending request, so no result arrives to
                        // update the views.
                        request.cancel();
                    }
                });

        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest response) throws JSONException {
                // Dismissed before any check, so the HUD closes on success and on failure alike.
                hud.dismiss();
                // There is no else branch: when the transport check fails, nothing is shown beyond
                // closing the HUD.
                if(GeneralUtils.isRequestSuccessful(response)){
                    if(!response.getResponseJson().getBoolean("success")){
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                                response.getErrorDescription());
                    }else{
                        String carNo = response.getResponseJson().getString ("carNo");
                        String vCode = response.getResponseJson().getString ("vCode");
                        // Kept in the shared UserModel singleton as well as shown on screen.
                        UserModel.getInstance().setmCarvCode(vCode);
                        carIdText.setText (carNo);
                        frameText.setText (vCode);
                    }
                }
            }
        });

        // Sent with the application context rather than this activity.
        request.send(getApplicationContext());
    }


}
