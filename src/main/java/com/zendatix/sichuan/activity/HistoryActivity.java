/*
 * Lists the current user's journeys, fetched by a signed request keyed by the user's app id.
 * loadJourneys parses the response's "journeys" array into a new list of models and then calls
 * initAdapter, which builds a fresh adapter and item listener each time. Pull-to-refresh calls
 * loadJourneys again and stamps the completion time on the refresh layout. Tapping an item opens
 * JourneyDetailsActivity2 only for entries whose getmCeiShi value is blank. A separate button
 * opens WMY_JourneyActivity.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.adapter.JourneyListAdapter;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GetJourneyListRequest;
import com.zendatix.sichuan.models.JourneyDetailsModel;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetJourneyListRequestModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initViews();
		// The first load passes false, so the refresh layout is not told to complete.
		loadJourneys(false);

	}

	private ImageButton backButton;

	TextView titleView;
	private PullRefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * A new list replaces this on each load; the earlier list is left as it was.
	 */
	private ArrayList<JourneyDetailsModel> journeys;
	private JourneyListAdapter adapter;
	private Button collectButton;
	private String tag = "HistoryActivity";

	private void initViews() {
		backButton = findViewById(R.id.im_lf);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = findViewById(R.id.txt_title);
		titleView.setText("历史记录");
		refreshLayout = findViewById(R.id.listview_pullrefersh);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// The reload is asynchronous and its response builds a new adapter. This notify
				// acts on the adapter already set, if an earlier load set one.
				loadJourneys(true);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});

		listView = findViewById(R.id.lv_history);
		listView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
		listView.setDividerHeight(2);
		collectButton = findViewById(R.id.btn_collect);
		collectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HistoryActivity.this,
						WMY_JourneyActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Runs after each successful parse. It replaces the adapter and re-registers the item listener
	 * on the list view.
	 */
	private void initAdapter() {
		adapter = new JourneyListAdapter(this, journeys);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position indexes the adapter's display list, not journeys. Items with a
				// non-blank value fall through, and the tap does nothing.
				if (GeneralUtils.isBlank(adapter.getDisplayList().get(position)
						.getmCeiShi())) {
					Intent intent = new Intent(HistoryActivity.this,
							JourneyDetailsActivity2.class);
					Bundle extras = new Bundle();
					// The model is passed under the key "Journey".
					extras.putParcelable("Journey", adapter.getDisplayList().get(
							position));
					intent.putExtras(extras);
					HistoryActivity.this.startActivity(intent);

				}
			}
		});
	}

	private void loadJourneys(final boolean refresh) {
		GetJourneyListRequestModel model = new GetJourneyListRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		GetJourneyListRequest request = new GetJourneyListRequest(
				model);
		// Marked as signed before sending.
		request.setSigned(true);
		// A blocking HUD is shown for every load, pull-to-refresh included, and dismissed when the
		// callback runs.
		final ProgressHUD progress = ProgressHUD.show(this,
				"请求数据中...", true, false, null);
		request.setListener(new BaseRequest.Callback() {

			@Override
			public void onResult(BaseRequest completedRequest) {
				progress.dismiss();
				// Refresh completion is reported before checking the result, so the timestamp,
				// formatted in the default locale, updates on failure too.
				if (refresh)
					refreshLayout.onComplete(DateFormat.getDateTimeInstance()
							.format(new Date()));
				if (GeneralUtils.isRequestSuccessful(completedRequest)) {
					JSONObject jsonObject;
					try {
						// A false "success" shows the dialog but parsing still continues. A
						// missing "success" or "journeys" key throws JSONException. In that case
						// initAdapter is skipped and the list keeps showing the previous adapter's
						// data.
						if (completedRequest.getResponseJson().getBoolean(
								"success") == false) {
							showErrorDialog(
									SDApplication.getInstance().getString(
											R.string.error_text),
									completedRequest.getErrorDescription());
						}
						journeys = new ArrayList<JourneyDetailsModel>();
						JSONArray history = completedRequest.getResponseJson()
								.getJSONArray("journeys");
						Log.d(tag, "" + history);
						// Each array element is turned into a model through populateFromJSON,
						// keeping the server's order.
						for (int i = 0; i < history.length(); i++) {
							jsonObject = history.getJSONObject(i);
							 JourneyDetailsModel historyRecord = new JourneyDetailsModel();
							 historyRecord.populateFromJSON(jsonObject);
							 journeys.add(historyRecord);
						}
						initAdapter();
					} catch (JSONException e) {
						e.printStackTrace();
						// Logs the request and the stack trace under this activity's tag; no
						// dialog is shown to the user.
						Logger.logMessage(tag,
								"Request: " + completedRequest);
						Logger.logStackTrace(tag);
					}

				} else {
					showErrorDialog(SDApplication.getInstance().getString(
							R.string.error_text),
							completedRequest.getErrorDescription());
				}
			}
		});
		request.send(this);

	}
}
