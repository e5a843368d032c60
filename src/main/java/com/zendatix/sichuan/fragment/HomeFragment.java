/*
 * Runs the home screen that shows the last driving score. onCreateView binds the views, then
 * either replays the journey cached in shared preferences or asks the server for the last scores.
 * fetchLastScores and refreshScores parse the same response fields into the views and into fields
 * shared on the fragment, save them as a JourneyRecord through saveJourney for loadJourney to
 * restore, and finish with showScore, which maps the risk score to a ring, label and colors.
 * Refreshes come from onHiddenChanged and from a broadcast receiver, and the user's area code
 * picks the insurance wording, the visible menu rows and where the insurance row leads.
 */
package com.zendatix.sichuan.fragment;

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
import com.zendatix.sichuan.activity.InsuranceConsultActivity;
import com.zendatix.sichuan.activity.MainActivity;
import com.zendatix.sichuan.activity.PointRankingActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetCustomerTypeRequestModel;
import com.zendatix.sichuan.models.requestModels.GetLastScoresRequestModel;
import com.zendatix.sichuan.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GetCustomerTypeRequest;
import com.zendatix.sichuan.request.GetLastScoresRequest;
import com.zendatix.sichuan.request.GiftMoneyHistoryRequest;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;
import com.zendatix.sichuan.utilities.PreferenceStore;

import org.json.JSONException;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Written, together with channelUrl, only by a successful customer-type response in
     * loadInsuranceType.
     */
    private int channelGroup;
    ColorfulRingProgressView ringProgress;
    private RelativeLayout leftLayout, historyLayout, insuranceLayout, withdrawLayout, moneyLayout, totalScoreLayout, signLayout;

    private TextView percentText, percentDownText, percentUnitText;
    private TextView rankingText, integralText, coinsMoneyText, titleText, signText, totalScoreText, insuranceTitleText, insuranceSubtitleText;
    /**
     * distanceTravelled, startTime, duration and rank are overwritten by every parsed score
     * response and copied from there into the saved JourneyRecord.
     */
    private Double distanceTravelled;
    private String startTime, duration, rank, channelUrl;
    /**
     * Null until the first onCreateView, so the null check there gives one registration per
     * fragment instance.
     */
    private RefreshReceiver refreshReceiver;
    /**
     * Points granted by the last sign-in response; the banner appears only when this is above
     * zero.
     */
    private int signIntegral;
    /**
     * Name of the shared preferences file, not a key inside it; saveJourney and loadJourney must
     * use the same name to see the same data.
     */
    private String journeyPrefKey = "last_journey_data";
    private ImageView insuranceIcon;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The receiver is registered once on the activity for the "RefreshDataReceive" action, also
        // when the view is recreated, and onDestroy unregisters it. Each matching broadcast triggers
        // refreshScores.
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            getActivity().registerReceiver(refreshReceiver, new IntentFilter("RefreshDataReceive"));
        }

        bindViews(view);
        // With nothing saved yet this record has userId 0, riskScore 0 and every string "0".
        JourneyRecord record = loadJourney();

        // Show the cached journey if it belongs to the current user, otherwise ask the server
        if(record.getRiskScore() != 0 && record.getUserId() == UserModel.getInstance().getmAppId()) {
            // -1 gets the no-journey layout here; showScore(-1) below repeats it and also greys
            // the label and zeroes the money and points texts.
            if(record.getRiskScore() != -1) {
                titleText.setText("本次行程");
                coinsMoneyText.setText(record.getGiveMoney());
                rankingText.setText(record.getRank());
                integralText.setText(record.getIntegral());
                totalScoreText.setText("" + record.getTotalIntegral());
            } else {
                titleText.setText("爱评驾");
                percentText.setVisibility(View.GONE);
                percentUnitText.setVisibility(View.GONE);
                percentDownText.setText("您暂未开始行程");
            }
            // Called after the texts are set so that its no-journey branch can overwrite the money
            // and points values.
            this.showScore(record.getRiskScore());
        } else {
            fetchLastScores(false);
        }

        // Sign in once, then remember it in the preference store
        if (!PreferenceStore.getInstance().getBoolean("qiandao")) {
            checkSignIn();
            PreferenceStore.getInstance().putBoolean(true, "qiandao");
        }

        return view;
    }

    /**
     * Sends a signed last-scores request carrying the device token and app id, with a progress HUD
     * that the callback dismisses.
     */
    private void fetchLastScores(boolean isRefresh) {
        final GetLastScoresRequestModel model = new GetLastScoresRequestModel();
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        model.setAppId(UserModel.getInstance().getmAppId());
        final GetLastScoresRequest request = new GetLastScoresRequest(model);
        request.setSigned(true);
        final ProgressHUD progressHud = ProgressHUD.show(getActivity(), "请求数据中...", true, false, null);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest result) {
                Logger.logDebug("MainFragment", "结束请求：" + System.currentTimeMillis());
                // Dismissed before the success check, so the HUD also closes when the request
                // fails.
                progressHud.dismiss();
                if( GeneralUtils.isRequestSuccessful(result)) {
                    // Starts at 0 so that a JSONException on the first read still leaves showScore
                    // a value. Example: a response missing "giveMoney" has riskScore read, then
                    // throws; no texts change and nothing is saved, yet the ring shows the parsed
                    // score.
                    int riskScore = 0;
                    try {
                        riskScore    = result.getResponseJson().getInt("riskScore");
                        double giveMoney = result.getResponseJson().getDouble("giveMoney");
                        distanceTravelled = result.getResponseJson().getDouble("distanceTravelled");
                        duration = result.getResponseJson().getString("duration");
                        rank = result.getResponseJson().getString("rank");
                        int integral = result.getResponseJson().getInt("integral");
                        int totalIntegral = result.getResponseJson().getInt("totalIntegral");
                        // The total is shown for every successful response, including riskScore
                        // -1, before the branch below.
                        totalScoreText.setText("" + totalIntegral);
                        // Only a real score updates the per-trip texts and the cache, and
                        // startTime is read only here, so a -1 response need not carry it.
                        if(riskScore != -1) {
                            startTime = result.getResponseJson().getString("startTime");
                            titleText.setText("本次行程");
                            coinsMoneyText.setText(""+ giveMoney);
                            rankingText.setText(rank);
                            integralText.setText(""+integral);
                            JourneyRecord journeyRecord = new JourneyRecord();
                            journeyRecord.setUserId(UserModel.getInstance().getmAppId());
                            journeyRecord.setRiskScore(riskScore);
                            journeyRecord.setGiveMoney("" + giveMoney);
                            journeyRecord.setIntegral("" + integral);
                            journeyRecord.setRank("" + rank);
                            journeyRecord.setStartTime(startTime);
                            journeyRecord.setDistanceTravelled("" + String.valueOf(distanceTravelled));
                            journeyRecord.setDuration(duration);
                            journeyRecord.setTotalIntegral(totalIntegral);
                            saveJourney(journeyRecord);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so the ring is repainted even when parsing stopped part
                    // way.
                    showScore(riskScore);
                }
            }
        });
        request.send(getActivity());
        Logger.logDebug("MainFragment", "开始请求：" + System.currentTimeMillis());

    }

    /**
     * Same request, parsing and caching as fetchLastScores but with no progress HUD. The broadcast
     * receiver and onHiddenChanged call it, so it can run while the screen is in use.
     */
    public void refreshScores () {
        final GetLastScoresRequestModel model = new GetLastScoresRequestModel();
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        model.setAppId(UserModel.getInstance().getmAppId());
        final GetLastScoresRequest request = new GetLastScoresRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {

            // Lives on this callback instance, so each refresh request has its own copy.
            private int totalIntegral;
            @Override
            public void onResult(BaseRequest result) {
                Logger.logDebug("MainFragment", "结束请求：" + System.currentTimeMillis());
                if( GeneralUtils.isRequestSuccessful(result)) {
                    int riskScore = 0;
                    try {
                        riskScore    = result.getResponseJson().getInt("riskScore");
                        double giveMoney = result.getResponseJson().getDouble("giveMoney");
                        distanceTravelled = result.getResponseJson().getDouble("distanceTravelled");
                        duration = result.getResponseJson().getString("duration");
                        rank = result.getResponseJson().getString("rank");
                        int integral = result.getResponseJson().getInt("integral");
                        totalIntegral = result.getResponseJson().getInt("totalIntegral");
                        totalScoreText.setText("" + totalIntegral);
                        if(riskScore != -1) {
                            startTime = result.getResponseJson().getString("startTime");
                            titleText.setText("本次行程");
                            coinsMoneyText.setText(""+ giveMoney);
                            rankingText.setText(rank);
                            integralText.setText(""+integral);
                            JourneyRecord journeyRecord = new JourneyRecord();
                            journeyRecord.setUserId(UserModel.getInstance().getmAppId());
                            journeyRecord.setRiskScore(riskScore);
                            journeyRecord.setGiveMoney("" + giveMoney);
                            journeyRecord.setIntegral("" + integral);
                            journeyRecord.setRank("" + rank);
                            journeyRecord.setStartTime(startTime);
                            journeyRecord.setDistanceTravelled("" + String.valueOf(distanceTravelled));
                            journeyRecord.setDuration(duration);
                            journeyRecord.setTotalIntegral(totalIntegral);
                            saveJourney(journeyRecord);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showScore(riskScore);
                }
            }
        });
        request.send(getActivity());
        Logger.logDebug("MainFragment", "开始请求：" + System.currentTimeMillis());
    }

    /**
     * Writes the score text and shows the score and unit views first; the no-journey branch then
     * hides them again.
     */
    private void showScore(int riskScore) {
        percentText.setText("" + riskScore);
        percentText.setVisibility(View.VISIBLE);
        percentUnitText.setVisibility(View.VISIBLE);
        // Bands are inclusive: 90–100, 80–89, 60–79 and 0–59 differ only in label and text color,
        // and all use the same ring gradient. Example: 85 lands in the second band with the ring
        // at 85; -1, 101 or -5 take the last branch.
        if(riskScore >= 90 && riskScore <= 100) {
            percentDownText.setText("佳-持之以恒");
            percentDownText.setTextColor(Color.parseColor("#FFCD5E"));
            percentText.setTextColor(Color.parseColor("#FFCD5E"));
            ringProgress.setFgColorStart(Color.parseColor("#5f83f8"));
            ringProgress.setFgColorEnd(Color.parseColor("#94ecff"));
            ringProgress.setPercent(riskScore);
        } else if(riskScore >= 80 && riskScore <= 89) {
            percentDownText.setText("优-精益求精");
            percentDownText.setTextColor(Color.parseColor("#84ccfd"));
            percentText.setTextColor(Color.parseColor("#84ccfd"));
            ringProgress.setFgColorStart(Color.parseColor("#5f83f8"));
            ringProgress.setFgColorEnd(Color.parseColor("#94ecff"));
            ringProgress.setPercent(riskScore);
        } else if(riskScore >= 60 && riskScore <= 79) {
            percentDownText.setText("中-再接再厉");
            percentDownText.setTextColor(Color.parseColor("#09D8A3"));
            percentText.setTextColor(Color.parseColor("#09D8A3"));
            ringProgress.setFgColorStart(Color.parseColor("#5f83f8"));
            ringProgress.setFgColorEnd(Color.parseColor("#94ecff"));
            ringProgress.setPercent(riskScore);
        } else if(riskScore >= 0 && riskScore <= 59) {
            percentDownText.setText("差-尚需努力");
            percentDownText.setTextColor(Color.parseColor("#f92f4b"));
            percentText.setTextColor(Color.parseColor("#f92f4b"));
            ringProgress.setFgColorStart(Color.parseColor("#5f83f8"));
            ringProgress.setFgColorEnd(Color.parseColor("#94ecff"));
            ringProgress.setPercent(riskScore);
        } else {
            // The ring is drawn at 98 whatever the input, and the money and points texts are reset
            // to zero.
            titleText.setText("爱评驾");
            percentText.setVisibility(View.GONE);
            percentUnitText.setVisibility(View.GONE);
            percentDownText.setText("您暂未开始行程");
            percentDownText.setTextColor(Color.parseColor("#8F8F8F"));
            ringProgress.setPercent(98);
            ringProgress.setFgColorStart(Color.parseColor("#5f83f8"));
            ringProgress.setFgColorEnd(Color.parseColor("#94ecff"));
            coinsMoneyText.setText("0.0");
            integralText.setText("0");
        }
    }

    /**
     * Must run before any other method here touches a view field, since those fields stay null
     * until assigned here.
     */
    private void bindViews(View view) {
        leftLayout = view.findViewById(R.id.im_left);
        leftLayout.setVisibility(View.INVISIBLE);
        titleText = view.findViewById(R.id.txt_title);
        titleText.setTextColor(Color.parseColor("#000000"));
        titleText.setText("爱评驾");
        ringProgress = view.findViewById(R.id.crpv);
        percentText = view.findViewById(R.id.tvPercent);
        percentDownText = view.findViewById(R.id.tvPercent_down);
        percentUnitText = view.findViewById(R.id.tvPercent_fen);

        rankingText = view.findViewById(R.id.tv_ranking);
        integralText = view.findViewById(R.id.tv_jifen);
        totalScoreText = view.findViewById(R.id.tv_zongjifen);
        // Runs before coinsMoneyText is bound; 100 lands in the top band, which leaves that view
        // alone. A value outside 0–100 here would reach the last branch and use coinsMoneyText
        // while it is still null.
        showScore(100);
        coinsMoneyText = view.findViewById(R.id.tv_coins_money);
        historyLayout = view.findViewById(R.id.rl_history);
        historyLayout.setOnClickListener(this);
        insuranceLayout = view.findViewById(R.id.rl_toubao);
        insuranceLayout.setOnClickListener(this);
        insuranceIcon = view.findViewById(R.id.iv_insurance);
        insuranceTitleText = view.findViewById(R.id.tv_main_insurance);
        insuranceSubtitleText = view.findViewById(R.id.tv_main_insurance1);
        // Area code 1003 relabels the insurance row and loads the customer type; onClick sends the
        // same row to InsuranceConsultActivity for this code.
        if(UserModel.getInstance().getAreaCode() == 1003) {
            insuranceIcon.setImageDrawable(getResources().getDrawable(R.drawable.insurance1));
            insuranceTitleText.setText("车险投保");
            insuranceSubtitleText.setText("一键投保快如闪电");
            loadInsuranceType();
        }

        withdrawLayout = view.findViewById(R.id.rl_withdraw);
        withdrawLayout.setOnClickListener(this);
        moneyLayout = view.findViewById(R.id.rl_money);
        totalScoreLayout = view.findViewById(R.id.rl_zongjifen);
        signLayout = view.findViewById(R.id.rl_qiandao);

        signText = view.findViewById(R.id.tv_qiandao_jifen);
    }

    /**
     * Sends a signed customer-type request with the app id. A response that passes
     * isRequestSuccessful but has "success" false shows an error dialog built from the request's
     * error description; otherwise channelGroup and channelUrl are stored.
     */
    private void loadInsuranceType() {
        final GetCustomerTypeRequestModel requestModel = new GetCustomerTypeRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());

        final GetCustomerTypeRequest request = new GetCustomerTypeRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest result) throws JSONException {
                if (GeneralUtils.isRequestSuccessful(result)) {
                    boolean success = result.getResponseJson().getBoolean("success");
                    if (!success) {
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), result.getErrorDescription());
                    } else {
                        channelGroup = result.getResponseJson().getInt("channelGroup");
                        channelUrl = result.getResponseJson().getString("url");
                    }
                }
            }
        });
        request.send(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 刷新数据
        if(!hidden){
            refreshScores();
        }
    }

    /**
     * Area 0 shows the withdraw and money rows and hides insurance, leaving the total-score row as
     * it was. Any other code, 1001 included, shows the insurance and total-score rows and hides
     * the other two. It needs bindViews to have run first.
     */
    public void updateMenuVisibility() {
        int areaCode = UserModel.getInstance().getAreaCode();
        switch(areaCode) {
            case 0:
                withdrawLayout.setVisibility(View.VISIBLE);
                moneyLayout.setVisibility(View.VISIBLE);
                insuranceLayout.setVisibility(View.GONE);
                break;
            case 1001:
                insuranceLayout.setVisibility(View.VISIBLE);
                moneyLayout.setVisibility(View.GONE);
                withdrawLayout.setVisibility(View.GONE);
                totalScoreLayout.setVisibility(View.VISIBLE);
                break;
            default:
                insuranceLayout.setVisibility(View.VISIBLE);
                moneyLayout.setVisibility(View.GONE);
                withdrawLayout.setVisibility(View.GONE);
                totalScoreLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_history:
                Intent intent = new Intent(SDApplication.getInstance(), HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_toubao:
                if(UserModel.getInstance().getAreaCode() == 1003) {
                    Intent consultIntent = new Intent(getActivity(), InsuranceConsultActivity.class);
                    startActivity(consultIntent);
                } else {
                    Intent rankingIntent = new Intent(SDApplication.getInstance(), PointRankingActivity.class);
                    startActivity(rankingIntent);
                }
                break;

            case R.id.rl_withdraw:
                // Withdrawal is handed to the MainActivity instance held by
                // MainActivity.getInstance().
                MainActivity.getInstance().checkPolicyStatus();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the sign-on call through a GiftMoneyHistoryRequest whose URL is replaced, carrying the
     * app id and device token. A result with "success" false shows an error dialog; an integral of
     * 0 or less leaves the banner hidden.
     */
    private void checkSignIn() {
        PresentMoneyRequestModel model = new PresentMoneyRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        GiftMoneyHistoryRequest request = new GiftMoneyHistoryRequest(model);
        request.setSigned(true);
        request.setUrl("http://service.example/api/data/signon");
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest result) throws JSONException {
                if(GeneralUtils.isRequestSuccessful(result)) {
                    boolean success = result.getResponseJson().getBoolean("success");
                    if(!success) {
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), result.getErrorDescription());
                    } else {
                        signIntegral = result.getResponseJson().getInt("integral");
                        if(signIntegral > 0) {
                            signText.setText("签到成功!恭喜您本次获得" + signIntegral + "个积分");
                            signLayout.setVisibility(View.VISIBLE);
                            // The banner is shown for 3000 ms and then hidden. A new Handler with
                            // no arguments binds to the Looper of the thread running this
                            // callback, so that thread must have one.
                            new DelayHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    signLayout.setVisibility(View.GONE);
                                }
                            }, 3000);

                        }
                    }
                }
            }
        });
        request.send(getActivity());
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
        // Pairs with the registration in onCreateView; tying it to onDestroy keeps one receiver
        // across view recreation.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Holds one cached journey with the same fields saveJourney writes. Money, points, rank, time,
     * distance and duration are strings as shown in the views; userId, riskScore and totalIntegral
     * are ints.
     */
    class JourneyRecord {
        private int userId;
        private int riskScore;
        private String giveMoney;
        private String integral;
        private String rank;
        private String startTime;
        private String distanceTravelled;
        private String duration;

        public int getTotalIntegral() {
            return totalIntegral;
        }

        public void setTotalIntegral(int totalIntegral) {
            this.totalIntegral = totalIntegral;
        }

        private int totalIntegral;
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

    /**
     * Writes one preference per field and uses commit, which writes synchronously before
     * returning. The key names must match the reads in loadJourney.
     */
    public void saveJourney(JourneyRecord record) {
        // The application's preferences, as the score may arrive after the fragment left its activity.
        SharedPreferences.Editor editor = SDApplication.getInstance().getSharedPreferences(journeyPrefKey, Context.MODE_PRIVATE).edit();
        editor.putInt("userId", record.getUserId());
        editor.putInt("riskScore", record.getRiskScore());
        editor.putString("giveMoney", record.getGiveMoney());
        editor.putString("integral", record.getIntegral());
        editor.putString("rank", record.getRank());
        editor.putString("startTime", record.getStartTime());
        editor.putString("distanceTravelled", record.getDistanceTravelled());
        editor.putString("duration", record.getDuration());
        editor.putInt("totalIntegral", record.getTotalIntegral());
        editor.commit();
    }

    /**
     * Reads the same file through getActivity(), so it works only while the fragment is attached.
     * Absent keys give 0 for ints and "0" for strings, and onCreateView treats riskScore 0 as no
     * cache.
     */
    public JourneyRecord loadJourney() {
        JourneyRecord record = new JourneyRecord();
        SharedPreferences pref = getActivity().getSharedPreferences(journeyPrefKey, Context.MODE_PRIVATE);
        record.setUserId(pref.getInt("userId", 0));
        record.setRiskScore(pref.getInt("riskScore", 0));
        record.setGiveMoney(pref.getString("giveMoney", "0"));
        record.setIntegral(pref.getString("integral", "0"));
        record.setRank(pref.getString("rank", "0"));
        record.setStartTime(pref.getString("startTime", "0"));
        record.setDistanceTravelled(pref.getString("distanceTravelled", "0"));
        record.setDuration(pref.getString("duration", "0"));
        record.setTotalIntegral(pref.getInt("totalIntegral", 0));
        return record;
    }

    /**
     * Registered on the activity, so it keeps receiving while the fragment is hidden; the action
     * check repeats the filter's.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("RefreshDataReceive")) {
                refreshScores();
            }
        }
    }

    /**
     * Adds nothing to Handler; its only use is delaying the hiding of the sign-in banner.
     */
    private class DelayHandler extends Handler {
    }
}
