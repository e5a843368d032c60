/*
 * Drives the settings tab and the advert screen for one signed-in account. signIn creates and
 * signs in the account before each test; settings opens MainActivity, waits until the user's
 * integral has been fetched, then switches to the settings tab. Dialog rows are tapped by their
 * text through tapRow, which searches the dialog's view tree with find. The camera path goes
 * through shoot, which grants the permission and registers a camera so the avatar dialog starts a
 * capture for result. Web pages are checked through the shadow WebView's last loaded URL and its
 * client.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.open;
import static com.zendatix.sichuan.activity.AccountFixture.tap;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.UserModel;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The settings tab's own jobs (sign out, the avatar, the pages it opens) and the advert after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static final String TEL = "13912340066", PASSWORD = "drive2024";
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = AccountFixture.fresh();
        AccountFixture.account(backend, TEL, PASSWORD);
        AccountFixture.signIn(TEL, PASSWORD);
    }

    @Test
    public void signingOutFromSettingsEndsTheSessionOnBothSidesAndOpensLogin() {
        MainActivity main = settings();
        tap(main, R.id.logout);
        // Signing out clears the user's secret on the backend and zeroes UserModel's app id, and
        // main finishes before Login is found as its next start.
        tapRow(ShadowDialog.getLatestDialog(), "退出登录");
        until(main::isFinishing);

        open(main, Login.class);
        assertNull(backend.user(TEL).secret);
        assertEquals(0, UserModel.getInstance().getmAppId());
    }

    /** The Qiniu SDK first asks uc.qbox.me over HTTPS for the upload hosts: stubs/hosts and the argLine's trust store. */
    @Test
    public void aNewPictureIsUploadedAndComesBackAsTheAvatarOnMainAndInSettings() throws Exception {
        MainActivity main = settings();
        // The capture intent names its output file in EXTRA_OUTPUT; the test writes a 40 by 40 red
        // PNG there itself before delivering RESULT_OK, as the camera app would.
        Intent shot = shoot(main);
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        // picked is the bitmap set straight from the shot, so the wait ends only on a different
        // one, the avatar fetched back after the upload, whose pixel at 20,20 must still be red.
        Bitmap picked = main.getAvatar();
        until(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> main.getAvatar() != null && main.getAvatar() != picked); // the uploaded one, fetched back

        assertNotNull(backend.uploadedFile(backend.user(TEL).portraitKey));
        assertEquals(Color.RED, main.getAvatar().getPixel(20, 20));
        tap(main, R.id.bt_home);
        tap(main, R.id.bt_setting);
        // assertSame shows the settings tab displays the very bitmap main holds after switching
        // tabs.
        assertSame(main.getAvatar(), ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_portrait)).getDrawable()).getBitmap());
    }

    /** Android's own graphics decode nothing from the empty file the camera was given. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShotThatLeftNoPictureKeepsTheAvatarAndSaysSo() {
        MainActivity main = settings();
        shadowOf(main).receiveResult(shoot(main), Activity.RESULT_OK, null); // the camera app wrote nothing
        assertEquals("获取照片出现了未知问题", AccountFixture.dialogMessage());
        assertEquals("", backend.user(TEL).portraitKey);
    }

    @Test
    public void theAdvertOpensOncePerSignInShowsTheAdvertsAndATapOpensItsPage() throws Exception {
        MainActivity main = main();
        AdvertActivity advert = open(main, AdvertActivity.class);
        ViewPager pager = advert.findViewById(R.id.ad_viewPage);
        until(() -> pager.getChildCount() > 0);
        assertEquals(View.VISIBLE, advert.findViewById(R.id.ad_root).getVisibility());
        assertEquals(2, pager.getAdapter().getCount()); // one for all cities, one for the user's (1003)
        // The first advert page opens WebViewHaveHeadActivity at GRAB_PACKETS_URL with the app id
        // and city code 1003.
        pager.getChildAt(0).performClick();
        WebView page = open(advert, WebViewHaveHeadActivity.class).findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .startsWith(WebViewActivity.GRAB_PACKETS_URL + "?appId=" + UserModel.getInstance().getmAppId() + "&cityCode=1003&"));

        // A second main in the same sign-in starts no advert, while logging out and signing in
        // again makes the next main start it.
        assertFalse(asked(main(), AdvertActivity.class)); // the same sign-in: no advert again
        UserModel.getInstance().logout();
        AccountFixture.signIn(TEL, PASSWORD);
        assertTrue(asked(main(), AdvertActivity.class));
    }

    @Test
    public void helpAboutUsAndTheThreeAgreementsOpenTheirPages() throws Exception {
        MainActivity main = settings();
        AccountFixture.phoneId("860000000000001");
        WelcomeActivity.deviceUuid = "no_id"; // still the placeholder: the page gets the id that its signature covers
        tap(main, R.id.use_helpe);
        WebView help = open(main, WebViewHaveHeadActivity.class).findViewById(R.id.webView);
        // The help URL carries the phone id as its uuid parameter.
        assertTrue(shadowOf(help).getLastLoadedUrl().startsWith("http://app.example/help/help_android.html?appId="));
        assertTrue(shadowOf(help).getLastLoadedUrl().contains("&uuid=860000000000001&"));

        tap(main, R.id.about_us);
        AboutUsActivity about = open(main, AboutUsActivity.class);
        // Each pair maps an agreement link to the type parameter its page URL must carry: privacy
        // 100, platform 101, use 102.
        int[][] links = {{R.id.privacyTv, 100}, {R.id.platformTv, 101}, {R.id.useTv, 102}};
        for (int[] link : links) {
            tap(about, link[0]);
            WebViewTitleActivity agreement = open(about, WebViewTitleActivity.class);
            WebView page = agreement.findViewById(R.id.webView);
            assertEquals("http://api.service.example/privacy_agreement/dist/index.html?channelId=1003&type=" + link[1],
                    shadowOf(page).getLastLoadedUrl());
            // closing the page ends its process: one of its own, and the app goes on
            assertNotEquals(main.getApplicationInfo().processName, main.getPackageManager().getActivityInfo(agreement.getComponentName(), 0).processName);
        }
    }

    @Test
    public void aPageWithoutLinkShowsThePortalAFailingOneIsTriedOnceMoreAndAPhoneLinkWithoutDialerIsLetBe() {
        WebView portal = Robolectric.buildActivity(WebViewHaveHeadActivity.class).setup().get().findViewById(R.id.webView);
        // Built without a link, the page loads the portal address.
        assertEquals("http://www.webportal.example/", shadowOf(portal).getLastLoadedUrl());

        MainActivity main = settings();
        tap(main, R.id.use_helpe);
        WebView help = open(main, WebViewHaveHeadActivity.class).findViewById(R.id.webView);
        tap(main, R.id.about_us);
        AboutUsActivity about = open(main, AboutUsActivity.class);
        tap(about, R.id.privacyTv);
        WebView agreement = open(about, WebViewTitleActivity.class).findViewById(R.id.webView);
        // With checkActivities on, starting an intent nothing resolves throws, so a tel: link
        // handled without error shows the client copes with a missing dialer.
        shadowOf(main.getApplication()).checkActivities(true); // no dialer here
        for (WebView page : new WebView[] {help, agreement}) {
            String url = shadowOf(page).getLastLoadedUrl();
            WebViewClient client = shadowOf(page).getWebViewClient();
            WebView[] offline = {new WebView(main), new WebView(main)}; // two errors in a row, each on a view that shows what is loaded next
            for (WebView view : offline) {
                client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
            }
            // The first error reloads the failed URL into its view and the second does not, so
            // each page is retried once; the count lives in the client, since the second error
            // comes on a fresh view and is still not retried.
            assertEquals(url, shadowOf(offline[0]).getLastLoadedUrl());
            assertNull(shadowOf(offline[1]).getLastLoadedUrl());
            assertTrue(client.shouldOverrideUrlLoading(page, "tel:4001234567"));
        }
    }

    /** Main, signed in and on top, with the user's details fetched, on its settings tab. */
    private static MainActivity settings() {
        MainActivity main = main();
        // getIntegral becomes non-null once the user's details have been fetched.
        until(() -> main.getIntegral() != null);
        tap(main, R.id.bt_setting);
        return main;
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountFixture.onTop(main);
        return main;
    }

    /** Taps the avatar and takes a photo, with the camera granted and installed: gives the camera's intent. */
    private static Intent shoot(MainActivity main) {
        // The granted permission and the ResolveInfo registered for ACTION_IMAGE_CAPTURE let the
        // photo row start a capture for result, whose intent is returned.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap(main, R.id.user_portrait);
        tapRow(ShadowDialog.getLatestDialog(), "拍照");
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Whether the screen has asked to open the given one. */
    private static boolean asked(Activity from, Class<?> screen) {
        // Idling first runs posted work so its starts are recorded; started intents are consumed
        // until a match or until none remain, so a later call sees only newer starts.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i = AccountFixture.nextStarted(from); i != null; i = AccountFixture.nextStarted(from)) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of a dialog that shows this text. */
    private static void tapRow(Dialog dialog, String text) {
        // find gives null when no view shows the text, and performClick then throws
        // NullPointerException.
        View row = find(dialog.getWindow().getDecorView(), text);
        row.performClick();
        // Idling runs what the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first: a TextView whose whole text equals the given one matches, otherwise
        // children are searched in order and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
