/*
 * Shows the user's avatar, usable points and points earned today, with buttons to exchange points
 * or open the point details. Points are fetched with a signed request when the view is created and
 * again each time the fragment is shown. A successful reply fills both text views and passes the
 * usable total to the main activity, while a failed reply shows an error dialog.
 */
package com.zendatix.sichuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.activity.MainActivity;
import com.zendatix.sichuan.activity.PointDetailActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.MoneyPointRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.MoneyPointRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class OnlyPointFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "OnlyPointFrangment";

    private CircleImageView portraitView;
    private TextView pointText;
    private TextView dayText;
    private Button exchangeButton;
    private Button listButton;

    /**
     * Usable point total kept as the raw string from the last successful reply; null until a reply
     * succeeds.
     */
    private String usableIntegral;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_only_point, container, false);
        bindViews(view);
        loadPointData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not rerun onCreateView, so the avatar is redrawn and the
        // points reloaded here each time it becomes visible.
        if(!hidden) {
            if (MainActivity.getInstance() != null && MainActivity.getInstance().getAvatar() != null) {
                portraitView.setImageBitmap(MainActivity.getInstance().getAvatar());
            }
            loadPointData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs before loadPointData in onCreateView, so pointText and dayText are bound before the
     * reply callback writes to them.
     */
    void bindViews(View view) {
        portraitView = view.findViewById(R.id.user_portrait);
        pointText = view.findViewById(R.id.mp_text_point);
        dayText = view.findViewById(R.id.text_day);
        exchangeButton = view.findViewById(R.id.point_exchange);
        listButton = view.findViewById(R.id.point_list);
        exchangeButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        if (MainActivity.getInstance() != null && MainActivity.getInstance().getAvatar() != null) {
            portraitView.setImageBitmap(MainActivity.getInstance().getAvatar());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.point_exchange:
                // Exchange switches the main activity to its finds tab instead of starting a new
                // activity.
                MainActivity.getInstance().showFindsTab();
                break;
            case R.id.point_list:
                startActivity(new Intent(getActivity(), PointDetailActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 加载积分数据
     */
    private void loadPointData(){
        MoneyPointRequestModel moneyPointRequestModel = new MoneyPointRequestModel();
        moneyPointRequestModel.setAppId(UserModel.getInstance().getmAppId());
        moneyPointRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        MoneyPointRequest request = new MoneyPointRequest(moneyPointRequestModel);
        request.setSigned(true);
        // The reply is checked twice: isRequestSuccessful judges the request itself, then the JSON
        // "success" flag decides whether the payload is used.
        request.setListener(new BaseRequest.Callback() {

            @Override
            public void onResult(BaseRequest result) {
                if (GeneralUtils.isRequestSuccessful(result)) {
                    try {
                        // A reply can arrive yet carry success false; that gets the same error
                        // dialog as a failed request.
                        if(!result.getResponseJson().getBoolean("success"))
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), result.getErrorDescription());
                        else {
                            usableIntegral = result.getResponseJson().getString("usableIntegral");
                            pointText.setText(result.getResponseJson().getString("usableIntegral"));
                            String dailyIntegral=result.getResponseJson().getString("dailyIntegral");
                            // Today's points are wrapped in a green font tag and rendered as HTML,
                            // so a dailyIntegral of "15" shows the label followed by "15分" in
                            // colour.
                            dayText.setText(Html.fromHtml("今日已获得积分"+"<font color='#09d8a2'>"+dailyIntegral+"分</font>"));
                            MainActivity.getInstance().setIntegral(usableIntegral);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), result.getErrorDescription());
                }
            }

        });

        request.send(getActivity());
    }
}
