/*
 * Holds the label and the dimmable swap button for one device row. The caller fills both through
 * the setters, and each getter returns null until its setter has run.
 */
package com.zendatix.sichuan.ui_elements.view_holders;

import android.widget.TextView;

import com.zendatix.sichuan.ui_elements.DimmableImageButton;

public class DeviceItemViewHolderItem {

    private TextView mEntryLabel;

    public TextView getEntryLabel() {
        return mEntryLabel;
    }

    public void setEntryLabel(TextView entryLabel) {
        mEntryLabel = entryLabel;
    }

    private DimmableImageButton mSwapButton;


    public DimmableImageButton getSwapButton() {
        return mSwapButton;
    }

    public void setSwapButton(DimmableImageButton swapButton) {
        mSwapButton = swapButton;
    }

}
