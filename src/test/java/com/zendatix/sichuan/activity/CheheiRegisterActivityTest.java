/*
 * Robolectric tests for signing up: Login's register button opens the form, and the form asks the
 * backend for an SMS code, checks the password and creates the account. The @Before method
 * rebuilds the backend and reaches the form through Login, so each test starts from a fresh
 * account store. fillForm runs the steps shared by both tests, in the order the form needs them:
 * the phone number, then the code request, then the code, passwords and city. One test registers
 * and follows the account into Login. The other shows that a password failing the complexity rule
 * never reaches the backend.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.dialogMessage;
import static com.zendatix.sichuan.activity.AccountFixture.nextStarted;
import static com.zendatix.sichuan.activity.AccountFixture.onTop;
import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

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
public class CheheiRegisterActivityTest {

    private Backend backend;
    private CheheiRegisterActivity register;

    /** Login's register button fetches the cities and opens the form with them. */
    @Before
    public void openFormFromLogin() {
        // A fresh backend per test keeps accounts made by one test from being seen by the next.
        backend = AccountFixture.fresh();
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // The click fetches the city list first, and Login finishes only after starting the form,
        // so waiting on isFinishing ensures nextStarted finds the form's intent with the cities in
        // it.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent form = nextStarted(login);
        // The form is built from the intent Login sent, so it gets the same extras.
        register = Robolectric.buildActivity(CheheiRegisterActivity.class, form).setup().get();
        onTop(register);
    }

    private void fillForm(String password) {
        type(register, R.id.et_login_username, "13900000002");
        register.findViewById(R.id.bt_judge).performClick();
        // The code is only issued once the expected toast appears, so reading it from the backend
        // any earlier could return nothing.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        type(register, R.id.et_auth_code, backend.smsCode("13900000002"));
        type(register, R.id.et_login_password1, password);
        type(register, R.id.et_login_password2, password);
        Spinner cities = register.findViewById(R.id.spinner_register_city);
        // Position 0 holds a label, not a city, so the first real city sits at index 1 and index 3
        // is the third one.
        assertEquals("地区选择", cities.getItemAtPosition(0));
        cities.setSelection(3);
        // Idling the main looper runs the spinner's selection callback before any button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersWithTheSmsCodeAndSignsInWithTheNewAccount() {
        fillForm("abc123");
        register.findViewById(R.id.btn_logon).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return register.isFinishing();
            }
        });

        Backend.User user = backend.user("13900000002");
        // Choosing spinner position 3 must store city code 1003 on the new user.
        assertEquals(1003, user.cityCode);
        assertEquals("abc123", user.password);
        Intent login = nextStarted(register);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("13900000002", login.getStringExtra("username"));
        // The extra keys are read exactly as the form writes them, including "passworde".
        assertEquals("abc123", login.getStringExtra("passworde"));
    }

    @Test
    public void aWeakPasswordIsRefusedWithTheComplexityRule600() {
        // "abcdef" has no digit, so it breaks the complexity rule that "abc123" passes.
        fillForm("abcdef");
        register.findViewById(R.id.btn_logon).performClick();

        // The dialog shows the complexity error and the validation hint joined by one space, and
        // it appears synchronously after the click.
        assertEquals(register.getString(R.string.invalid_complexity_password_error) + " "
                + register.getString(R.string.password_validation_text), dialogMessage());
        assertNull(backend.user("13900000002"));
    }
}
