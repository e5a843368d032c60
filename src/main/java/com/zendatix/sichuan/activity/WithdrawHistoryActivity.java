/*
 * Shows the user's withdrawal history in a list. onCreate finds the ListView, binds an adapter to
 * the activity's records list and immediately sends a signed history request. The callback
 * rebuilds that same list object from withdrawCashArray in the response and tells the adapter to
 * redraw. Each record holds a money string, an apply-time string and an integer status, which the
 * adapter turns into a row with a status label and colour.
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
import com.zendatix.sichuan.models.requestModels.WithdrawHistoryRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.WithdrawHistoryRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawHistoryActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = "WithdrawHistoryActivity";

	/**
	 * Shared by reference with the adapter through setRecords, so clearing and refilling it in the
	 * request callback changes what the list shows once notifyDataSetChanged is called.
	 */
	private List<WithdrawRecord> records = new ArrayList<>();

	private ListView listView;
	private WithdrawHistoryAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_history);

		initListView();
		initAdapter();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initListView() {
		listView = findViewById(R.id.withdraw_history_listView);
	}

	/**
	 * The adapter is bound before the request is sent, so the list starts with zero rows and fills
	 * only when the response arrives.
	 */
	private void initAdapter() {
		adapter = new WithdrawHistoryAdapter(this);
		adapter.setRecords(records);
		listView.setAdapter(adapter);
		loadWithdrawHistory();
	}


	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Sends the app id and device token from the UserModel singleton in a signed request. The
	 * screen changes only in the callback: a successful transport with success true replaces the
	 * records, while a false success flag or a failed request shows an error dialog with the
	 * request's error description.
	 */
	public void loadWithdrawHistory() {
		WithdrawHistoryRequestModel requestModel = new WithdrawHistoryRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		WithdrawHistoryRequest request = new WithdrawHistoryRequest(requestModel);
		request.setSigned(true);
		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) {
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						if (request.getResponseJson().getBoolean("success")) {
							// Cleared before parsing so that a repeat load replaces the rows
							// instead of appending to them; an empty array leaves an empty list.
							records.clear();

							JSONArray array = request.getResponseJson().getJSONArray("withdrawCashArray");
							Logger.logMessage(tag, "array = " + array.toString());
							Logger.logMessage(tag, "array.length = " + array.length());


							// Every element needs applyTime, money and status. A missing key
							// throws, is caught below, and leaves the list partly filled (and
							// shown so) with no dialog.
							for (int i = 0; i < array.length(); i++) {

								JSONObject object = array.getJSONObject(i);

								WithdrawRecord record = new WithdrawRecord();

								record.setApplyTime(object.getString("applyTime"));
								record.setMoney(object.getString("money"));
								record.setStatus(object.getInt("status"));

								records.add(record);
							}

							// records is already the adapter's list, so this keeps the same
							// reference; notifyDataSetChanged is what makes the ListView read
							// getCount and getView again.
							adapter.setRecords(records);
							adapter.notifyDataSetChanged();

						} else {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						}
					} catch (Exception e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}
				} else {
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}

			}
		});
		request.send(this);
	}


	class HistoryViewHolder {
		public TextView moneyText;
		public TextView timeText;
		public TextView statusText;
	}


	/**
	 * Reads a list that it does not create; the list comes from setRecords and is read on every
	 * getCount and getView call.
	 */
	class WithdrawHistoryAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<WithdrawRecord> records;


		public WithdrawHistoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setRecords(List<WithdrawRecord> records) {
			this.records = records;
		}

		@Override
		public int getCount() {
			// A list that was never set reports zero rows instead of failing.
			if (records != null) {
				return records.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// Recycles rows: a new row inflates the item layout and caches its three TextViews in
			// a holder stored as the view tag, and a recycled row reads that holder back instead
			// of calling findViewById again.
			HistoryViewHolder holder = null;
			//引入item_withdraw_history_list布局，并且给每一个item进行初始化
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_withdraw_history_list, null);
				holder = new HistoryViewHolder();
				holder.moneyText = convertView.findViewById(R.id.withdraw_history_money);
				holder.statusText = convertView.findViewById(R.id.withdraw_history_status);
				holder.timeText = convertView.findViewById(R.id.withdraw_history_time);

				convertView.setTag(holder);
			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}


			// set value into textview

			holder.moneyText.setText("提现金额：¥" + records.get(position).getMoney() + "元");
			holder.timeText.setText(records.get(position).getApplyTime());
			// Statuses 0, 1 and 2 each set their own label and a colour resource (journey_blue,
			// journey_green, journey_red); for example, a record with status 1 gets the second
			// label in green.
			switch (records.get(position).getStatus()) {
				case 0:
					holder.statusText.setText("等待中");
					holder.statusText.setTextColor(getResources().getColor(R.color.journey_blue));
					break;
				case 1:
					holder.statusText.setText("已转账");
					holder.statusText.setTextColor(getResources().getColor(R.color.journey_green));
					break;
				case 2:
					holder.statusText.setText("提现失败");
					holder.statusText.setTextColor(getResources().getColor(R.color.journey_red));
					break;
			}

			return convertView;

		}

	}


	/**
	 * Holds one parsed history entry; money and applyTime stay as the response strings and are
	 * shown without formatting.
	 */
	class WithdrawRecord {

		private String money;
		private int status;
		private String applyTime;

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getApplyTime() {
			return applyTime;
		}

		public void setApplyTime(String applyTime) {
			this.applyTime = applyTime;
		}

	}


}
