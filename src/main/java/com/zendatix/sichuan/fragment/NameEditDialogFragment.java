/*
 * Shows a dialog for editing the user's first name. onCreateDialog builds a titleless, fullscreen,
 * transparent dialog, fills the field with the current first name and opens the keyboard.
 * Confirming a non-blank name stores it in UserModel and saves it, then dismisses the dialog and
 * notifies through an EventBus event, the target fragment and the optional listener.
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
import com.zendatix.sichuan.event.MapHelper;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class NameEditDialogFragment extends DialogFragment {
    private Button confirmButton;
    private EditText nameInput;
    private OnNameSavedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature must come before setContentView, or the platform throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_alert_name);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmButton = dialog.findViewById(R.id.positiveButton);
        // getArguments() must not be null here. An empty "KEY_POSITIVE_BUTTON" hides the confirm
        // button, leaving no way to save.
        Bundle args = getArguments();
        args.getString("KEY_TITLE", "");
        String confirm = args.getString("KEY_POSITIVE_BUTTON", "确认修改");
        args.getString("KEY_NEGATIVE_BUTTON", "取消");
        nameInput = dialog.findViewById(R.id.firstNameTextEntry);
        if (confirm.length() > 0) {
            confirmButton.setText(confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GeneralUtils.isBlank(nameInput.getText().toString())) {
                        ToastUtils.showToast(getActivity(), "用户名不能为空，设置失败");
                        // The dialog stays open, and nothing is saved or reported.
                        return;
                    } else {
                        UserModel.getInstance().setFirstName(nameInput.getText().toString());
                        ToastUtils.showToast(getActivity(), "用户名设置成功");
                    }
                    UserModel.getInstance().save();


                    // After the keyboard is hidden and the dialog dismissed, the event is posted,
                    // then the target fragment gets RESULT_OK with null data, then the listener is
                    // called, if any.
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dismiss();
                    EventBus.getDefault().post(new MapHelper());
                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment != null)
                        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    if (listener != null)
                        listener.onNameSaved(NameEditDialogFragment.this);
                }
            });
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        nameInput.setText(UserModel.getInstance().getFirstName());
        // Places the cursor after the pre-filled name; getFirstName() must not return null.
        nameInput.setSelection(UserModel.getInstance().getFirstName().length());
        dialog.show();
        // Set after show() so the keyboard opens with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    public void setListener(OnNameSavedListener listener) {
        this.listener = listener;
    }

    public interface OnNameSavedListener {
        void onNameSaved(NameEditDialogFragment dialog);
    }

}
