/*
 * Gives a tab title two looks. setSelect updates the view's selected state and its text color
 * together, so the two cannot drift apart.
 */
package com.zendatix.sichuan.ui_elements;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab title that turns the indicator blue while its tab is selected and grey otherwise.
 */
public class TabPageIndicatorTextView extends TextView {

    private static final int SELECTED_COLOR = Color.parseColor("#1d7adf");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    public TabPageIndicatorTextView(Context context) {
        super(context);
    }

    public TabPageIndicatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPageIndicatorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelect(boolean select) {
        setSelected(select);
        // Setting a plain color here replaces any color state list the view had, so selection
        // shows only through this call.
        setTextColor(select ? SELECTED_COLOR : NORMAL_COLOR);
    }
}
