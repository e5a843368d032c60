/*
 * A dialog for editing the first name stored in UserModel. onCreateDialog builds an untitled,
 * full-screen, transparent-background dialog from the layout. It fills the text field with the
 * current name, puts the cursor at the end and asks for the soft keyboard. When the positive
 * button is pressed, a non-blank name is saved and the dialog is dismissed. It then posts
 * UserDetailsUpdatedEvent on the default EventBus and informs the target fragment and any
 * registered AlertResponseHandler.
 */
package com.zendatix.sichuan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.events.UserDetailsUpdatedEvent;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;

import de.greenrobot.event.EventBus;

public class NameEntryAlertDialogFragment extends DialogFragment {
	/**
	 * These are argument keys. onCreateDialog reads getArguments without a null check, so the
	 * caller must always supply a Bundle, even one without these keys.
	 */
	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_POSITIVE_BUTTON = "KEY_POSITIVE_BUTTON";
	public static final String KEY_NEGATIVE_BUTTON = "KEY_NEGATIVE_BUTTON";
	private Button mPositiveButton;
	private EditText mFirstNameEditText;
	private AlertResponseHandler mAlertResponseHandler;
	
	public interface AlertResponseHandler{
		public void buttonPressed(NameEntryAlertDialogFragment sender);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog msgBox = new Dialog(getActivity());
		msgBox.setCanceledOnTouchOutside(false);
		// requestFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		msgBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		msgBox.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		msgBox.setContentView(R.layout.fragment_alert_name);
		msgBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPositiveButton = msgBox.findViewById(R.id.positiveButton);
		Bundle args = getArguments();
		String title = args.getString(KEY_TITLE, "");
		String positiveButton = args.getString(KEY_POSITIVE_BUTTON, "确认修改");
		String negativeButton = args.getString(KEY_NEGATIVE_BUTTON, "取消");
		mFirstNameEditText = msgBox.findViewById(R.id.firstNameTextEntry);
		// A missing key falls back to the default label, but an explicitly empty label hides the
		// button, which leaves no save action in the dialog.
		if (positiveButton.length() > 0) {
			mPositiveButton.setText(positiveButton);
			mPositiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A blank entry keeps the old name. Even so, the save, dismiss, event and
					// callbacks below run exactly as they do for a valid name.
					if (GeneralUtils.isBlank(mFirstNameEditText.getText().toString())) {
						ToastUtils.showToast(getActivity(), "用户名不能为空，设置失败");
					} else {
						UserModel.getInstance().setFirstName(mFirstNameEditText.getText().toString());
						ToastUtils.showToast(getActivity(), "用户名设置成功");
					}
					UserModel.getInstance().save();
					msgBox.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);				
					NameEntryAlertDialogFragment.this.dismiss();
					EventBus.getDefault().post(new UserDetailsUpdatedEvent());
					// The target comes from setTargetFragment. It always receives RESULT_OK with
					// no data Intent, whether or not the name changed.
					Fragment target = getTargetFragment();
					if (target != null) {
						target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
					}
					if (mAlertResponseHandler != null) {
						mAlertResponseHandler.buttonPressed(NameEntryAlertDialogFragment.this);
					}
				}
			});			
		} else {
			mPositiveButton.setVisibility(View.GONE);
		}

		mFirstNameEditText.setText(UserModel.getInstance().getFirstName());
		// The cursor is placed after the last character. This relies on getFirstName returning a
		// non-null string.
		mFirstNameEditText.setSelection(UserModel.getInstance().getFirstName().length());
		msgBox.show();
		// 显示软键盘
		msgBox.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return msgBox;
	}
	
	/**
	 * Optional. When it is left null, only the EventBus event and the target fragment report the
	 * button press.
	 */
	public void setAlertResponseHandler(AlertResponseHandler alertResponseHandler) {
		mAlertResponseHandler = alertResponseHandler;
	}
}
