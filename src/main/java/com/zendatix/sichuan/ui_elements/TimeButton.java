package com.zendatix.sichuan.ui_elements;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * A button that counts down after each click ("59秒后重新发送") and is disabled until the count
 * ends. The caller's click listener still runs on every click. A countdown still running when the
 * screen is destroyed goes on when the same screen is created again.
 */
public class TimeButton extends Button implements View.OnClickListener {

	/** End of a running countdown (elapsedRealtime), per screen class, kept across re-creation. */
	private static final Map<String, Long> endTimes = new HashMap<String, Long>();

	private long length = 60 * 1000;
	private String textBefore = "发送验证码";
	private String textAfter = "秒后重新发送";

	private OnClickListener clickListener;
	private Handler handler;
	private long endTime;
	private boolean counting;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				stopCounting();
				return;
			}
			setText((left + 999) / 1000 + textAfter);
			handler.postDelayed(this, 1000);
		}
	};

	public TimeButton(Context context) {
		super(context);
		init();
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		handler = new Handler(Looper.getMainLooper());
		super.setOnClickListener(this);
	}

	/** Resumes a countdown that was running when this screen was last destroyed. */
	public void onCreate(Bundle savedInstanceState) {
		Long end = endTimes.remove(key());
		if (end != null && end > SystemClock.elapsedRealtime()) {
			startCounting(end);
		}
	}

	/** Stops the timer and keeps a running countdown for the next onCreate of this screen. */
	public void onDestroy() {
		if (counting) {
			endTimes.put(key(), endTime);
		}
		handler.removeCallbacks(tick);
		counting = false;
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		if (!counting) {
			setText(textBefore);
		}
		return this;
	}

	public TimeButton setLenght(long length) {
		this.length = length;
		return this;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if (l == this) {
			super.setOnClickListener(l);
		} else {
			clickListener = l;
		}
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		startCounting(SystemClock.elapsedRealtime() + length);
	}

	private void startCounting(long end) {
		endTime = end;
		counting = true;
		setEnabled(false);
		handler.removeCallbacks(tick);
		tick.run();
	}

	private void stopCounting() {
		handler.removeCallbacks(tick);
		counting = false;
		setEnabled(true);
		setText(textBefore);
	}

	private String key() {
		return getContext().getClass().getName();
	}
}
