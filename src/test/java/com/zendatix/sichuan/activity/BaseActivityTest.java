/*
 * Checks behaviour that the app's screens share. The first test covers the relogin alert a screen
 * shows when the server reports a sign-in on another device. The other two cover the export flag
 * on the receiver a screen registers and the removal of a recreated screen from
 * SDApplication.activities. For the alert, the test signs in through the Login screen, signs in
 * again directly with the same account, and then sends a password change so that a signed request
 * meets the server's refusal.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Signed in here, then on another phone: the server answers this device's next signed request
     * with errorCode 102, and the open screen asks the user to sign in again. The test stops before
     * "重新登录", whose handler ends the process with System.exit.
     */
    @Test
    public void signInElsewhereBrings102ReloginDialog() throws Exception {
        Backend backend = AccountFixture.fresh();
        AccountFixture.account(backend, "13500000005", "abc123");
        AccountFixture.signIn("13500000005", "abc123");
        // Posted straight to the backend with the same credentials, this second login plays the
        // other phone.
        AccountFixture.post("login", new JSONObject().put("tel", "13500000005").put("passWord", "abc123"));

        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(screen, R.id.et_login_password_old, "abc123");
        type(screen, R.id.et_login_password1, "new456");
        type(screen, R.id.et_login_password2, "new456");
        // Sends the signed request; until() then runs the main looper until an alert exists,
        // failing after 15 s.
        screen.findViewById(R.id.btn_logon).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告", shadowOf(dialog).getTitle().toString());
        assertEquals("账户在其他设备登录，请重新登陆", shadowOf(dialog).getMessage().toString());
        assertEquals("重新登录", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The refused request left the password unchanged on the server.
        assertEquals("abc123", backend.user("13500000005").password);
    }

    /** Android 14 refuses, for this app's target, a receiver that does not say whether other apps may reach it. */
    @Test
    public void theReloginReceiverIsForTheAppAlone() {
        // With this property set, Robolectric throws when a receiver is registered without an
        // export flag, so the test passes only if setup() registers its receiver with one.
        // Clearing the property in finally keeps other tests unvalidated.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            Robolectric.buildActivity(ChooseAreaActivity.class).setup();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void aScreenTurnedWithThePhoneLeavesTheOpenScreensList() {
        ActivityController<ChooseAreaActivity> screen = Robolectric.buildActivity(ChooseAreaActivity.class).setup();
        ChooseAreaActivity before = screen.get();
        // Destroys the first instance and builds a new one from its saved state.
        screen.recreate();
        assertFalse(SDApplication.activities.contains(before));
    }
}
