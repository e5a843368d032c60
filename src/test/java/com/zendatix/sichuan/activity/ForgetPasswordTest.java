/*
 * A Robolectric test for resetting a password: a known account asks the backend for a new SMS
 * code, sets a new password with it, confirms a dialog and lands back on Login. The test checks
 * the screen's flow and also that the backend now holds the new password.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.dialogMessage;
import static com.zendatix.sichuan.activity.AccountFixture.nextStarted;
import static com.zendatix.sichuan.activity.AccountFixture.onTop;
import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.zendatix.sichuan.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void resetsThePasswordWithTheSmsCodeAndReturnsToLogin() throws Exception {
        final Backend backend = AccountFixture.fresh();
        // The account must exist before the reset, with a password different from the one set
        // later.
        AccountFixture.account(backend, "13700000003", "abc123");
        final ForgetPassword screen = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        onTop(screen);

        // The code held before the click is kept so the test can tell when a new one has been
        // issued.
        final String registrationCode = backend.smsCode("13700000003");
        type(screen, R.id.et_login_username, "13700000003");
        screen.findViewById(R.id.bt_judge).performClick();
        // The wait ends once the backend's code for this number differs from the earlier one, so
        // the later read gets the code the click produced.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !registrationCode.equals(backend.smsCode("13700000003"));
            }
        });
        type(screen, R.id.et_auth_code, backend.smsCode("13700000003"));
        type(screen, R.id.et_login_password1, "xyz789");
        type(screen, R.id.et_login_password2, "xyz789");
        screen.findViewById(R.id.btn_login).performClick();

        // The dialog appears before any navigation, and the screen only finishes after its
        // positive button is pressed.
        assertEquals("前往登录界面，重新登录！", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Login.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Reading the password back from the backend shows the reset reached the server and did
        // not only change screens.
        assertEquals("xyz789", backend.user("13700000003").password);
    }
}
