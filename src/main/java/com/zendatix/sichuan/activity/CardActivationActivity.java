/*
 * Activates a points card in two steps. The first panel takes a 16-character key, checks it
 * locally and sends a signed request with the user's app id, area code and key. On success the
 * panel swaps to the second step, showing the points added and the new total, and pushes that
 * total to MainActivity. Any failure reveals the error text instead. The shop button on the second
 * panel closes this screen and switches MainActivity to its finds tab.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.ActivateRankCardRequestModel;
import com.zendatix.sichuan.request.ActivateRankCardRequest;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;

import org.json.JSONException;

public class CardActivationActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleView;
    private TextView addedIntegralView;
    private TextView usableIntegralView;
    private TextView errorView;
    private ImageButton leftButton;
    private Button activateButton;
    private Button shopButton;
    private EditText cardInput;

    private RelativeLayout stepOneLayout;
    private RelativeLayout stepTwoLayout;
    /**
     * The key the user last typed, trimmed; onClick writes it before activateCard reads it.
     */
    private String cardToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_activation);

        initViews();

    }

    private void initViews() {
        titleView = findViewById(R.id.txt_title);
        titleView.setText("爱车卡激活");
        leftButton = findViewById(R.id.ib_left);
        leftButton.setOnClickListener(this);
        cardInput = findViewById(R.id.et_card_activation);
        activateButton = findViewById(R.id.bt_activation);
        activateButton.setOnClickListener(this);
        stepOneLayout = findViewById(R.id.ll_01);
        stepTwoLayout = findViewById(R.id.ll_02);
        // Only the first step is visible at start; activateCard swaps the two panels after a
        // successful activation.
        stepOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.GONE);
        addedIntegralView = findViewById(R.id.tv_integral);
        shopButton = findViewById(R.id.bt_shop);
        shopButton.setOnClickListener(this);
        errorView = findViewById(R.id.tv_card_2);
        // INVISIBLE rather than GONE keeps the error line's space in the layout, so showing it
        // later does not shift the other views.
        errorView.setVisibility(View.INVISIBLE);
        usableIntegralView = findViewById(R.id.tv_usableIntegral);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left:
                finish();
                break;
            case R.id.bt_activation:
                cardToken = cardInput.getText().toString().trim();
                // The blank check comes first so that an empty field gets its own prompt. Any
                // other trimmed length than 16, such as 15 characters, is rejected before a
                // request is made.
                if (GeneralUtils.isBlank(cardToken)) {
                    ToastUtils.showToast(this,"请输入积分兑换卡密钥");
                    return;
                }
                if (cardToken.length()!=16) {
                    ToastUtils.showToast(this,"请输入正确的积分卡密钥");
                    return;
                }
                activateCard();
                break;
            case R.id.bt_shop:
                // Last case, so no break is needed; the screen closes and showFindsTab is called on
                // the MainActivity instance.
                finish();
                MainActivity.getInstance().showFindsTab();
        }
    }

    private void activateCard() {
        ActivateRankCardRequestModel model = new ActivateRankCardRequestModel();
        model.setAppid(UserModel.getInstance().getmAppId());
        // Appending an empty string turns the area code into its string form for the request
        // model.
        model.setCityCode(UserModel.getInstance().getAreaCode() + "");
        model.setCardToken(cardToken);
        final ActivateRankCardRequest request = new ActivateRankCardRequest(model);

        // Cancelling the HUD also cancels the in-flight request.
        final ProgressHUD hud = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                request.cancel();
            }
        });
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest baseRequest) throws JSONException {
                // The HUD is dismissed first on every outcome. JSON errors from reading success,
                // rankAdd or usableIntegral are not caught here; they propagate out of onResult,
                // which declares JSONException.
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(baseRequest)) {
                    Boolean success = baseRequest.getResponseJson().getBoolean("success");
                    if (success == false) {
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        String rankAdd = baseRequest.getResponseJson().getString("rankAdd");
                        String usableIntegral = baseRequest.getResponseJson().getString("usableIntegral");
                        // Both values are shown as received, with a prefix added; for example, a
                        // rankAdd of "50" is displayed as "+50".
                        addedIntegralView.setText("+" + rankAdd);
                        usableIntegralView.setText("总积分：" + usableIntegral);
                        stepOneLayout.setVisibility(View.GONE);
                        stepTwoLayout.setVisibility(View.VISIBLE);
                        // MainActivity is given the same total shown here.
                        MainActivity.getInstance().setIntegral(usableIntegral);
                    }

                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
        request.send(getApplicationContext());

    }

}
