/*
 * Shows the details of one points-exchange order. The caller passes the order id, timestamp and
 * type as intent extras; loadData reads them, decides an initial address-section visibility from
 * the type and calls loadOrderDetail. That method sends a signed request, and its callback fills
 * every field. The callback also shows the address, up to three code rows and an instructions link
 * only when their values are non-blank, and sets the status text and colour from "orderStatus".
 * The image options built in loadData must exist before the callback binds the product image.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.OrderInfoRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.OrderInfoRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleText;

    private TextView orderIdText;
    private TextView statusText;
    private RelativeLayout addressLayout;
    private TextView userNameText;
    private TextView userTelText;
    private TextView userAddressText;
    private ImageView productImage;
    private TextView itemTitleText;
    private TextView marketPriceText;
    private TextView priceText;
    private TextView itemTitle2Text;
    private TextView numText;
    private TextView code1TitleText;
    private TextView code1InfoText;
    private TextView code2TitleText;
    private TextView code2InfoText;
    private TextView code3TitleText;
    private TextView code3InfoText;
    private TextView realIntegralText;
    private TextView orderTimeText;
    private RelativeLayout instructionsLayout;

    /**
     * Built in loadData before the request is sent, so it is set by the time the callback binds
     * the product image.
     */
    ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        initViews();
        loadData();

    }

    private void initViews() {
        backButton = findViewById(R.id.ib_left);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.txt_title);
        titleText.setText("兑换详情");

        orderIdText = findViewById(R.id.tv_order_02);
        statusText = findViewById(R.id.tv_order_03);
        addressLayout = findViewById(R.id.rl_order_address);
        userNameText = findViewById(R.id.tv_order_user_name);
        userTelText = findViewById(R.id.tv_order_user_tell);
        userAddressText = findViewById(R.id.tv_order_user_address);
        productImage = findViewById(R.id.item_order_image);
        itemTitleText = findViewById(R.id.item_order_text_title);
        marketPriceText = findViewById(R.id.item_order_text_market_price);
        priceText = findViewById(R.id.item_order_text_price);
        itemTitle2Text = findViewById(R.id.item_order_text_title2);
        numText = findViewById(R.id.item_order_num);
        code1TitleText = findViewById(R.id.item_order_text_code);
        code1InfoText = findViewById(R.id.item_order_text_code1);
        code2TitleText = findViewById(R.id.item_order_text2_code);
        code2InfoText = findViewById(R.id.item_order_text2_code1);
        code3TitleText = findViewById(R.id.item_order_text3_code);
        code3InfoText = findViewById(R.id.item_order_text3_code1);
        realIntegralText = findViewById(R.id.tv_order_realIntegral);
        orderTimeText = findViewById(R.id.tv_order_time);

        instructionsLayout = findViewById(R.id.rl_instructions);
        // Hidden until a response carries a non-blank "contextURL".
        instructionsLayout.setVisibility(View.GONE);

    }

    private void loadData() {
        // FIT_CENTER scales the product image to fit inside its view without cropping.
        imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        Intent intent = getIntent();
        String orderId = intent.getStringExtra("orderId");
        String orderTimeStamp = intent.getStringExtra("orderTimeStamp");
        // getIntExtra returns -1 when the extra is missing, so such an order counts as type -1 and
        // the address section starts visible.
        Integer orderType = intent.getIntExtra("orderType", -1);

        // Only sets the starting state; the response's "userName" decides the final visibility.
        if (orderType == 2) {
            addressLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);
        }

        this.loadOrderDetail(orderTimeStamp, orderId, orderType);
    }

    private void loadOrderDetail(final String orderTimeStamp, final String orderId, final Integer orderType) {

        OrderInfoRequestModel orderInfoRequestModel = new OrderInfoRequestModel();
        orderInfoRequestModel.setOrderTimeStamp(orderTimeStamp);
        orderInfoRequestModel.setOrderId(orderId);
        // The empty-string concatenation sends the type as text, e.g. 2 becomes "2" and a missing
        // type becomes "-1".
        orderInfoRequestModel.setOrderType("" + orderType);
        orderInfoRequestModel.setAppId(UserModel.getInstance().getmAppId());
        orderInfoRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        // No progress indicator is shown; the fields stay blank until the callback fills them.
        OrderInfoRequest request = new OrderInfoRequest(orderInfoRequestModel);

        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {

            @Override
            public void onResult(BaseRequest response) {
                if (GeneralUtils.isRequestSuccessful(response)) {
                    try {
                        // A false "success" flag shows the server's error description and fills
                        // nothing.
                        if (!response.getResponseJson().getBoolean ("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                                    response.getErrorDescription());
                        } else {
                            orderIdText.setText(response.getResponseJson().getString("orderId"));
                            // This overrides the choice made in loadData. A type-2 order whose
                            // response has a non-blank userName still shows the address, and a
                            // blank userName hides it for any type.
                            if(GeneralUtils.isBlank(response.getResponseJson().getString("userName"))){
                                addressLayout.setVisibility(View.GONE);
                            }else {
                                addressLayout.setVisibility(View.VISIBLE);
                                userNameText.setText(response.getResponseJson().getString("userName"));
                                userTelText.setText(response.getResponseJson().getString("tel"));
                                userAddressText.setText(response.getResponseJson().getString("address"));
                            }
                            // Loads the image from the returned "img" value through xUtils, using
                            // the options built in loadData.
                            x.image().bind(productImage, response.getResponseJson().getString("img"), imageOptions);
                            itemTitleText.setText(response.getResponseJson().getString("name"));
                            // Market price and points values are shown as the server's raw strings
                            // inside fixed labels.
                            marketPriceText.setText("市场价：¥" + response.getResponseJson().getString("marketPrice"));
                            priceText.setText("兑换积分：" + response.getResponseJson().getString("integral") + "积分");
                            itemTitle2Text.setText(response.getResponseJson().getString("name"));
                            numText.setText(response.getResponseJson().getString("num"));
                            // A row is shown only when its title is non-blank. A blank title
                            // leaves the row with the visibility the layout gives it, and the same
                            // rule applies to rows 2 and 3.
                            if(!GeneralUtils.isBlank(response.getResponseJson().getString("titleName1"))){
                                code1TitleText.setVisibility(View.VISIBLE);
                                code1InfoText.setVisibility(View.VISIBLE);
                                code1TitleText.setText(response.getResponseJson().getString("titleName1"));
                                code1InfoText.setText(response.getResponseJson().getString("productorInfo1"));
                            }
                            if(!GeneralUtils.isBlank(response.getResponseJson().getString("titleName2"))){
                                code2TitleText.setVisibility(View.VISIBLE);
                                code2InfoText.setVisibility(View.VISIBLE);
                                code2TitleText.setText(response.getResponseJson().getString("titleName2"));
                                code2InfoText.setText(response.getResponseJson().getString("productorInfo2"));
                            }
                            if(!GeneralUtils.isBlank(response.getResponseJson().getString("titleName3"))){
                                code3TitleText.setVisibility(View.VISIBLE);
                                code3InfoText.setVisibility(View.VISIBLE);
                                code3TitleText.setText(response.getResponseJson().getString("titleName3"));
                                code3InfoText.setText(response.getResponseJson().getString("productorInfo3"));
                            }
                            realIntegralText.setText("实付积分：" + response.getResponseJson().getString("realIntegral") + "积分");
                            orderTimeText.setText(response.getResponseJson().getString("orderTime"));
                            //说明
                            final String contextUrl = response.getResponseJson().getString("contextURL");
                            if (!GeneralUtils.isBlank(contextUrl)) {
                                instructionsLayout.setVisibility(View.VISIBLE);
                                instructionsLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the web view screen with the URL under the
                                        // "linkUrl" extra.
                                        Intent intent = new Intent(OrderDetailsActivity.this, WebViewHaveHeadActivity.class);
                                        intent.putExtra("linkUrl", contextUrl);
                                        startActivity(intent);
                                    }
                                });
                            }
                            //orderStatus:兑换状态 0 兑换中 1兑换中 2已完成 3未完成
                            switch (response.getResponseJson().getInt("orderStatus")) {
                                case 0:
                                case 1:
                                    statusText.setText("兑换中");
                                    statusText.setTextColor(getResources().getColor(R.color.colorHuangse));
                                    break;
                                case 2:
                                    statusText.setText("已完成");
                                    statusText.setTextColor(getResources().getColor(R.color.colorHome));
                                    break;
                                case 3:
                                    statusText.setText("未完成");
                                    statusText.setTextColor(getResources().getColor(R.color.journey_red));
                                    break;
                                default:
                                    statusText.setText("兑换中");
                                    statusText.setTextColor(getResources().getColor(R.color.colorHuangse));
                                    break;
                            }
                        }

                    } catch (Exception e) {
                        // A missing key or wrong type anywhere above jumps here. Fields set before
                        // the failing line keep their new values, later ones stay as they were,
                        // and no dialog is shown.
                        e.printStackTrace();
                    }
                } else {
                    // Transport failure shows an error dialog with the response's error
                    // description.
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                            response.getErrorDescription());
                }
            }
        });
        request.send(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;
            default:
                break;
        }
    }
}
