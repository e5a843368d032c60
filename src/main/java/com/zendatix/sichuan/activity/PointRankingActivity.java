/*
 * Shows the user's points rank: a header with city, rank number, total points and nickname, and a
 * list of ranked users with round portraits. One RankingAdapter is built in initViews over
 * rankingItems, and each reply clears and refills that list in place before notifying the adapter.
 * The first load goes through fetchRanking, which shows a progress HUD. Pull-to-refresh goes
 * through refreshRanking, which sends the same request without the HUD. Both callbacks parse the
 * same fields in the same way.
 */
package com.zendatix.sichuan.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GiftMoneyHistoryRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 积分排名Activity
 * */
public class PointRankingActivity extends BaseActivity {
    /**
     * Used as the log tag for Logger messages from this screen.
     */
    private final String tag = PointRankingActivity.class.getSimpleName();

    private TextView rankNoView;
    private TextView addressView;
    private TextView usernameView;
    private TextView totalPointsView;
    private ListView listView;
    private RankingAdapter adapter;
    private CircleImageView portraitView;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * This is the same list the adapter holds, so it must be changed in place with clear and add.
     * A newly assigned list would not reach the adapter.
     */
    private List<RankingItem> rankingItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_ranking);

        initViews();
        loadData();
    }

    private void initViews(){
        // The back button in the title bar closes the screen.
        findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTextView = findViewById(R.id.txt_title);
        titleTextView.setText("积分排名");
        rankNoView = findViewById(R.id.tv_ranking2);
        totalPointsView = findViewById(R.id.tv_ranking3);
        addressView = findViewById(R.id.tv_address);
        portraitView = findViewById(R.id.user_portrait);
        // The avatar is copied from MainActivity only when that instance and its avatar both
        // exist. Otherwise the layout's own image stays.
        if(MainActivity.getInstance() != null && MainActivity.getInstance().getAvatar() != null){
            portraitView.setImageBitmap(MainActivity.getInstance().getAvatar());
        }
        usernameView = findViewById(R.id.tv_username);
        // Shows the local full name until a successful reply replaces it with the server's
        // nickName.
        usernameView.setText("账户：" + UserModel.getInstance().getFullName());

        listView = findViewById(R.id.lv_point_ranking);
        // Sets a light grey divider 2 pixels high between rows.
        listView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        listView.setDividerHeight(2);
        // The adapter is attached before any data arrives, so the list shows zero rows until the
        // first reply fills rankingItems.
        adapter = new RankingAdapter(this, rankingItems);
        listView.setAdapter(adapter);

        pullRefreshLayout = findViewById(R.id.pullrefersh);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRanking(true);
            }
        });
    }

    private void loadData(){
        // The first load passes false because no pull gesture is in progress.
        fetchRanking(false);
    }

    /**
     * Sends the ranking request with the current app id and device token. It shows a HUD until the
     * reply arrives, then fills the header and the ranked list.
     */
    private void fetchRanking(final boolean refresh){
        PresentMoneyRequestModel requestModel = new PresentMoneyRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        // the token itself is not written to the log
        Logger.logMessage(tag,"DeviceToken : "+(UserModel.getInstance().getmDeviceToken() == null ? "null" : "***"));
        GiftMoneyHistoryRequest request = new GiftMoneyHistoryRequest(requestModel);
        request.setSigned(true);
        request.setUrl("https://points.example/api/socialdriver/integralrank");
        // The HUD is shown before sending, and the callback dismisses it first, whatever the
        // outcome.
        final ProgressHUD progressHud = ProgressHUD.show(this, "请求数据中...", true, false, null);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) throws JSONException {
                progressHud.dismiss();
                if(refresh){
                    pullRefreshLayout.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                }
                // There is no else branch, so a failed request only dismisses the HUD and closes
                // the pull indicator.
                if(GeneralUtils.isRequestSuccessful(request)){
                    if (!request.getResponseJson().getBoolean("success")) {
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                    } else {
                        addressView.setText(request.getResponseJson().getString("cityName"));
                        rankNoView.setText(request.getResponseJson().getString("rankNo"));
                        totalPointsView.setText("总积分："+ request.getResponseJson().getString("totalIntegral")+"分");
                        usernameView.setText("账号："+request.getResponseJson().getString("nickName"));
                        JSONArray rankJsonArray = request.getResponseJson().getJSONArray("integralRank");
                        // Clearing before the refill keeps repeated loads from stacking duplicate
                        // rows.
                        rankingItems.clear();
                        for(int i = 0; i < rankJsonArray.length(); i ++){
                            JSONObject jsonObject = rankJsonArray.getJSONObject(i);
                            RankingItem item = new RankingItem();
                            // The int rank is made a String because TextView.setText(int) would
                            // treat the number as a resource id.
                            item.setRankNo("" + jsonObject.getInt("rankNo"));
                            item.setNickName(jsonObject.getString("nickName"));
                            item.setPortrait(jsonObject.getString("portrait"));
                            // getInt truncates a fractional value, so 120.8 is stored as 120.
                            item.setTotalPoints(jsonObject.getInt("totalIntegral"));

                            rankingItems.add(item);
                        }
                        // The adapter is notified once, after the whole list has been rebuilt.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        request.send(this);
    }

    /**
     * Used for pull-to-refresh. It sends the same request as fetchRanking and runs the same
     * parsing, but shows no HUD, because the pull indicator already shows progress.
     */
    private void refreshRanking(final boolean refresh){
        PresentMoneyRequestModel requestModel = new PresentMoneyRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        // the token itself is not written to the log
        Logger.logMessage(tag,"DeviceToken : "+(UserModel.getInstance().getmDeviceToken() == null ? "null" : "***"));
        GiftMoneyHistoryRequest request = new GiftMoneyHistoryRequest(requestModel);
        request.setSigned(true);
        request.setUrl("https://points.example/api/socialdriver/integralrank");
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) throws JSONException {
                if(refresh){
                    // The indicator closes before the success checks, so it also closes on
                    // failure.
                    pullRefreshLayout.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                }
                if(GeneralUtils.isRequestSuccessful(request)){
                    if (!request.getResponseJson().getBoolean("success")) {
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                    } else {
                        addressView.setText(request.getResponseJson().getString("cityName"));
                        rankNoView.setText(request.getResponseJson().getString("rankNo"));
                        totalPointsView.setText("总积分："+ request.getResponseJson().getString("totalIntegral")+"分");
                        usernameView.setText("账号："+request.getResponseJson().getString("nickName"));
                        JSONArray rankJsonArray = request.getResponseJson().getJSONArray("integralRank");
                        // Same in-place refill as in fetchRanking, so the adapter sees the new
                        // rows.
                        rankingItems.clear();
                        for(int i = 0; i < rankJsonArray.length(); i ++){
                            JSONObject jsonObject = rankJsonArray.getJSONObject(i);
                            RankingItem item = new RankingItem();
                            item.setRankNo("" + jsonObject.getInt("rankNo"));
                            item.setNickName(jsonObject.getString("nickName"));
                            item.setPortrait(jsonObject.getString("portrait"));
                            item.setTotalPoints(jsonObject.getInt("totalIntegral"));

                            rankingItems.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        request.send(this);
    }

    /**
     * Adapts the shared rankingItems list to rows of item_pointranking. getCount reads the live
     * list, so the row count changes after each refill and notify.
     */
    class RankingAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
        private List<RankingItem> items;
        private Context context;

        private RankingAdapter(Context context, List<RankingItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is looked up from the context on every getView call and kept in the
            // field.
            inflater = LayoutInflater.from(context);
            ViewHolder holder = null;
            // A new row is inflated and its views are cached in a ViewHolder on the tag. A
            // recycled row reuses the holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pointranking, null);
                holder = new ViewHolder();
                holder.rankNoView = convertView.findViewById(R.id.tv_PointRanking);
                holder.portraitView = convertView.findViewById(R.id.item_user_portrait);
                holder.nameView = convertView.findViewById(R.id.tv_user_name);
                holder.pointsView = convertView.findViewById(R.id.tv_user_point);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.rankNoView.setText(items.get(position).getRankNo());
            holder.nameView.setText(items.get(position).getNickName());
            // Concatenation turns the Integer into text. This avoids setText(int) treating it as a
            // resource id.
            holder.pointsView.setText("" + items.get(position).getTotalPoints());
            // Builds the options for each row: the portrait is drawn circular, stretched with
            // FIT_XY, and GIFs are not ignored.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setIgnoreGif(false)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setCircular(true)
                    .build();
            // The portrait URL is loaded with xUtils and bound to the row's image view, which may
            // be a recycled view.
            x.image().bind(holder.portraitView, items.get(position).getPortrait(), imageOptions);
            return convertView;
        }

        private class ViewHolder {
            public TextView rankNoView;
            public ImageView portraitView;
            public TextView nameView;
            public TextView pointsView;

        }
    }

    /**
     * One ranking row. The rank is stored as text and the total as an Integer, filled from the
     * "integralRank" entries.
     */
    class RankingItem{
        String rankNo;
        String portrait;
        String nickName;
        Integer totalPoints;

        public String getRankNo() {
            return rankNo;
        }

        public void setRankNo(String rankNo) {
            this.rankNo = rankNo;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public Integer getTotalPoints() {
            return totalPoints;
        }

        public void setTotalPoints(Integer totalPoints) {
            this.totalPoints = totalPoints;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }
    }
}
