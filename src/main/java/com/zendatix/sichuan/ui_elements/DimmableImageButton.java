/*
 * Changes the button's opacity with its state by hooking drawableStateChanged, which the view
 * calls when its pressed or enabled state changes, so callers never set alpha themselves.
 */
package com.zendatix.sichuan.ui_elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button drawn at half opacity while it is pressed or disabled.
 */
public class DimmableImageButton extends ImageButton {

    private static final float DIMMED_ALPHA = 0.5f;

    public DimmableImageButton(Context context) {
        super(context);
    }

    public DimmableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimmableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        // The base update runs first, so the normal drawable state handling is kept before alpha
        // is set.
        super.drawableStateChanged();
        setAlpha(isPressed() || !isEnabled() ? DIMMED_ALPHA : 1f);
    }
}
