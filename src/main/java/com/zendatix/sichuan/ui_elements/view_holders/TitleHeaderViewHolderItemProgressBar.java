/*
 * Holds a title label and a progress bar for a header row. Both stay null until set, and each
 * getter returns whatever its setter last stored.
 */
package com.zendatix.sichuan.ui_elements.view_holders;

import android.widget.ProgressBar;
import android.widget.TextView;

public class TitleHeaderViewHolderItemProgressBar {

    private TextView mTitleLabel;
    private ProgressBar mProgressBar;

    public TextView getTitleLabel() {
        return mTitleLabel;
    }

    public void setTitleLabel(TextView titleLabel) {
        mTitleLabel = titleLabel;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

}
