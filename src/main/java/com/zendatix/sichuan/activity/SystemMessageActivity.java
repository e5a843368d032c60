/*
 * Shows a titled list of system messages with a back button that closes the screen; the list is
 * bound once in onCreate, and the back button is the only view with a click listener.
 */
package com.zendatix.sichuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.adapter.MessageAdapter;
import com.zendatix.sichuan.models.MessageBean;

import java.util.ArrayList;

/**
 * The system message list opened from Settings. The app has no source of messages yet, so the list
 * starts empty and shows its empty text.
 */
public class SystemMessageActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleTv;
	private ListView messageListView;
	private MessageAdapter adapter;
	/**
	 * The list handed to the adapter in onCreate; nothing here adds to it.
	 */
	private ArrayList<MessageBean> messages = new ArrayList<MessageBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);

		backButton = findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);
		titleTv = findViewById(R.id.txt_title);
		titleTv.setText("系统消息");

		messageListView = findViewById(R.id.lv_system_message);
		TextView emptyView = findViewById(R.id.tv_system_message_empty);
		emptyView.setText("暂无消息");
		// While the adapter reports no rows, the ListView hides itself and shows this text
		// instead.
		messageListView.setEmptyView(emptyView);
		adapter = new MessageAdapter(this, messages);
		messageListView.setAdapter(adapter);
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
