/*
 * An image button that, when clicked, pops the top entry off its hosting activity's fragment back
 * stack. It does nothing if the stack is empty. Each constructor casts the context to Activity
 * before registering the click handler, so the button must be created or inflated with an Activity
 * context. Once attached, it also listens for its parent's first global layout pass and removes
 * that listener straight away.
 */
package com.zendatix.sichuan.ui_elements;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class MenuButton extends DimmableImageButton {

    /**
     * The hosting activity, kept for its FragmentManager; the casts below throw ClassCastException
     * for a non-Activity context.
     */
    private Activity mActivityContext;

    public MenuButton(Context context) {
        super(context);
        mActivityContext = (Activity) context;
        init();
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivityContext = (Activity) context;
        init();
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivityContext = (Activity) context;
        init();
    }

    private void init() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = mActivityContext.getFragmentManager();
                // popBackStack is asynchronous; this check keeps a click on an empty stack from
                // doing anything.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        // getParent is cast to View, so the button must sit inside a View parent when it is
        // attached.
        final View finalView = (View) this.getParent();

        ViewTreeObserver vto = finalView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only the first layout pass is of interest, so the listener removes itself.
                ViewTreeObserver obs = finalView.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from API 16; older releases need the
                // deprecated removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }

                mActivityContext.getFragmentManager().getBackStackEntryCount();
            }
        });

    }

}
