package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.tap;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.listeners.CentralService;
import com.zendatix.sichuan.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** The app's start as a user walks it, then the five tabs of the main screen, opened one after another. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void eachTabOpensItsOwnPageForASignedInUser() throws Exception {
        Backend backend = AccountFixture.fresh();
        AccountFixture.account(backend, "13912345678", "drive2024");
        String name = backend.user("13912345678").nickName;

        // the app's start: Welcome, the guide's three pages (its button shows on the last), Login, Main
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        GuideActivity guide = AccountFixture.open(welcome, GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        assertTrue(guide.findViewById(R.id.bt_guide).isShown());
        guide.findViewById(R.id.bt_guide).performClick();
        Login login = AccountFixture.open(guide, Login.class);
        AccountFixture.type(login, R.id.et_login_username, "13912345678");
        AccountFixture.type(login, R.id.et_login_password, "drive2024");
        login.findViewById(R.id.btn_login1).performClick();
        MainActivity main = AccountFixture.open(login, MainActivity.class);
        assertEquals(CentralService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        until(() -> name.equals(UserModel.getInstance().getFirstName()));

        // points, shop, settings, car life, home: each tap shows that tab's page alone
        int[][] tabs = {{R.id.bt_money, R.id.mp_text_point}, {R.id.bt_finds, R.id.shop_grid},
                {R.id.bt_setting, R.id.textTitle}, {R.id.bt_weizhang, R.id.l_break_rules}, {R.id.bt_home, R.id.tvPercent_down}};
        for (int[] tab : tabs) {
            tap(main, tab[0]);
            for (int[] page : tabs) {
                assertEquals(page == tab, main.findViewById(page[1]).isShown());
            }
        }

        // settings, when it comes back: the user's name from the server
        tap(main, R.id.bt_setting);
        assertEquals(name, ((TextView) main.findViewById(R.id.tv_username)).getText().toString());

        // car life: its violation entry lists the user's cars, of which there are none yet
        tap(main, R.id.bt_weizhang);
        tap(main, R.id.l_break_rules);
        until(() -> main.findViewById(R.id.breakrule_nocar) != null && main.findViewById(R.id.breakrule_nocar).isShown());

        // the car list covers the car life page: a tap on its text, where the violation entry lies beneath, reaches nothing
        int[] at = new int[2];
        main.findViewById(R.id.l_break_rules).getLocationInWindow(at);
        int pages = main.getFragmentManager().getBackStackEntryCount();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, main.getFragmentManager().getBackStackEntryCount());

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
