/*
 * Holds the text view for one location entry; getEntryText returns null until setEntryText is
 * called.
 */
package com.zendatix.sichuan.ui_elements.view_holders;

import android.widget.TextView;

public class LocationViewHolder {

    private TextView mEntryText;

    public TextView getEntryText() {
        return mEntryText;
    }

    public void setEntryText(TextView entryText) {
        mEntryText = entryText;
    }
}
