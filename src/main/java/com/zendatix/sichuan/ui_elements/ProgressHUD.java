/*
 * Builds its whole layout in the constructor: a rounded, translucent dark panel with an
 * indeterminate spinner and a message line that is hidden until text is given. The static show()
 * wires up the message, cancel options and listener, then displays the HUD and returns it so the
 * caller can dismiss it later.
 */
package com.zendatix.sichuan.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark panel with a spinner and an optional message, shown over the screen while a
 * request runs.
 */
public class ProgressHUD extends Dialog {

	private TextView messageView;

	public ProgressHUD(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView, which is why
		// this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = dp(context, 20);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		// The CC alpha byte is 204 of 255, about 80% opacity.
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(dp(context, 8));
		panel.setBackground(background);

		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		panel.addView(spinner);

		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setPadding(0, dp(context, 10), 0, 0);
		// The message line takes no space until setMessage gives it text.
		messageView.setVisibility(TextView.GONE);
		panel.addView(messageView);

		setContentView(panel);
		// A transparent window background means only the rounded panel is visible, not a
		// rectangular dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Content behind the HUD is dimmed only slightly, to 20%.
		getWindow().setDimAmount(0.2f);
	}

	public void setMessage(CharSequence message) {
		// Null or empty text hides the line again, so the spinner stays centred alone.
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(TextView.GONE);
		} else {
			messageView.setText(message);
			messageView.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * Creates and shows the HUD at once. A cancelable HUD is closed by back and calls the cancel
	 * listener, if any. The spinner always turns, whatever indeterminate says.
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD hud = new ProgressHUD(context);
		hud.setMessage(message);
		hud.setCancelable(cancelable);
		// Touches outside never cancel, even when cancelable is true; only back does.
		hud.setCanceledOnTouchOutside(false);
		hud.setOnCancelListener(cancelListener);
		hud.show();
		return hud;
	}

	private static int dp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
