/*
 * Tests the change-password screen for a user already signed in through AccountFixture, using the
 * backend's stored password to see the outcome. Setup creates and signs in the account before the
 * activity is built, then each test fills the old password and the two new entries and clicks
 * btn_logon. A matching pair must finish the screen with a success toast and leave the new
 * password on the backend. A mismatched pair must be refused with a dialog while the screen stays
 * open.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.dialogMessage;
import static com.zendatix.sichuan.activity.AccountFixture.onTop;
import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zendatix.sichuan.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    private Backend backend;
    private ModifyPasswordActivity screen;

    @Before
    public void signedIn() throws Exception {
        backend = AccountFixture.fresh();
        AccountFixture.account(backend, "13600000004", "abc123");
        // Signing in before the screen is built gives it the session in UserModel that the change
        // request is signed with.
        AccountFixture.signIn("13600000004", "abc123");
        screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        onTop(screen);
    }

    @Test
    public void changesThePasswordWithASignedRequest() {
        type(screen, R.id.et_login_password_old, "abc123");
        type(screen, R.id.et_login_password1, "new456");
        type(screen, R.id.et_login_password2, "new456");
        screen.findViewById(R.id.btn_logon).performClick();
        // The change reaches the backend after the click returns, so the toast and stored password
        // are read only once the screen has finished.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });

        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("new456", backend.user("13600000004").password);
    }

    @Test
    public void aConfirmationThatDiffersIsRefusedBeforeSending() {
        type(screen, R.id.et_login_password_old, "abc123");
        type(screen, R.id.et_login_password1, "new456");
        // The confirmation differs from the new password only in its last character; the backend
        // still holding abc123 shows no change was made.
        type(screen, R.id.et_login_password2, "new457");
        screen.findViewById(R.id.btn_logon).performClick();

        assertEquals("两次输入的新密码不一致！", dialogMessage());
        assertFalse(screen.isFinishing());
        assertEquals("abc123", backend.user("13600000004").password);
    }
}
