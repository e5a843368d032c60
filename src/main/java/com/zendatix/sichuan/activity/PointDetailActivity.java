/*
 * Shows the user's points balance and a pull-to-refresh list of point history rows, both taken
 * from one signed request. onCreate binds the views and then starts a first load, and each pull
 * gesture runs the same loader with refresh set to true. A successful reply sets the balance text,
 * parses every history row into an IntegralItem and puts a new IntegralAdapter on the list. A
 * failed request, or a reply flagged unsuccessful, shows an error dialog instead. The adapter
 * prints each row's points with a sign and a colour that depend on whether the value is negative.
 */
package com.zendatix.sichuan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GiftMoneyHistoryRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.sichuan.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  积分明细Activity
 * */
public class PointDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag for Logger messages from this screen.
     */
    private final String tag = PointDetailActivity.class.getSimpleName();

    private TextView integralTextView;
    private ListView integralListView;
    private PullRefreshLayout pullRefreshLayout;

    /**
     * Starts empty and is replaced by a new list on each successful load, never cleared in place.
     */
    private List<IntegralItem> integralItems = new ArrayList<>();

    /**
     * Stays null until the first successful load, so the list has no adapter and shows no rows
     * before then.
     */
    private IntegralAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the inflated
        // layout.
        setContentView(R.layout.activity_point_detail);
        initViews();

        loadData();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void initViews(){

        integralTextView = findViewById(R.id.present_textview_money);
        integralListView = findViewById(R.id.present_money_listview);

        pullRefreshLayout = findViewById(R.id.pullrefersh);
        // A pull runs the loader with refresh set to true, so the reply closes the pull indicator.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIntegralHistory(true);
            }
        });
    }

    private void loadData(){
        // Passes false because no pull gesture is in progress, so the callback must not call
        // onComplete.
        loadIntegralHistory(false);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Builds a request from the current app id and device token, points it at the history URL and
     * sends it. The callback below does all the screen updates. refresh only decides whether the
     * pull indicator is closed.
     */
    public void loadIntegralHistory(final boolean refresh){

        PresentMoneyRequestModel requestModel = new PresentMoneyRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        // the token itself is not written to the log
        Logger.logMessage(tag,"DeviceToken : "+(UserModel.getInstance().getmDeviceToken() == null ? "null" : "***"));
        GiftMoneyHistoryRequest request = new GiftMoneyHistoryRequest(requestModel);
        request.setSigned(true);
        request.setUrl("https://points.example/api/data/gethistoryintegral");
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) {
                if(refresh){
                    // Runs before the success checks, so the indicator closes on failure too. It
                    // receives the current date and time, formatted for the default locale.
                    pullRefreshLayout.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                }
                // Failure is checked at two levels: the request itself, handled by the else
                // branch, and a reply whose "success" field is false.
                if(GeneralUtils.isRequestSuccessful(request)){
                    try{
                        if (!request.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        } else {

                            // A missing key throws a JSONException, which the catch below
                            // swallows. The rows are rebuilt in a list of their own, so the list
                            // the shown adapter holds never changes under it, and two loads never
                            // add to one list.
                            integralTextView.setText(request.getResponseJson().getString("usableIntegral"));
                            JSONArray jsonArray = request.getResponseJson().getJSONArray("integralArray");
                            integralItems = new ArrayList<>();
                            // An empty "integralArray" leaves an empty list, so the new adapter
                            // shows no rows.
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                IntegralItem item = new IntegralItem();
                                item.setIntegral(jsonObject.getDouble("integral"));
                                item.setStartTime(jsonObject.getString("startTime"));
                                item.setComment(jsonObject.getString("comment"));
                                integralItems.add(item);
                            }
                            // A new adapter is built on every successful load, and it wraps the
                            // new integralItems list.
                            adapter = new IntegralAdapter(PointDetailActivity.this, integralItems);
                            integralListView.setAdapter(adapter);
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }

                }else{
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });

        // Passes the activity to send. The reply reaches the listener set above.
        request.send(this);
    }

    /**
     * Adapts a list of IntegralItem to rows of item_present_point. It reads the list it was given
     * and never changes it.
     */
    public class IntegralAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
        private List<IntegralItem> items;
        private Context context;

        public IntegralAdapter(Context context, List<IntegralItem> list) {
            this.context = context;
            items = list;
            // The inflater is created once, from the activity context, and reused for every row.
            inflater = LayoutInflater.from(context);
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
            // The row id is its position, because items carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // When the list supplies no recycled row, a new one is inflated and its three text
            // views are cached in a ViewHolder on the tag. A recycled row reuses the holder from
            // its tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_present_point, null);
                holder.moneyView = convertView.findViewById(R.id.item_present_money);
                holder.timeView = convertView.findViewById(R.id.item_present_time);
                holder.commentView = convertView.findViewById(R.id.item_present_comment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cast cuts the fraction toward zero: 12.7 becomes 12 and -3.9 becomes -3, while
            // -0.5 becomes 0 and shows as "+0".
            int integral = (int)items.get(position).getIntegral();
            holder.timeView.setText(items.get(position).getStartTime());
            // Zero counts as a gain. It gets a "+" and colorHome, while negatives get journey_red.
            if (integral >= 0) {
                holder.moneyView.setText("+" + integral);
                holder.moneyView.setTextColor(getResources().getColor(R.color.colorHome));
            } else {
                // Concatenation keeps the minus sign, so -3 shows as "-3".
                holder.moneyView.setText("" + integral);
                holder.moneyView.setTextColor(getResources().getColor(R.color.journey_red));
            }
            holder.commentView.setText(items.get(position).getComment());
            return convertView;
        }

        public final class ViewHolder {
            public TextView moneyView;
            public TextView timeView;
            public TextView commentView;
        }
    }

    /**
     * One history row: the points amount as a double, plus its start time and comment as the
     * server sent them.
     */
    class IntegralItem{
        String startTime;
        double integral;
        String comment;

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public double getIntegral() {
            return integral;
        }

        public void setIntegral(double integral) {
            this.integral = integral;
        }
    }
}
