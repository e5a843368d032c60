/*
 * Robolectric tests for the home tab, the journey history, the journey detail map and the
 * week/month/year summaries, each run as a signed-in user. Trips are put into the backend through
 * upload, which sends the same signed journey request the app would send, so the scores, points
 * and lists come from the backend's own answers. lastTrip reads back the summary the backend
 * stored for the newest trip, so the tests can compare the screens with it. main opens
 * MainActivity and waits for the sign-on banner, and history opens HistoryActivity from it.
 * Several tests hold the backend's monitor so that its reply arrives only after a screen has gone.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.open;
import static com.zendatix.sichuan.activity.AccountFixture.tap;
import static com.zendatix.sichuan.activity.AccountFixture.text;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.google.gson.JsonObject;
import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.fragment.BaiduMapFragment;
import com.zendatix.sichuan.models.JourneyDetailsModel;
import com.zendatix.sichuan.models.requestModels.MobileTelemetryRequestModel;
import com.zendatix.sichuan.models.requestModels.ProcessJourneyRequestModel;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.ProcessJourneyRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The home tab and the journey history, driven by a signed-in user whose trips were uploaded to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The signed-in user's phone number and password, used for every test's account.
     */
    private static final String TEL = "13912340011", PASSWORD = "drive2024";
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = AccountFixture.fresh();
        AccountFixture.account(backend, TEL, PASSWORD);
        // Signing in first sets the user's app id, and upload and the cache checks rely on it.
        AccountFixture.signIn(TEL, PASSWORD);
    }

    @Test
    public void scoreCardShowsTheLastTripFollowsNewOnesAndIsCachedForItsUser() throws Exception {
        upload("2024-05-06 10:00", 1);
        final MainActivity main = main();
        // A one-jolt trip scores 98, and the card shows it once the journey request has been
        // answered.
        until(() -> "98".equals(text(main, R.id.tvPercent)));
        JsonObject trip = lastTrip();
        assertEquals("佳-持之以恒", text(main, R.id.tvPercent_down));
        assertEquals(Color.parseColor("#FFCD5E"), ((TextView) main.findViewById(R.id.tvPercent)).getCurrentTextColor());
        // The money text is the summary's giveMoney formatted through Double's own string form, so
        // for example 5 shows as "5.0".
        assertEquals("" + trip.get("giveMoney").getAsDouble(), text(main, R.id.tv_coins_money));
        assertEquals("1", text(main, R.id.tv_ranking));
        assertEquals(trip.get("integral").getAsString(), text(main, R.id.tv_jifen));

        upload("2024-05-06 14:00", 8); // CentralService broadcasts once a trip is uploaded
        // The test sends the refresh broadcast itself, which makes the home tab load the newest
        // trip.
        SDApplication.getInstance().sendBroadcast(new Intent("RefreshDataReceive"));
        until(() -> "84".equals(text(main, R.id.tvPercent)));
        assertEquals("优-精益求精", text(main, R.id.tvPercent_down));
        int total = 0;
        // The total points on the card must equal the sum of every points entry the backend holds
        // for the user.
        for (Backend.Entry e : backend.user(TEL).points) total += e.amount;
        assertEquals("" + total, text(main, R.id.tv_zongjifen));
        upload("2024-05-06 18:00", 1);
        // Leaving for the money tab and coming back must reload the card, which shows the newer
        // one-jolt trip's 98.
        tap(main, R.id.bt_money);
        tap(main, R.id.bt_home);
        until(() -> "98".equals(text(main, R.id.tvPercent)));

        backend.reset(); // the server cannot answer now: the card comes from the cache
        // A new MainActivity built after the reset can still show 98 only from what the app
        // cached.
        assertEquals("98", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tvPercent));
        UserModel.getInstance().setmAppId(UserModel.getInstance().getmAppId() + 1); // another user on this phone
        // The cache is tied to the app id, so a different id must not get the first user's score.
        assertNotEquals("98", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tvPercent));
    }

    @Test
    public void aScoreThatComesBackAfterTheAppClosedIsStillCached() throws Exception {
        upload("2024-05-06 10:00", 1);
        // While the test holds the backend's monitor the reply is held back, and the block ends
        // only after the activity is destroyed.
        synchronized (backend) { // the stand-in answers once the app has closed
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // The score must still be written to this preferences file, under riskScore, even though
        // no screen is left; the default 0 keeps the wait going until it is.
        SharedPreferences cache = SDApplication.getInstance().getSharedPreferences("last_journey_data", Context.MODE_PRIVATE);
        until(() -> cache.getInt("riskScore", 0) == 98);
    }

    @Test
    public void firstHomeViewOfASignInSignsOnOnceAndTheBannerShowsThePoints() {
        MainActivity main = main();
        assertEquals("签到成功!恭喜您本次获得5个积分", text(main, R.id.tv_qiandao_jifen));
        // The banner hides itself after a delay; three seconds of main-looper time is enough for
        // it to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.rl_qiandao).getVisibility());

        backend.user(TEL).lastSignOn = ""; // the stand-in would credit again: the app must not ask
        // main() cannot be used here because it waits for the banner, which must not appear a
        // second time.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This text shows the screen has finished loading, so any sign-on request would already
        // have been sent.
        until(() -> "您暂未开始行程".equals(text(again, R.id.tvPercent_down)));
        assertEquals(View.GONE, again.findViewById(R.id.rl_qiandao).getVisibility());
        // A single points entry proves that the second view did not sign on again.
        assertEquals(1, backend.user(TEL).points.size());
    }

    @Test
    public void historyTileListsTheJourneysByDayAndPullingReloads() throws Exception {
        upload("2024-05-06 09:00", 1);
        upload("2024-05-07 08:00", 1);
        upload("2024-05-07 18:30", 8);
        MainActivity main = main();
        assertEquals("车险投保", text(main, R.id.tv_main_insurance)); // area 1003: the insurance tile is the purchase one
        final ListView list = history(main).findViewById(R.id.lv_history);
        until(() -> list.getAdapter() != null);
        // Rows are grouped under day headers, newest day first and newest trip first within a day;
        // with two trips on the later day the headers fall at indexes 0 and 3.
        String[] rows = {"2024年05月07日", "18:30 84", "08:00 98", "2024年05月06日", "09:00 98"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows where i % 3 == 0 are headers and are checked by their day text, and every other
            // row by start time and score.
            assertEquals(rows[i], i % 3 == 0 ? text(row, R.id.tv_history_days) : text(row, R.id.tv_startTime) + " " + text(row, R.id.tv_riskScore));
        }
        // Row 1 is the newest trip, the same one lastTrip returns, and its distance carries the
        // "Km" suffix.
        assertEquals(lastTrip().get("distanceTravelled").getAsDouble() + "Km", text(list.getAdapter().getView(1, null, list), R.id.tv_juli));

        upload("2024-05-07 21:00", 1); // the evening drive home joins its day
        AccountFixture.pull(list);
        // The new trip falls on a day already listed, so the list grows to two headers plus four
        // trips, six rows.
        until(() -> list.getAdapter().getCount() == 6);
    }

    @Test
    public void pullingTheHistoryAfterItFailedToLoadAsksAgain() {
        MainActivity main = main();
        backend.reset(); // the server has lost the session: the list cannot load
        HistoryActivity history = history(main);
        // With the session lost on the server, opening the history shows the sign-in dialog
        // instead of a list.
        assertEquals("请先登录", AccountFixture.dialogMessage());
        // Clearing the recorded dialogs makes the next check fail unless pulling really shows a
        // new one.
        ShadowAlertDialog.reset();
        AccountFixture.pull(history.findViewById(R.id.lv_history));
        assertEquals("请先登录", AccountFixture.dialogMessage());
    }

    @Test
    public void journeyDetailDrawsItsRouteAndEventsWithDistanceTimeAndScore() throws Exception {
        upload("2024-05-07 08:00", 2);
        HistoryActivity history = history(main());
        final ListView list = history.findViewById(R.id.lv_history);
        until(() -> list.getAdapter() != null);
        // Position 1 is the first trip row, because position 0 is a day header.
        list.performItemClick(null, 1, 1);
        final JourneyDetailsActivity2 detail = open(history, JourneyDetailsActivity2.class);
        final BaiduMap map = ((BaiduMapFragment) detail.getFragmentManager().findFragmentByTag("JourneyMap")).getBaiduMap();
        until(() -> !map.getOverlays().isEmpty());

        List<Integer> icons = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            // Markers are recorded by their icon resource and any other overlay as 0, so the list
            // shows both order and kind.
            icons.add(o instanceof Marker ? ((MarkerOptions) o.getOptions()).getIcon().getResourceId() : 0);
        }
        int accel = R.drawable.event_bearing_acceleration, decel = R.drawable.event_bearing_deceleration;
        // With jolts = 2, samples 1-2 are flagged as accelerations and 3-4 as brakings, giving
        // start, two accelerations, two decelerations, end and then the route line.
        assertEquals(Arrays.asList(R.drawable.icon_start, accel, accel, decel, decel, R.drawable.icon_end, 0), icons);
        // The route line holds one point per sample, 25 in all.
        assertEquals(25, ((PolylineOptions) map.getOverlays().get(6).getOptions()).getPoints().size());
        // The map's bounds must reach 0.001 degrees south of the start marker.
        assertEquals(((Marker) map.getOverlays().get(0)).getPosition().latitude - 0.001, map.getMapStatus().bound.southwest.latitude, 1e-9);
        assertEquals("四川省\n成都市\n锦江区\n春熙路", text(detail, R.id.startAddress));
        // The top speed is 18 m/s × 3.6 = 64.8 km/h.
        assertEquals("最高速度：64.8km/h", text(detail, R.id.tv_item_history_speed_message1));
        // The 25 speeds add up to 9×16 + 8×17 + 8×18 = 424, a mean of 16.96 m/s, which is 61.056
        // km/h and shows as 61.1.
        assertEquals("平均速度：61.1km/h", text(detail, R.id.tv_item_history_speed_message2));
        assertEquals(lastTrip().get("distanceTravelled").getAsDouble() + "km", text(detail, R.id.distanceLabel));
        // The samples span 24 intervals of 5 s, which is 120 s.
        assertEquals("00:02:00", text(detail, R.id.travelTimeLabel));
        assertEquals("" + lastTrip().get("riskScore").getAsInt(), text(detail, R.id.pointsLabel));
        assertEquals("2", text(detail, R.id.tv_item_history_acce_message3));
    }

    @Test
    public void aJourneyWhoseSummaryLacksAKeyIsListedAndOpens() throws Exception {
        upload("2024-05-07 08:00", 2);
        lastTrip().remove("giveMoney"); // the server's summary lacks one key
        HistoryActivity history = history(main());
        final ListView list = history.findViewById(R.id.lv_history);
        until(() -> list.getAdapter() != null);
        list.performItemClick(null, 1, 1);
        JourneyDetailsActivity2 detail = open(history, JourneyDetailsActivity2.class);
        // The detail must still open and show the score even though one key is missing from the
        // summary.
        assertEquals("" + lastTrip().get("riskScore").getAsInt(), text(detail, R.id.pointsLabel));
    }

    @Test
    public void theShortDateOfAJourneyNearMidnightTakesDayMonthAndTimeFromOneZone() {
        TimeZone zone = TimeZone.getDefault();
        // A default zone eight hours ahead of UTC puts this instant on a different calendar day
        // locally than in UTC, so mixing zones would show the wrong day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            JourneyDetailsModel journey = new JourneyDetailsModel();
            journey.setStartTime(new Date(1714951800000L)); // 5 May 2024 23:30 UTC
            assertEquals("5th May 23:30", journey.getShortStyledReadableDate());
        } finally {
            // The default zone is JVM-wide, so it is restored even when the assertion fails, or
            // later tests would run in Shanghai time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aJourneyLeftBeforeItsRouteCameShowsItsRouteWhenOpenedAgain() throws Exception {
        upload("2024-05-07 08:00", 2);
        HistoryActivity history = history(main());
        final ListView list = history.findViewById(R.id.lv_history);
        until(() -> list.getAdapter() != null);
        synchronized (backend) { // the stand-in answers only once the user has gone back
            list.performItemClick(null, 1, 1);
            // openKept hands back the controller so the test can end this detail screen's
            // lifecycle itself.
            ActivityController<JourneyDetailsActivity2> left = AccountFixture.openKept(history, JourneyDetailsActivity2.class);
            until(() -> ShadowDialog.getLatestDialog().isShowing()); // its route is asked for
            // The screen is destroyed while its route request is still unanswered; the backend
            // answers only when the synchronized block ends.
            left.pause().stop().destroy();
        }
        list.performItemClick(null, 1, 1);
        // The second opening must draw the route again, and not be stuck because of the request
        // the destroyed screen left behind.
        JourneyDetailsActivity2 detail = open(history, JourneyDetailsActivity2.class);
        final BaiduMap map = ((BaiduMapFragment) detail.getFragmentManager().findFragmentByTag("JourneyMap")).getBaiduMap();
        until(() -> !map.getOverlays().isEmpty());
    }

    @Test
    public void weekMonthAndYearTabsShowTheMeanScoresOfTheirPeriods() throws Exception {
        upload("2024-05-06 10:00", 1);
        upload("2024-05-08 10:00", 8);
        upload("2024-06-03 10:00", 1);
        HistoryActivity history = history(main());
        history.findViewById(R.id.btn_collect).performClick();
        WMY_JourneyActivity wmy = open(history, WMY_JourneyActivity.class);
        final ListView list = wmy.findViewById(R.id.wmy_listView);
        // Each entry holds a tab button's id as text and then the expected rows. A week or month
        // with trips scoring 98 and 84 shows their mean, 91, and the year shows (98 + 84 + 98) / 3
        // = 93.33 as 93.
        String[][] tabs = {{"" + R.id.wmy_btn_w, "2024-06-03 98", "2024-05-06 91"}, // the week is loaded at the start
                {"" + R.id.wmy_btn_m, "2024-06-01 98", "2024-05-01 91"}, {"" + R.id.wmy_btn_y, "2024-01-01 93"}};
        for (final String[] tab : tabs) {
            // The first tab is compared by identity, so only the other two are clicked.
            if (tab != tabs[0]) wmy.findViewById(Integer.parseInt(tab[0])).performClick();
            // The wait ends once the tab's own rows have arrived, that is, when the row count
            // equals the expected entries.
            until(() -> list.getAdapter() != null && list.getAdapter().getCount() == tab.length - 1);
            for (int i = 1; i < tab.length; i++) {
                View row = list.getAdapter().getView(i - 1, null, list);
                assertEquals(tab[i], text(row, R.id.tv_startTime) + " " + text(row, R.id.tv_riskScore));
            }
        }
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is checked after the loop, so these colours belong to the year tab's row.
        assertEquals(wmy.getResources().getColor(R.color.journey_yellow), ((TextView) row.findViewById(R.id.tv_riskScore)).getCurrentTextColor());
        assertEquals(wmy.getResources().getColor(R.color.journey_blue), ((TextView) row.findViewById(R.id.tv_accelScore)).getCurrentTextColor()); // 83

        upload("2024-07-01 10:00", 1); // a third month; then to the month and at once back to the year
        wmy.findViewById(R.id.wmy_btn_m).performClick();
        wmy.findViewById(R.id.wmy_btn_y).performClick();
        final List<Integer> shown = new ArrayList<>();
        // The observer records the row count on each change made after the year tab was chosen.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                shown.add(list.getAdapter().getCount());
            }
        });
        // The field is read by reflection to learn when the month answer has arrived, since the
        // year tab does not show it.
        final List<?> months = ReflectionHelpers.getField(wmy, "monthJourneys");
        // monthJourneys reaches 3 once the month answer arrives, and a change to one row means the
        // year answer came.
        until(() -> months.size() == 3 && shown.contains(1)); // both answers are in
        assertEquals(Arrays.asList(1), shown); // the month's answer leaves the year shown
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Uploads, as CentralService does, a two-minute drive across Chengdu (a fix every 5 s at 16-18 m/s) starting at the
     * given local time, with that many hard accelerations and as many hard brakings flagged by the journey SDK.
     */
    private static void upload(String start, int jolts) throws Exception {
        // The start time is read in the default zone and locale, then converted to whole seconds,
        // which is the unit the GPS times use.
        long t0 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(start).getTime() / 1000;
        ArrayList<MobileTelemetryRequestModel> samples = new ArrayList<>();
        // Indexes 0 to 24 give 25 samples, 5 s apart; each step moves 0.000125 degrees of latitude
        // and 0.000875 of longitude, and the speed cycles 16, 17, 18 m/s.
        for (int i = 0; i <= 24; i++) {
            MobileTelemetryRequestModel sample = new MobileTelemetryRequestModel();
            sample.setGpsTime("" + (t0 + 5 * i));
            sample.setGpsLatitude(String.format(Locale.ROOT, "%.6f", 30.6570 + 0.000125 * i));
            sample.setGpsLongitude(String.format(Locale.ROOT, "%.6f", 104.0800 + 0.000875 * i));
            sample.setGpsSpeed("" + (16 + i % 3));
            // The first sample is marked "3" and the last "4"; with jolts = n, samples 1..n get
            // "51", n+1..2n get "52" and the rest "0".
            sample.setMsgType(i == 0 ? "3" : i == 24 ? "4" : i <= jolts ? "51" : i <= 2 * jolts ? "52" : "0");
            samples.add(sample);
        }
        ProcessJourneyRequestModel journey = new ProcessJourneyRequestModel();
        journey.setMinsToTrim(0);
        journey.setMobileTelemetry(samples);
        journey.setappId(UserModel.getInstance().getmAppId());
        final ProcessJourneyRequest request = new ProcessJourneyRequest(journey);
        request.setSigned(true);
        // A one-element array lets the callback set a flag that the lambda below can read.
        final boolean[] done = {false};
        request.setListener(new BaseRequest.Callback() {
            public void onResult(BaseRequest r) {
                done[0] = true;
            }
        });
        request.send(SDApplication.getContext());
        // Waiting on the callback ensures the backend has stored the trip before the caller goes
        // on.
        until(() -> done[0]);
        // An error code of -1 is taken as success, and the error description becomes the message
        // if it fails.
        assertEquals(request.getErrorDescription(), -1, request.getErrorCode());
    }

    private JsonObject lastTrip() {
        List<Backend.Journey> trips = backend.user(TEL).journeys;
        // The newest trip is the last one added, so this is the summary of the latest upload.
        return trips.get(trips.size() - 1).summary;
    }

    /** The main screen as Login leaves it, once today's sign-on has been answered. */
    private static MainActivity main() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountFixture.onTop(main);
        // The banner appears only after the sign-on has been answered, so the screen is never
        // returned before that.
        until(() -> main.findViewById(R.id.rl_qiandao).getVisibility() == View.VISIBLE);
        return main;
    }

    private static HistoryActivity history(MainActivity main) {
        main.findViewById(R.id.rl_history).performClick();
        // open returns the HistoryActivity started by the tile's click.
        return open(main, HistoryActivity.class);
    }
}
