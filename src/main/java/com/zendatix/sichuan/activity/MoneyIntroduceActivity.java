/*
 * Shows a fixed introduction screen for withdrawing money. It sets the title, draws an image
 * loaded from the app's assets through xUtils, and wires three buttons. Back closes the screen,
 * withdraw asks the MainActivity instance to check policy status, and continue opens
 * ContinueInsureActivity.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.sichuan.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MoneyIntroduceActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private ImageView introImage;
    private Button withdrawButton;
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_introduce);
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.ib_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = findViewById(R.id.txt_title);
        titleText.setText("保赠金提现");

        // FIT_XY stretches the image to fill the view in both directions, and GIFs are not
        // ignored.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        introImage = findViewById(R.id.iv_money_introduce);
        x.image().bind(introImage, "assets://image/money_introduce.png", imageOptions);

        withdrawButton = findViewById(R.id.bt_withdraw_money);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the instance held by MainActivity; this screen stays open while
                // that check runs.
                MainActivity.getInstance().checkPolicyStatus();
            }
        });

        continueButton = findViewById(R.id.bt_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the continue screen on top, so back returns here.
                Intent intent = new Intent(MoneyIntroduceActivity.this, ContinueInsureActivity.class);
                startActivity(intent);
            }
        });
    }
}
