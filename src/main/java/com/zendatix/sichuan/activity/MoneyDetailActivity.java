/*
 * Loads the user's gift-money balance and history from a signed server request, then shows the
 * balance and one list row per history entry. onCreate finds the views, hooks pull-to-refresh to
 * loadRecords, and runs the first load. Each load's callback checks transport success and the
 * body's "success" flag. It then sets the balance text, parses "giveMoneyArray" into MoneyRecord
 * objects and hands the new list to a fresh MoneyAdapter. The adapter formats each amount with a
 * sign and colour.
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
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GiftMoneyHistoryRequest;
import com.zendatix.sichuan.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//实现监听器和刷新事件
public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Tag passed to Logger so this screen's messages can be picked out.
     */
    private final String TAG = "MoneyDetailActivity";

    private TextView balanceText;
    private ListView moneyListView;

    private PullRefreshLayout refreshLayout;

    /**
     * Starts empty and unattached to any adapter; only a successful load puts rows on screen.
     */
    private List<MoneyRecord> records = new ArrayList<>();

    /**
     * Stays null, and the list view has no adapter, until the first successful load.
     */
    private MoneyAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_money);
        initViews();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews(){
        balanceText=findViewById(R.id.present_textview_money);
        moneyListView = findViewById(R.id.present_money_listview) ;
        refreshLayout = findViewById(R.id.pullrefersh);
        // A pull runs the same load as onCreate, but with fromRefresh true so the callback ends
        // the refresh with a timestamp.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadRecords(true);
            }
        });

    }
    private void loadData() {
        // Passes false because no pull started this load, so the callback must not call onComplete
        // on the refresh layout.
        loadRecords(false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * Builds the request model from the app id and device token held by the UserModel singleton,
     * marks the request signed and sends it with this activity as context. The result is handled
     * in the callback. fromRefresh only decides whether the refresh layout is told the load
     * finished.
     */
    public void loadRecords(final boolean fromRefresh) {

        PresentMoneyRequestModel presentMoneyRequestModel=new PresentMoneyRequestModel();
        presentMoneyRequestModel.setAppId (UserModel.getInstance().getmAppId());
        presentMoneyRequestModel.setDeviceToken (UserModel.getInstance().getmDeviceToken());
        // Logs a fixed placeholder, so the token value itself never reaches the log.
        Logger.logMessage(TAG , "DeviceToken : ***");
        final GiftMoneyHistoryRequest moneyHistoryRequest = new GiftMoneyHistoryRequest(presentMoneyRequestModel);
        moneyHistoryRequest.setSigned (true);
        moneyHistoryRequest.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest response) {
                if(fromRefresh)
                {
                    // Runs before any success check, so a pull-started refresh ends even when the
                    // request fails or parsing throws.
                    refreshLayout.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                }
                // Failure is checked at two levels: GeneralUtils judges the transport result, then
                // the body's "success" flag. Either failure shows an error dialog with the
                // response's error description.
                if (GeneralUtils.isRequestSuccessful(response)) {
                    try {
                        if(!response.getResponseJson ().getBoolean ("success")){
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                                    response.getErrorDescription());
                        }
                        else {
                            // The balance is shown as the server's raw string and is set before
                            // the array is parsed. If parsing a row later throws, the new balance
                            // shows next to the old rows.
                            balanceText.setText (response.getResponseJson ().getString ("usableGiveMoney"));
                            JSONArray array = response.getResponseJson ().getJSONArray ("giveMoneyArray");
                            // Each response rebuilds the rows in a list of its own, so the list the
                            // shown adapter holds never changes under it, and two loads never add
                            // to one list. If any entry lacks a field, or has a "giveMoney" that is
                            // not a number, the code jumps to the catch and the shown rows stay.
                            records = new ArrayList<>();
                            for(int i=0;i<array.length();i++)
                            {
                                JSONObject obj = array.getJSONObject(i);
                                MoneyRecord moneyRecord=new MoneyRecord();
                                moneyRecord.setGiveMoney (obj.getDouble ("giveMoney"));
                                moneyRecord.setStartTime (obj.getString ("startTime"));
                                moneyRecord.setComment (obj.getString ("comment"));
                                records.add(moneyRecord);
                            }
                            // Each successful load sets a new adapter over its new list,
                            // replacing the previous one.
                            adapter=new MoneyAdapter(MoneyDetailActivity.this , records);
                            moneyListView.setAdapter(adapter);
                        }

                    } catch (Exception e) {
                        // Parse errors only print a stack trace; no dialog is shown and the
                        // previous rows remain.
                        e.printStackTrace();
                    }
                } else {
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
                            response.getErrorDescription());
                }
                return;
            }});
        moneyHistoryRequest.send(this);

    }
    /**
     * Holds one history entry: its start time string, a signed amount and a comment, filled from
     * the matching JSON fields.
     */
    class MoneyRecord
    {
      String startTime;
        double giveMoney;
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

        public double getGiveMoney() {
            return giveMoney;
        }

        public void setGiveMoney(double giveMoney) {
            this.giveMoney = giveMoney;
        }


    }




    /**
     * Serves rows from the list given at construction; the count is that list's size and each
     * row's id is its position.
     */
    public class MoneyAdapter extends BaseAdapter {
        private List<MoneyRecord> records;
        private Context context;
        private LayoutInflater inflater;

        public MoneyAdapter(Context context , List<MoneyRecord> records) {
            this.context = context;
            this.records = records;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return records.size();
        }

        public Object getItem(int position) {
            return records.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when there is no view to reuse, and caches its three text views
            // in the tag; a reused view gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_present_money, null);
                holder.moneyText = convertView.findViewById(R.id.item_present_money);
                holder.timeText = convertView.findViewById(R.id.item_present_time);
                holder.commentText = convertView.findViewById(R.id.item_present_comment);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            double giveMoney=records.get(position).getGiveMoney ();
            holder.timeText.setText(records.get(position).getStartTime ());
            // Zero counts as a gain. 5.0 shows as "+5.0" and 0.0 as "+0.0", both in colorHome;
            // -3.5 shows as "-3.5" in journey_red.
            if(giveMoney>=0) {
                holder.moneyText.setText ("+"+giveMoney);
                holder.moneyText.setTextColor (MoneyDetailActivity.this.getResources().getColor( R.color.colorHome));
            }
            else {
                // The empty-string concatenation turns the double into text, and a negative
                // value's text already carries its minus sign.
                holder.moneyText.setText (""+giveMoney);
                holder.moneyText.setTextColor (MoneyDetailActivity.this.getResources().getColor( R.color.journey_red));
            }
            holder.commentText.setText (records.get(position).getComment ());
            return convertView;
        }

        public final class ViewHolder {

            public TextView timeText;
            public TextView moneyText;
            public TextView commentText;
        }
    }

}
