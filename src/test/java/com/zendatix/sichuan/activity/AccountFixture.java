package com.zendatix.sichuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.UserModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** What the account screen tests share: a clean stand-in, a signed-out device, and a user's hands. */
public final class AccountFixture {

    private AccountFixture() {
    }

    /** The stand-in with no users, and this device signed out. */
    public static Backend fresh() {
        Backend backend = Backend.start();
        backend.reset();
        WelcomeActivity.deviceId = WelcomeActivity.deviceUuid = WelcomeActivity.DEVICE_ID = "test-device";
        UserModel.getInstance().logout();
        return backend;
    }

    /** An account made on the server (SMS code, then createuser), as another phone would. */
    public static void account(Backend backend, String tel, String password) throws Exception {
        account(backend, tel, password, "1003");
    }

    /** The same in another area (1001, 1002 or 1003), whose rules differ for binding the device. */
    static void account(Backend backend, String tel, String password, String area) throws Exception {
        post("smssend", new JSONObject().put("tel", tel));
        post("createuser", new JSONObject().put("tel", tel).put("code", backend.smsCode(tel))
                .put("passWord", password).put("cityCode", area).put("redisNo", area.substring(3)));
    }

    public static JSONObject post(String action, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://telematics.example/api/socialdriver/" + action).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONObject reply = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            assertEquals(reply.toString(), true, reply.optBoolean("success"));
            return reply;
        }
    }

    /** Signs in on the Login screen and waits until it hands over to MainActivity. */
    public static void signIn(String tel, String password) {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_login_username, tel);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login1).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** A phone whose IMEI the app may read. */
    static void phoneId(String imei) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** Makes ActivityTracker see this activity at the top of the task, as Android reports it. */
    static void onTop(Activity activity) {
        onTop(activity.getComponentName());
    }

    static void onTop(ComponentName screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setTasks(Collections.singletonList(task));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds (the stand-in's answer has been handled). */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the screen");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for an alert dialog and gives its message. */
    static String dialogMessage() {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the screen asks for the given activity, then starts it, on top, from the intent it sent. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        return openKept(from, screen).get();
    }

    /** The same, keeping the screen's controller: the user comes back to it later. */
    static <T extends Activity> ActivityController<T> openKept(final Activity from, final Class<T> screen) {
        final Intent[] sent = new Intent[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i = nextStarted(from); i != null && sent[0] == null; i = nextStarted(from)) {
                    sent[0] = i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()) ? i : null;
                }
                return sent[0] != null;
            }
        });
        onTop(sent[0].getComponent()); // on top from its start, as Android puts it, so that its first answer finds it there
        return Robolectric.buildActivity(screen, sent[0]).setup();
    }

    /** Picks a province abbreviation in the screen's province dialog (a car plate's first character). */
    static void province(Activity screen, String name) {
        tap(screen, R.id.chenumber_sheng_tv);
        Dialog provinces = ShadowDialog.getLatestDialog();
        ViewGroup grid = provinces.findViewById(R.id.sexangleView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.tv_name))) grid.getChildAt(i).performClick();
        }
        assertFalse(provinces.isShowing());
        assertEquals(name, text(screen, R.id.chenumber_sheng_tv));
    }

    /** A user's tap, and the screen's answer to it before the next one. */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down past its refresh header and lets go, as a user pulls to refresh. */
    static void pull(View list) {
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
