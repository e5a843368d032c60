package com.zendatix.sichuan.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.zendatix.sichuan.listeners.ServiceListener;
import com.zendatix.sichuan.utilities.ActivityTracker;
import com.zendatix.sichuan.utilities.GeneralUtils;

/**
 * Base for fragments whose host activity must implement ServiceListener.
 */
public class BaseFragment extends Fragment {

	private ServiceListener listener, secondaryListener;
	private String pageName;

	public void onResume() {
		super.onResume();
		// Set on every resume because the window belongs to the host activity and is shared by
		// everything it shows.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		String className;

		if (!GeneralUtils.isBlank(pageName)) {
			className = pageName;
		} else {
			className = getClass().getSimpleName();
		}
	}

	public void onPause() {
		super.onPause();
		String className;
		if (!GeneralUtils.isBlank(pageName)) {
			className = pageName;
		} else {
			className = getClass().getSimpleName();
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * This is called when fragment is attached to activity
	 */
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that is not a ServiceListener fails here with a readable message instead of
			// failing later at use.
			listener = (ServiceListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement ServiceListener");
		}
	}

	/**
	 * Older platform versions call only this overload, so the same cast is repeated here.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ServiceListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ServiceListener");
		}
	}

	/**
	 * This is called when fragment is detach to activity
	 */
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so the fragment keeps no reference to the old activity.
		listener = null;
		secondaryListener = null;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		View v = getView();
		if (v != null) {
			if (enter) {
				// Entering views get a hardware layer during the animation; exiting views drop it.
				v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				v.setLayerType(View.LAYER_TYPE_NONE, null);
			}

		}
		return super.onCreateAnimator(transit, enter, nextAnim);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				ViewTreeObserver obs = view.getViewTreeObserver();

				// The listener removes itself on the first layout pass, so onViewReady runs once
				// per created view. Below API 16 the older method name is used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					obs.removeOnGlobalLayoutListener(this);
				else
					obs.removeGlobalOnLayoutListener(this);

				onViewReady(view, savedInstanceState);
			}
		});
	}

	/**
	 * This is called once the view has been layed out so that the view height
	 * and width can be determined
	 */
	public void onViewReady(View view, Bundle savedInstanceState) {

	}

	/**
	 * Call this if you want a dialog to pop up regarding an error that has
	 * occurred
	 */
	public void showErrorDialog(String title, String message) {
		// Don't show alert if there is no message, or once the fragment has left its activity
		if (GeneralUtils.isBlank(message) || getActivity() == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setTitle(title)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(android.R.drawable.stat_notify_error);
		// Skipped when the host activity is not running, because a dialog cannot be shown on a
		// finished activity.
		if(ActivityTracker.isActivityRunning(getActivity()))
			builder.create().show();
	}

}
