/*
 * Shows a screen without a title bar offering three buttons. Close and cancel both finish the
 * activity. Call hands a tel: URI to the system with ACTION_VIEW.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zendatix.sichuan.R;

public class InsuranceConsultActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = "InsuranceConsultActivity";
    private Button closeButton;
    private Button cancelButton;
    private Button callButton;
    /**
     * The call button acts only while this value starts with "tel:".
     */
    private String telUri = "tel:4001234567";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_insurance_consult);
        initViews();
        initData();
    }

    private void initViews(){
        closeButton = findViewById(R.id.bt_close);
        cancelButton = findViewById(R.id.bt_cancel);
        callButton = findViewById(R.id.bt_call);

        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Falls through, so close and cancel behave the same.
            case R.id.bt_close:
            case R.id.bt_cancel:
                InsuranceConsultActivity.this.finish();
                break;
            case R.id.bt_call:
                if(telUri.startsWith("tel:")){
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
                    // rather than placing the call directly.
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(telUri)));
                }
                break;
        }
    }

    private void initData() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
