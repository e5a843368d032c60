/*
 * Shows the home screen's score dial and the latest journey's figures for the signed-in user. The
 * figures come from a copy cached in shared preferences or are fetched from the server.
 * onCreateView inflates the layout and registers a broadcast receiver. It then fills the views
 * from the cache when the cache holds a non-zero score for the current app id, and otherwise calls
 * getDate. Each successful fetch writes its result back through saveLastJourneyData and repaints
 * the dial through setYibiaopan. The same fetch runs without a progress dialog when the fragment
 * is unhidden or a "RefreshDataReceive" broadcast arrives. For area code 1003 the insurance tile
 * depends on a channel group and link loaded from the server, and a one-time sign-in request may
 * show a reward banner for three seconds.
 */
package com.zendatix.sichuan.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.activity.ColorfulRingProgressView;
import com.zendatix.sichuan.activity.HistoryActivity;
import com.zendatix.sichuan.activity.MainActivity;
import com.zendatix.sichuan.activity.PointRankingActivity;
import com.zendatix.sichuan.activity.WebViewActivity;
import com.zendatix.sichuan.activity.WebViewHaveHeadActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetCustomerTypeRequestModel;
import com.zendatix.sichuan.models.requestModels.GetLastScoresRequestModel;
import com.zendatix.sichuan.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.sichuan.requests.BaseRequest;
import com.zendatix.sichuan.requests.GetCustomerTypeRequest;
import com.zendatix.sichuan.requests.GetLastScroesRequest;
import com.zendatix.sichuan.requests.PresentMoneyRequest;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;
import com.zendatix.sichuan.utilities.PreferenceStore;

import org.json.JSONException;

/**
 * 主页
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MainFragment";

    private RelativeLayout rl_history;
    private RelativeLayout rl_toubao;
    private TextView jouney_time;
    private TextView tvPercent;
    private TextView tvPercent_fen;
    private TextView tvPercent_down;
    private TextView tv_coins_money;
    private TextView tv_ranking;
    private TextView tv_jifen;
    private TextView tv_zongjifen;

    private TextView tv_shichang;
    private TextView tv_licheng;
    /**
     * Rank text from the latest response; it is shown in tv_ranking and copied into the cached
     * journey.
     */
    private String rank;
    private TextView title;

    /**
     * licheng and shichang hold distanceTravelled and duration from the latest response; they are
     * only written into the cache, never shown here.
     */
    private Double licheng;
    private String shichang;
    private RelativeLayout im_lf;
    /**
     * startTime of the latest scored journey; it is read only when riskScore is not -1.
     */
    private String begantime;
    ColorfulRingProgressView crpv;
    private TextView tv_all_coins_money;
    /**
     * Registered in onCreateView and unregistered in onDestroy; each matching broadcast triggers a
     * silent reload.
     */
    private RefreshDataReceive mRefreshDataReceive;
    private RelativeLayout rl_withdraw;
    private RelativeLayout rl_money;
    private TextView tv_qiandao_jifen;
    private RelativeLayout rl_qiandao;
    /**
     * Points granted by the last sign-in response; the banner appears only when this is above 0.
     */
    private int integral;
    private ImageView iv_insurance;
    private TextView tv_main_insurance;
    private TextView tv_main_insurance1;
    /**
     * Stays 0 until getCustomerType or getCustomerTypes stores the server value. onClick treats 0,
     * or a blank channelGroupUrl, as not loaded, and only the values 1 or 2 open a page.
     */
    private int channelGroup;
    private String channelGroupUrl;
    /**
     * Name of the preferences file that holds the cached journey; saveLastJourneyData and
     * getLastJourneyData must use the same name to see each other's data.
     */
    private String LAST_JOURNEY_DATA="last_journey_data";
    private RelativeLayout rl_zongjifen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container,
                false);
        mRefreshDataReceive = new RefreshDataReceive();
        // This action string must match the check in RefreshDataReceive.onReceive, or broadcasts
        // will be ignored.
        getActivity().registerReceiver(mRefreshDataReceive, new IntentFilter(
                "RefreshDataReceive"));
        // initView must run first, because every view field used below is assigned there.
        initView(view);
        LastJourneyBean journeyBean = getLastJourneyData();
        // A stored riskScore of 0 is the default that getLastJourneyData returns, so it means
        // nothing is cached. The user id check keeps one account's journey from showing for
        // another. For example, a fresh install reads 0 and goes to getDate(false), which shows a
        // progress dialog.
        if (journeyBean.getRiskScore() != 0 && journeyBean.getUserId() == UserModel.getInstance().getmAppId()) {
            // A cached -1 shows the no-journey text instead of the figures; setYibiaopan(-1) below
            // then also zeroes the money and points.
            if (journeyBean.getRiskScore() != -1) {
                title.setText("本次行程");
                tv_coins_money.setText(journeyBean.getGiveMoney());
                tv_ranking.setText(journeyBean.getRank());
                tv_jifen.setText(journeyBean.getIntegral());
                tv_zongjifen.setText(""+journeyBean.getTotalIntegral());
            } else {
                title.setText("爱评驾");
                tvPercent.setVisibility(View.GONE);
                tvPercent_fen.setVisibility(View.GONE);
                tvPercent_down.setText("您暂未开始行程");
            }
            setYibiaopan(journeyBean.getRiskScore());
        } else {
            getDate(false);
        }
        // The "qiandao" flag lets the sign-in request go out at most once while the flag stays
        // true. It is set right after the request starts and before any reply, so this path does
        // not resend a failed request.
        boolean isSignined = PreferenceStore.getInstance().getBoolean("qiandao");
        if (!isSignined) {
            getSigninedData();
            PreferenceStore.getInstance().putBoolean(true, "qiandao");
        }
        return view;
    }

    /**
     * Fetches the latest journey behind a progress dialog. The callback dismisses the dialog
     * before checking the result, so a failed request still clears it.
     */
    private void getDate(boolean isrefresh) {
        GetLastScoresRequestModel getLastScoresRequestModel = new GetLastScoresRequestModel();
        getLastScoresRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        getLastScoresRequestModel.setAppId(UserModel.getInstance().getmAppId());

        GetLastScroesRequest request = new GetLastScroesRequest(getLastScoresRequestModel);
        request.setUseEncryption(true);
        final ProgressHUD hud = ProgressHUD.show(getActivity(), "请求数据中...", true, false, null);

        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                Logger.logDebug("MainFragment", "结束请求：" + System.currentTimeMillis());
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(request)) {
                    // If a JSONException occurs, riskScore keeps whatever was parsed before it, or
                    // 0 if the first read failed, and setYibiaopan below runs with that value
                    // either way.
                    int riskScore = 0;
                    try {
                        riskScore = request.getResponseObject().getInt("riskScore");
                        double giveMoney = request.getResponseObject().getDouble("giveMoney");
                        licheng = request.getResponseObject().getDouble("distanceTravelled");
                        shichang = request.getResponseObject().getString("duration");
                        rank = request.getResponseObject().getString("rank");
                        int integral = request.getResponseObject().getInt("integral");
                        int totalIntegral = request.getResponseObject().getInt("totalIntegral");
                        // The total points are shown even when riskScore is -1, because they are
                        // set before the branch.
                        tv_zongjifen.setText(""+totalIntegral);
                        // -1 means there is no journey to show. Nothing else is displayed or
                        // cached, so the previously cached journey stays in preferences, and
                        // setYibiaopan(-1) draws the placeholder. For a score of 85 the figures
                        // are shown and saved, and the dial takes the 80–89 band.
                        if (riskScore != -1) {
                            begantime = request.getResponseObject().getString("startTime");

                            title.setText("本次行程");
                            tv_coins_money.setText(giveMoney + "");
                            tv_ranking.setText(rank);
                            tv_jifen.setText(integral + "");
                            // The bean mirrors the response with numbers turned into strings, so
                            // giveMoney 1.5 is stored as "1.5" and onCreateView can put it
                            // straight into a text view.
                            LastJourneyBean journeyBean = new LastJourneyBean();
                            journeyBean.setUserId(UserModel.getInstance().getmAppId());
                            journeyBean.setRiskScore(riskScore);
                            journeyBean.setGiveMoney(giveMoney + "");
                            journeyBean.setIntegral(integral + "");
                            journeyBean.setRank(rank + "");
                            journeyBean.setStartTime(begantime);
                            journeyBean.setDistanceTravelled(String.valueOf(licheng) + "");
                            journeyBean.setDuration(shichang);
                            journeyBean.setTotalIntegral(totalIntegral);
                            saveLastJourneyData(journeyBean);
                    }} catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setYibiaopan(riskScore);
                }
            }
        });
        request.executeRequest(getActivity());
        Logger.logDebug("MainFragment", "开始请求：" + System.currentTimeMillis());
    }


    /**
     * Same request, parsing and caching as getDate but without a progress dialog. It serves the
     * silent reloads from onHiddenChanged and the broadcast receiver.
     */
    public void getDataNoDialig() {
        GetLastScoresRequestModel getLastScoresRequestModel = new GetLastScoresRequestModel();
        getLastScoresRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        getLastScoresRequestModel.setAppId(UserModel.getInstance().getmAppId());

        GetLastScroesRequest request = new GetLastScroesRequest(getLastScoresRequestModel);
        request.setUseEncryption(true);

        request.setRequestHandler(new BaseRequest.RequestHandler() {
            // Holds the total points of this one response; each call builds a new handler, so the
            // value does not carry over between requests.
            private int totalIntegral;

            @Override
            public void requestFinished(BaseRequest request) {
                Logger.logDebug("MainFragment", "结束请求：" + System.currentTimeMillis());
                // There is no dialog to dismiss here, so a failed request leaves the screen
                // exactly as it was.
                if (GeneralUtils.isRequestSuccessful(request)) {
                    int riskScore = 0;
                    try {
                        riskScore = request.getResponseObject().getInt("riskScore");
                        double giveMoney = request.getResponseObject().getDouble("giveMoney");
                        licheng = request.getResponseObject().getDouble("distanceTravelled");
                        shichang = request.getResponseObject().getString("duration");
                        rank = request.getResponseObject().getString("rank");
                        int integral = request.getResponseObject().getInt("integral");
                         totalIntegral = request.getResponseObject().getInt("totalIntegral");
                        tv_zongjifen.setText(""+totalIntegral);
                        // As in getDate, -1 leaves the journey figures and the cache untouched and
                        // lets setYibiaopan draw the no-journey state.
                        if (riskScore != -1) {
                            begantime = request.getResponseObject().getString("startTime");

                            title.setText("本次行程");
                            tv_coins_money.setText(giveMoney + "");
                            tv_ranking.setText(rank);
                            tv_jifen.setText(integral + "");
                            LastJourneyBean journeyBean = new LastJourneyBean();
                            journeyBean.setUserId(UserModel.getInstance().getmAppId());
                            journeyBean.setRiskScore(riskScore);
                            journeyBean.setGiveMoney(giveMoney + "");
                            journeyBean.setIntegral(integral + "");
                            journeyBean.setRank(rank + "");
                            journeyBean.setStartTime(begantime);
                            journeyBean.setDistanceTravelled(String.valueOf(licheng) + "");
                            journeyBean.setDuration(shichang);
                            journeyBean.setTotalIntegral(totalIntegral);
                            saveLastJourneyData(journeyBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setYibiaopan(riskScore);
                }
            }
        });
        request.executeRequest(getActivity());
        Logger.logDebug("MainFragment", "开始请求：" + System.currentTimeMillis());
    }


    /**
     * 判断分数范围调不同的。。
     *
     * @param riskScore 行程分数
     */
    private void setYibiaopan(int riskScore) {

        // Bands are checked from the top: 90–100, 80–89, 60–79 and 0–59. Each band sets its own
        // label and text colour but the same ring gradient, and the ring is filled to the score
        // itself. Any other value, such as -1 or 101, falls to the last branch.
        tvPercent.setText(riskScore + "");
        // These are made visible again because the no-journey state, here or in onCreateView,
        // hides them.
        tvPercent.setVisibility(View.VISIBLE);
        tvPercent_fen.setVisibility(View.VISIBLE);
        if (riskScore >= 90 && riskScore <= 100) {
            tvPercent_down.setText("佳-持之以恒");
            tvPercent_down.setTextColor(Color.parseColor("#FFCD5E"));
            tvPercent.setTextColor(Color.parseColor("#FFCD5E"));
            crpv.setFgColorStart(Color.parseColor("#5f83f8"));
            crpv.setFgColorEnd(Color.parseColor("#94ecff"));
            crpv.setPercent(riskScore);
        } else if (riskScore >= 80 && riskScore <= 89) {
            tvPercent_down.setText("优-精益求精");
            tvPercent_down.setTextColor(Color.parseColor("#84ccfd"));
            tvPercent.setTextColor(Color.parseColor("#84ccfd"));

            crpv.setFgColorStart(Color.parseColor("#5f83f8"));
            crpv.setFgColorEnd(Color.parseColor("#94ecff"));
            crpv.setPercent(riskScore);

        } else if (riskScore >= 60 && riskScore <= 79) {

            tvPercent_down.setText("中-再接再厉");
            tvPercent_down.setTextColor(Color.parseColor("#09D8A3"));
            tvPercent.setTextColor(Color.parseColor("#09D8A3"));

            crpv.setFgColorStart(Color.parseColor("#5f83f8"));
            crpv.setFgColorEnd(Color.parseColor("#94ecff"));
            crpv.setPercent(riskScore);
        } else if (riskScore >= 0 && riskScore <= 59) {

            tvPercent_down.setText("差-尚需努力");
            tvPercent_down.setTextColor(Color.parseColor("#f92f4b"));
            tvPercent.setTextColor(Color.parseColor("#f92f4b"));

            crpv.setFgColorStart(Color.parseColor("#5f83f8"));
            crpv.setFgColorEnd(Color.parseColor("#94ecff"));
            crpv.setPercent(riskScore);
        } else {
            // No-journey state: the ring is drawn at 98 rather than at the score, the score text
            // is hidden, and money and points reset to 0. This branch touches tv_coins_money, so
            // it must not run before initView has assigned that field.
            title.setText("爱评驾");
            tvPercent.setVisibility(View.GONE);
            tvPercent_fen.setVisibility(View.GONE);

            tvPercent_down.setText("您暂未开始行程");
            tvPercent_down.setTextColor(Color.parseColor("#8F8F8F"));
            crpv.setPercent(98);
            crpv.setFgColorStart(Color.parseColor("#5f83f8"));
            crpv.setFgColorEnd(Color.parseColor("#94ecff"));
            tv_coins_money.setText("0.0");
            tv_jifen.setText("0");
        }

    }

    /**
     * Looks up the views and sets their starting state; the position of the setYibiaopan call
     * within it matters.
     */
    private void initView(View view) {
        im_lf = view.findViewById(R.id.im_left);
        // INVISIBLE rather than GONE hides the left header control but keeps its space in the
        // layout.
        im_lf.setVisibility(View.INVISIBLE);
        title = view.findViewById(R.id.txt_title);
        title.setTextColor(Color.parseColor("#000000"));
        title.setText("爱评驾");

        crpv = view.findViewById(R.id.crpv);
        tvPercent = view.findViewById(R.id.tvPercent);
        tvPercent_down = view.findViewById(R.id.tvPercent_down);
        tvPercent_fen = view.findViewById(R.id.tvPercent_fen);
        tv_ranking = view.findViewById(R.id.tv_ranking);
        tv_jifen = view.findViewById(R.id.tv_jifen);
        tv_zongjifen = view.findViewById(R.id.tv_zongjifen);
        // Draws a full dial before any data arrives. It runs before tv_coins_money is looked up,
        // which works only because 100 takes the first band and that band never touches
        // tv_coins_money.
        setYibiaopan(100);


        tv_coins_money = view.findViewById(R.id.tv_coins_money);
        rl_history = view.findViewById(R.id.rl_history);
        rl_history.setOnClickListener(this);
        rl_toubao = view.findViewById(R.id.rl_toubao);
        rl_toubao.setOnClickListener(this);
        iv_insurance = view.findViewById(R.id.iv_insurance);
        tv_main_insurance = view.findViewById(R.id.tv_main_insurance);
        tv_main_insurance1 = view.findViewById(R.id.tv_main_insurance1);
        // Area 1003 turns the tile into the insurance entry and prefetches its channel, so a later
        // tap can open the page without a round trip.
        if(UserModel.getInstance().getAreaCode()==1003){
            iv_insurance.setImageDrawable(getResources().getDrawable(R.drawable.insurance1));
            tv_main_insurance.setText("车险投保");
            tv_main_insurance1.setText("一键投保快如闪电");
            getCustomerType();
        }
        // These tiles are only looked up here; changLayout sets their visibility.
        rl_withdraw = view.findViewById(R.id.rl_withdraw);
        rl_withdraw.setOnClickListener(this);
        rl_money = view.findViewById(R.id.rl_money);
        rl_zongjifen = view.findViewById(R.id.rl_zongjifen);
        rl_qiandao = view.findViewById(R.id.rl_qiandao);
        tv_qiandao_jifen = view.findViewById(R.id.tv_qiandao_jifen);
    }


    /**
     * 渠道获取
     */
    private void getCustomerType() {
        // Background fetch with no dialog. On success it only stores channelGroup and
        // channelGroupUrl for onClick; on a body with success false it shows the server's error
        // text.
        GetCustomerTypeRequestModel model = new GetCustomerTypeRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        GetCustomerTypeRequest request = new GetCustomerTypeRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                if (GeneralUtils.isRequestSuccessful(request)) {

                    // A request that passes GeneralUtils.isRequestSuccessful can still carry
                    // success false in its body, so that flag is checked as well.
                    boolean success = request.getResponseObject().getBoolean("success");
                    if (!success) {
                        showErrorDialog(SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    } else {
                        channelGroup = request.getResponseObject().getInt("channelGroup");
                        channelGroupUrl = request.getResponseObject().getString("url");

                    }

                }
            }
        });
        request.executeRequest(getActivity());
    }

    /**
     * 渠道获取后打开投保页面
     */
    private void getCustomerTypes() {
        // Fetches the same channel data behind a progress dialog and opens the page at once, for a
        // tap that comes before the prefetch has stored a usable channel. A channelGroup other
        // than 1 or 2 is stored but opens nothing.
        GetCustomerTypeRequestModel model = new GetCustomerTypeRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        GetCustomerTypeRequest request = new GetCustomerTypeRequest(model);
        request.setUseEncryption(true);
        final ProgressHUD hud = ProgressHUD.show(getActivity(), "请求数据中...", true, false, null);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(request)) {

                    boolean success = request.getResponseObject().getBoolean("success");
                    if (!success) {
                        showErrorDialog(SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    } else {
                        channelGroup = request.getResponseObject().getInt("channelGroup");
                        channelGroupUrl = request.getResponseObject().getString("url");
                        // 1 opens WebViewActivity and 2 opens WebViewHaveHeadActivity, each given
                        // the link as the "linkUrl" extra; this is the same mapping onClick uses.
                        if (channelGroup == 1) {
                            Intent insuranceIntent = new Intent(getActivity(), WebViewActivity.class);
                            insuranceIntent.putExtra("linkUrl", channelGroupUrl);
                            startActivity(insuranceIntent);
                        } else if (channelGroup == 2) {
                            Intent insuranceIntent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
                            insuranceIntent.putExtra("linkUrl", channelGroupUrl);
                            startActivity(insuranceIntent);
                        }
                    }
                }
            }
        });
        request.executeRequest(getActivity());
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads without a dialog each time the fragment becomes visible again.
        if (!hidden) {
            getDataNoDialig();
        }
    }

    /**
     * Shows the tiles for the user's area code. 0 shows withdraw and money and hides the insurance
     * tile; 1001 and every other code do the reverse and also show the total points tile. Case 0
     * leaves rl_zongjifen as it is. The fields come from initView, so the view must exist before
     * this is called.
     */
    public void changLayout() {
        int areaCode = UserModel.getInstance().getAreaCode();
        switch (areaCode) {
            case 0:
                rl_withdraw.setVisibility(View.VISIBLE);
                rl_money.setVisibility(View.VISIBLE);
                rl_toubao.setVisibility(View.GONE);
                break;
            case 1001:
                rl_toubao.setVisibility(View.VISIBLE);
                rl_money.setVisibility(View.GONE);
                rl_withdraw.setVisibility(View.GONE);
                rl_zongjifen.setVisibility(View.VISIBLE);
                break;
            default:
                rl_toubao.setVisibility(View.VISIBLE);
                rl_money.setVisibility(View.GONE);
                rl_withdraw.setVisibility(View.GONE);
                rl_zongjifen.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // What rl_toubao opens depends on the area code: the insurance page in area 1003, the
        // points ranking everywhere else.
        switch (v.getId()) {
            case R.id.rl_history:
                Intent historyIntent = new Intent(SDApplication.getAppContext(), HistoryActivity.class);
                startActivity(historyIntent);
                break;
            case R.id.rl_toubao:
                if (UserModel.getInstance().getAreaCode() == 1003) {
                    // The channel is not loaded yet, because the prefetch is still running or did
                    // not store one. getCustomerTypes fetches it now and opens the page itself.
                    if (channelGroup == 0 || GeneralUtils.isBlank(channelGroupUrl)) {
                        getCustomerTypes();
                        return;
                    }
                    if (channelGroup == 1) {
                        Intent insuranceIntent = new Intent(getActivity(), WebViewActivity.class);
                        insuranceIntent.putExtra("linkUrl", channelGroupUrl);
                        startActivity(insuranceIntent);
                    } else if (channelGroup == 2) {
                        Intent insuranceIntent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
                        insuranceIntent.putExtra("linkUrl", channelGroupUrl);
                        startActivity(insuranceIntent);
                    }
                } else {
                    Intent intent = new Intent(SDApplication.getAppContext(), PointRankingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_withdraw:
                // The withdraw tap is left entirely to the activity instance; this fragment does
                // no checks of its own.
                MainActivity.getInstance().checkPolicyStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 签到成功调取
     */
    private void getSigninedData() {
        // Sends the sign-in request to a URL set directly on it. On success with a positive
        // integral, it shows the reward banner and hides it 3000 ms later; zero or negative points
        // show nothing.
        PresentMoneyRequestModel model = new PresentMoneyRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        PresentMoneyRequest request = new PresentMoneyRequest(model);
        request.setUseEncryption(true);
        request.setUrl("http://score-server.example/api/data/signon");
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                if (GeneralUtils.isRequestSuccessful(request)) {
                    boolean success = request.getResponseObject().getBoolean("success");
                    if (!success) {
                        showErrorDialog(SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    } else {
                        integral = request.getResponseObject().getInt("integral");
                        if (integral > 0) {
                            tv_qiandao_jifen.setText("签到成功!恭喜您本次获得"+integral + "个积分");
                            rl_qiandao.setVisibility(View.VISIBLE);
                            // A new handler is made for this single delayed hide; the Runnable
                            // only changes the banner's visibility.
                            new MyHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rl_qiandao.setVisibility(View.GONE);
                                }
                            }, 3000);

                        }
                    }
                }
            }
        });
        request.executeRequest(getActivity());
    }

    /**
     * Adds nothing to Handler; it is used only to post the delayed banner hide.
     */
    private class MyHandler extends Handler {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. Unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        getActivity().unregisterReceiver(mRefreshDataReceive);

    }

    /**
     * Reloads silently when the broadcast's action matches the registered one; any other action is
     * ignored.
     */
    private class RefreshDataReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RefreshDataReceive")) {
                getDataNoDialig();
            }
        }
    }

    /**
     * Writes every field of the bean into the preferences file and commits synchronously, so
     * getLastJourneyData sees the values as soon as this returns.
     */
    public void saveLastJourneyData(LastJourneyBean journeyBean) {
        // The application's preferences, as the score may arrive after the fragment left its activity.
        SharedPreferences preferences = SDApplication.getAppContext().getSharedPreferences(LAST_JOURNEY_DATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("userId", journeyBean.getUserId());
        editor.putInt("riskScore", journeyBean.getRiskScore());
        editor.putString("giveMoney", journeyBean.getGiveMoney());
        editor.putString("integral", journeyBean.getIntegral());
        editor.putString("rank", journeyBean.getRank());
        editor.putString("startTime", journeyBean.getStartTime());
        editor.putString("distanceTravelled", journeyBean.getDistanceTravelled());
        editor.putString("duration", journeyBean.getDuration());
        editor.putInt("totalIntegral", journeyBean.getTotalIntegral());
        editor.commit();
    }

    /**
     * Reads the cache back, using 0 or "0" for any missing key, so a risk score of 0 means nothing
     * was saved. It uses the activity, so the fragment must be attached. Preferences of the same
     * name belong to the whole app, so this reads what saveLastJourneyData wrote.
     */
    public LastJourneyBean getLastJourneyData(){
        LastJourneyBean journeyBean = new LastJourneyBean();
        SharedPreferences preferences = getActivity().getSharedPreferences(LAST_JOURNEY_DATA, Activity.MODE_PRIVATE);
        journeyBean.setUserId(preferences.getInt("userId",0));
        journeyBean.setRiskScore(preferences.getInt("riskScore",0));
        journeyBean.setGiveMoney(preferences.getString("giveMoney","0"));
        journeyBean.setIntegral(preferences.getString("integral","0"));
        journeyBean.setRank(preferences.getString("rank","0"));
        journeyBean.setStartTime(preferences.getString("startTime","0"));
        journeyBean.setDistanceTravelled(preferences.getString("distanceTravelled","0"));
        journeyBean.setDuration(preferences.getString("duration","0"));
        journeyBean.setTotalIntegral(preferences.getInt("totalIntegral",0));
        return  journeyBean;
    }

    /**
     * Cached copy of one journey response. Money, points, rank, start time, distance and duration
     * are kept as strings so they go straight into text views. The user id, score and total points
     * stay ints so onCreateView can compare them.
     */
    class LastJourneyBean{
        private int userId;
        private int riskScore;
        private String giveMoney;
        private String integral;
        private String rank;
        private String startTime;
        private String distanceTravelled;
        private String duration;
        private int totalIntegral;

        public int getTotalIntegral() {
            return totalIntegral;
        }

        public void setTotalIntegral(int totalIntegral) {
            this.totalIntegral = totalIntegral;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getDistanceTravelled() {
            return distanceTravelled;
        }

        public void setDistanceTravelled(String distanceTravelled) {
            this.distanceTravelled = distanceTravelled;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getRiskScore() {
            return riskScore;
        }

        public void setRiskScore(int riskScore) {
            this.riskScore = riskScore;
        }

        public String getGiveMoney() {
            return giveMoney;
        }

        public void setGiveMoney(String giveMoney) {
            this.giveMoney = giveMoney;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
