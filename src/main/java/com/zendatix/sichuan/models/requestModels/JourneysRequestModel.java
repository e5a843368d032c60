/*
 * Builds a journey query from the device token, app id and a start and end date, all encoded as
 * strings. The no-argument and single-date constructors cover one whole calendar month in UTC and
 * encode each bound as /Date(milliseconds)/. The range constructor encodes each bound as whole
 * seconds since the epoch. addToJSONObject sends the token, both dates and the app id. The
 * telemetry flag is stored but not sent.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneysRequestModel extends BaseRequestModel {

    private String deviceToken = UserModel.getInstance().getmDeviceToken();
    private String mStartDate;
    private String mEndDate;
    private Integer mUserId = 0;
    /**
     * The app id comes from the UserModel singleton at construction time, and nothing in this
     * class changes it afterwards.
     */
    private Integer mAppId = UserModel.getInstance().getmAppId();
    private Boolean mLoadTelemetry = false;
    private Boolean mOffsetTime = true;
    // CONSTRUCTOR
    // ------------------------------------------------------------------------------------------------------------------//

    public JourneysRequestModel() {
        // Uses the current moment, so the request covers the current month in UTC.
        Date date = new Date();
        populateDetailsWithDate(date);
    }

    public JourneysRequestModel(Date date) {
        // Same as the no-argument constructor but for the month containing the given date.
        populateDetailsWithDate(date, true);
    }

    public JourneysRequestModel(Date startDate, Date endDate) {
        populateDetailsWithDateRange(startDate, endDate);
    }

    public JourneysRequestModel(Date date, boolean correctForLocalOffset) {
        populateDetailsWithDate(date, correctForLocalOffset);
    }


    private void populateDetailsWithDate(Date date) {
        populateDetailsWithDate(date, true);
    }

    /**
     * With correctForLocalOffset true, the calendar is switched to UTC. The start is moved to day
     * 1 at 00:00:00 of that month, and the end is the last day at 23:59:59. With false, the
     * calendar uses the default time zone and the start is the given date unchanged. The end is
     * still the last day of that month at 23:59:59 local time. MILLISECOND is never reset, so both
     * bounds keep the input's millisecond part.
     */
    private void populateDetailsWithDate(Date date, boolean correctForLocalOffset) {

        Calendar calendarUtc = Calendar.getInstance();
        Date startDate;

        if (correctForLocalOffset) {

            calendarUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendarUtc.setTime(date);
            calendarUtc.set(Calendar.DAY_OF_MONTH, 1);
            calendarUtc.set(Calendar.HOUR_OF_DAY, 0);
            calendarUtc.set(Calendar.MINUTE, 0);
            calendarUtc.set(Calendar.SECOND, 0);
            startDate = calendarUtc.getTime();
        } else {
            calendarUtc.setTime(date);
            // The calendar still holds the input date, so the end-of-month steps below use that
            // date's month in the local time zone.
            startDate = date;
        }

        // getActualMaximum gives the real length of the month, so 28, 29, 30 and 31-day months all
        // end on their last day.
        calendarUtc.set(Calendar.DAY_OF_MONTH, calendarUtc.getActualMaximum(Calendar.DAY_OF_MONTH));

        calendarUtc.set(Calendar.HOUR_OF_DAY, 23);
        calendarUtc.set(Calendar.MINUTE, 59);
        calendarUtc.set(Calendar.SECOND, 59);

        Date endDate = calendarUtc.getTime();

        // Both bounds are wrapped in a /Date(...)/ text. For example, a start of 1500 milliseconds
        // becomes /Date(1500)/.
        mStartDate = "/Date(" + startDate.getTime() + ")/";
        mEndDate = "/Date(" + endDate.getTime() + ")/";


    }

    private void populateDetailsWithDateRange(Date startDate, Date endDate) {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Integer division truncates to whole seconds. For example, 1234567 milliseconds becomes
        // the string 1234.
        mStartDate = "" + startDate.getTime() / 1000;
        mEndDate = "" + endDate.getTime() / 1000;
    }


    @Override
    public void describeModel() {

    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // The device token is always put. The dates are added only when they pass the blank check,
        // and every constructor sets them.
        jsonObject.put("deviceToken",deviceToken );
        if(!GeneralUtils.isBlank(mEndDate)) {
            jsonObject.put("endDate", mEndDate);
        }
        if(!GeneralUtils.isBlank(mStartDate)) {
            jsonObject.put("startDate", mStartDate);
        }

        // appId is put with no check, so a null value removes the key instead of storing null.
        jsonObject.put("appId", mAppId);

    }

    public Boolean getLoadTelemetry() {
        return mLoadTelemetry;
    }

    public void setLoadTelemetry(Boolean loadTelemetry) {
        mLoadTelemetry = loadTelemetry;
    }
}
