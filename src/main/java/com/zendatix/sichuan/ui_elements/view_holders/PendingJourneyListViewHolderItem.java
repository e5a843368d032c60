/*
 * Holds the views of one pending-journey row: start time, end time and duration labels plus an
 * upload button. Each field starts null and is only assigned through its setter, so a caller must
 * fill all four before reading them back through the getters.
 */
package com.zendatix.sichuan.ui_elements.view_holders;

import android.widget.Button;
import android.widget.TextView;

public class PendingJourneyListViewHolderItem {
    private TextView mStartTimeLabel;

    public TextView getStartTimeLabel() {
        return mStartTimeLabel;
    }

    public void setStartTimeLabel(TextView startTimeLabel) {
        mStartTimeLabel = startTimeLabel;
    }

    private TextView mEndTimeLabel;

    public TextView getEndTimeLabel() {
        return mEndTimeLabel;
    }

    public void setEndTimeLabel(TextView endTimeLabel) {
        mEndTimeLabel = endTimeLabel;
    }

    private TextView mDurationLabel;

    public TextView getDurationLabel() {
        return mDurationLabel;
    }

    public void setDurationLabel(TextView durationLabel) {
        mDurationLabel = durationLabel;
    }

    private Button mUploadButton;

    public Button getUploadButton() {
        return mUploadButton;
    }

    public void setUploadButton(Button uploadButton) {
        mUploadButton = uploadButton;
    }
}
