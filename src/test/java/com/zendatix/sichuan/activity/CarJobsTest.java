/*
 * Exercises the device and car screens end to end. The app talks over HTTP to the test backend,
 * whose user records the tests both seed and read back, and each screen is opened from the intent
 * the previous screen sent, through AccountFixture. Two shadows replace platform pieces the tests
 * need: Places answers geocoding by longitude, and Jpeg encodes camera frames. A QR scan is
 * simulated by show(): it creates the preview surface, waits until the scanner's camera has asked
 * to focus, reports a successful focus, then delivers one NV21 frame drawn by frame(). fresh()
 * resets the backend before each test, and signIn keeps Main's controller so that a test can close
 * the app.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.open;
import static com.zendatix.sichuan.activity.AccountFixture.tap;
import static com.zendatix.sichuan.activity.AccountFixture.text;
import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.UserModel;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The device and car jobs: binding both, the device and car screens, the weather, the car's position and the fence. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CarJobsTest.Places.class, CarJobsTest.Jpeg.class})
public class CarJobsTest {

    // One account and one device id serve all tests; fresh() empties the backend before each test,
    // so the account is created anew every time.
    private static final String TEL = "13912340077", PASSWORD = "drive2024", DEVICE = "86100123";
    // Each pair is latitude then longitude. Chunxi Road lies east of 100° and Lhasa west of it, so
    // Places answers each with a different city.
    private static final double[] CHUNXI_ROAD = {30.6570, 104.0800}, LHASA = {29.6525, 91.1721};
    private Backend backend;
    // Set by signIn; the late weather test destroys Main through it.
    private ActivityController<MainActivity> controller;

    /** The phone's geocoding service: every point east of 100° is on Chunxi Road in Chengdu, every other one in Lhasa. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(longitude > 100 ? "成都市" : "拉萨市");
            address.setAddressLine(0, "四川省成都市锦江区春熙路");
            return Collections.singletonList(address);
        }
    }

    /** YuvImage's JPEG encoder, which Robolectric's native graphics leave out: the frame's grey levels, through javax.imageio. */
    @Implements(YuvImage.class)
    public static class Jpeg {
        @RealObject
        private YuvImage frame;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) throws Exception {
            BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // The index is (rect.top + y) × width + rect.left + x. The byte is taken as
                    // 0–255 and multiplied by 0x010101 to copy it into red, green and blue, so 235
                    // becomes 0xEBEBEB.
                    image.setRGB(x, y, 0x010101 * (frame.getYuvData()[(rect.top + y) * frame.getWidth() + rect.left + x] & 0xff));
                }
            }
            // Returns whatever ImageIO.write reports, which is false when no JPEG writer is found.
            return ImageIO.write(image, "jpg", out);
        }
    }

    @Before
    public void fresh() {
        // Also signs this device out, so each test begins signed out.
        backend = AccountFixture.fresh();
    }

    /** Android's own graphics decode the frame's JPEG and rotate its pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedDeviceIsBoundAndTheCarIsAskedForNext() throws Exception {
        // Area 1001 with the camera already allowed, so the scan screen does not have to ask for
        // it first.
        MainActivity main = signIn("1001", Manifest.permission.CAMERA);
        BarcodeScanActivity scan = open(main, BarcodeScanActivity.class);
        show(scan, "http://obd.example/bind?" + DEVICE);
        // The edit field holds only the id that follows the ? in the scanned text.
        assertEquals(DEVICE, text(scan, R.id.barcode_edit));

        tap(scan, R.id.barcode_bind);
        until(scan::isFinishing);
        // Both the server's record and the app's own user model hold the bound id.
        assertEquals(DEVICE, backend.user(TEL).obdId);
        assertEquals(DEVICE, UserModel.getInstance().getmOBDid());
        // After binding the device, the scan screen asks for BindCarActivity; open() waits until
        // that intent is sent.
        open(scan, BindCarActivity.class);
    }

    @Test
    public void theScannerFocusesAgainAfterTheBackgroundAndStopsWhenTheUserLeavesWithoutACode() throws Exception {
        // Threads alive before the test; the final wait looks only at threads started after this
        // point.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        MainActivity main = signIn("1003", Manifest.permission.CAMERA);
        tap(main, R.id.bt_setting);
        tap(main, R.id.bluetoothDevicesHolder);
        BindDeviceActivity device = open(main, BindDeviceActivity.class);
        // Waits for the screen's server answer, after which the bind button is visible for an
        // account with no device.
        until(() -> device.findViewById(R.id.bind_btn2).getVisibility() == View.VISIBLE);
        tap(device, R.id.bind_btn2);
        BarcodeScanActivity scan = open(device, BarcodeScanActivity.class);
        surface(scan, true);
        surface(scan, false); // the app goes to the background and comes back
        surface(scan, true);
        // The camera is reached through the private fields scanner and camera, so renaming either
        // one breaks this test.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "scanner"), "camera");
        // Focus must be asked for again after the surface has come back.
        until(() -> shadowOf(camera).hasRequestedAutoFocus());

        tap(scan, R.id.btn_back);
        surface(scan, false);
        // Passes once every thread whose name starts with Timer and that started during the test
        // has ended; java.util.Timer names its threads that way by default. The wait fails after
        // until()'s 15 s.
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer") && !running.contains(t)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeviceScannedOnceTheCameraIsAllowedIsReadTheSameWay() throws Exception {
        BarcodeScanActivity scan = open(signIn("1001"), BarcodeScanActivity.class);
        // Without the camera permission the scan screen asks for it; the test grants what was
        // asked and answers as Android would before scanning.
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        show(scan, "http://obd.example/bind?" + DEVICE);
        assertEquals(DEVICE, text(scan, R.id.barcode_edit));
    }

    @Test
    public void theCarIsBoundWithProvincePlateAndVin() throws Exception {
        BindCarActivity bind = open(signIn("1003"), BindCarActivity.class);
        fillCar(bind, "川", "A12345", "LSVAM4187C2184847");
        until(bind::isFinishing);
        // The stored plate is the province abbreviation joined to the typed number.
        assertEquals("川A12345", backend.user(TEL).carNo);
        assertEquals("LSVAM4187C2184847", backend.user(TEL).vCode);
    }

    @Test
    public void aCarNeedsAProvinceAVinOfSeventeenAndAPlateTheServerTakes() throws Exception {
        BindCarActivity bind = open(signIn("1003"), BindCarActivity.class);
        type(bind, R.id.chenumber_et, "A12345");
        type(bind, R.id.et_chejiahao, "LSVAM4187C2184847");
        tap(bind, R.id.bt_uploud);
        // Checked on the phone and shown as a toast.
        assertEquals("请选择省简称", ShadowToast.getTextOfLatestToast());

        // A 16-character VIN fails the phone's length check.
        fillCar(bind, "川", "A12345", "LSVAM4187C218484");
        assertEquals("请输入正确的车架号", ShadowToast.getTextOfLatestToast());

        // The server refuses this plate: an alert appears, the screen stays open and no plate is
        // stored.
        fillCar(bind, "川", "A1", " LSVAM4187C2184847 ");
        assertEquals("汽车信息上传失败，车牌号码不正确", AccountFixture.dialogMessage());
        assertFalse(bind.isFinishing());
        assertEquals("", backend.user(TEL).carNo);

        backend.reset(); // the server has lost the session: the upload fails
        // Cleared so that dialogMessage() waits for the next alert instead of returning the
        // previous one.
        ShadowAlertDialog.reset();
        fillCar(bind, "川", "A12345", "LSVAM4187C2184847");
        assertEquals("汽车信息上传失败，请先登录", AccountFixture.dialogMessage());
    }

    @Test
    public void theDeviceScreenShowsTheBoundDeviceAndUnbindingFreesIt() throws Exception {
        MainActivity main = signIn("1003");
        // Seeded on the server before the device screen opens, so its first request finds the
        // device.
        backend.user(TEL).obdId = DEVICE;
        tap(main, R.id.bt_setting);
        tap(main, R.id.bluetoothDevicesHolder);
        BindDeviceActivity device = open(main, BindDeviceActivity.class);
        until(() -> DEVICE.equals(text(device, R.id.bind_id)));

        tap(device, R.id.unbind_btn);
        // Confirms the alert that the unbind tap shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> device.findViewById(R.id.bind_btn2).getVisibility() == View.VISIBLE);
        // Unbinding clears the id both on the server and in the app's user model.
        assertEquals("", backend.user(TEL).obdId);
        assertEquals("", UserModel.getInstance().getmOBDid());
        tap(device, R.id.bind_btn2);
        open(device, BarcodeScanActivity.class);
    }

    @Test
    public void theDeviceScreenOfAnotherAreaAsksOnceForADevice() throws Exception {
        // Area 1001 with no device, so the device screen raises its no-device alert.
        MainActivity main = signIn("1001");
        tap(main, R.id.bt_setting);
        tap(main, R.id.bluetoothDevicesHolder);
        open(main, BindDeviceActivity.class);
        assertEquals("您还没有绑定OBD设备", AccountFixture.dialogMessage());
        Thread.sleep(500); // time for a second answer, were there a second question
        shadowOf(Looper.getMainLooper()).idle();
        int asked = 0;
        // Counts the alerts still showing with that message; the screen must show it exactly once.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            asked += dialog.isShowing() && "您还没有绑定OBD设备".equals("" + shadowOf((AlertDialog) dialog).getMessage()) ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    @Test
    public void myCarShowsThePlateAndVinOfTheBoundCar() throws Exception {
        MainActivity main = signIn("1003");
        // Seeded directly on the server's record; the car screen reads them on opening.
        backend.user(TEL).carNo = "川A12345";
        backend.user(TEL).vCode = "LSVAM4187C2184847";
        tap(main, R.id.bt_setting);
        tap(main, R.id.rl_my_car);
        MyCarData car = open(main, MyCarData.class);
        until(() -> "川A12345".equals(text(car, R.id.tv_carID)));
        assertEquals("LSVAM4187C2184847", text(car, R.id.tv_frame));
    }

    @Test
    public void theCarLifeTabShowsTheWeatherOfTheCityThePhoneIsIn() throws Exception {
        MainActivity main = signIn("1003", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(main, R.id.bt_weizhang);
        // Places names this point's city, and the weather the screen shows comes back from the
        // backend for that city.
        locate(main, CHUNXI_ROAD);
        until(() -> "多云".equals(text(main, R.id.carlife_weather)));
        assertEquals("14~21℃", text(main, R.id.carlife_temperature));
    }

    @Test
    public void aWeatherRefusalThatArrivesAfterTheAppClosedIsDropped() throws Exception {
        MainActivity main = signIn("1003", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(main, R.id.bt_weizhang);
        // Main is paused, stopped and destroyed inside this block, before the backend's lock is
        // released.
        synchronized (backend) { // the stand-in answers once the app has closed
            locate(main, LHASA); // no weather there
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        // The request's success log shows the late answer was handled; no alert may follow it for
        // a closed screen.
        until(() -> ShadowLog.getLogsForTag("CarLifeRequest").stream().anyMatch(log -> "onSuccess".equals(log.msg)));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theCarIsShownWhereItLastStoppedWithItsAddress() throws Exception {
        MainActivity main = carParked();
        CarLocationActivity location = open(main, CarLocationActivity.class);
        until(() -> "四川省成都市锦江区春熙路".equals(text(location, R.id.efence_address)));
        // The first overlay on the map is the car's marker.
        MarkerOptions marker = (MarkerOptions) map(location).getOverlays().get(0).getOptions();
        // A tolerance of 0.02° is about 2.2 km of latitude.
        assertEquals(CHUNXI_ROAD[0], marker.getPosition().latitude, 0.02);
        assertEquals(CHUNXI_ROAD[1], marker.getPosition().longitude, 0.02);
    }

    @Test
    public void withoutADeviceTheCarPositionOffersTheScannerAndWithoutADriveItSaysSo() throws Exception {
        MainActivity main = signIn("1003");
        tap(main, R.id.bt_weizhang);
        tap(main, R.id.l_car_location);
        CarLocationActivity location = open(main, CarLocationActivity.class);
        assertEquals("您还没有绑定设备", AccountFixture.dialogMessage());
        // The negative button of the no-device alert leads to the scanner.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        open(location, BarcodeScanActivity.class);

        // With a device but no last fix, the fence screen has no car position to show.
        backend.user(TEL).obdId = DEVICE;
        // Cleared so that dialogMessage() waits for the fence screen's alert.
        ShadowAlertDialog.reset();
        tap(main, R.id.l_efence);
        EFenceActivity fence = open(main, EFenceActivity.class);
        assertEquals("暂无车辆位置信息，请行驶后再查看", AccountFixture.dialogMessage());
        tap(fence, R.id.efence_open_close);
        assertEquals("暂无车辆信息，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The range panel stays hidden when there is no car position.
        assertEquals(View.GONE, fence.findViewById(R.id.r_range).getVisibility());
    }

    @Test
    public void aFenceOfTheChosenRangeIsOpenedAroundTheCarAndClosedAgain() throws Exception {
        EFenceActivity fence = open(carParked(), EFenceActivity.class);
        // Waits for the screen to learn from the server that the fence is off.
        until(() -> "打开电子围栏".equals(text(fence, R.id.efence_open_close)));
        tap(fence, R.id.efence_open_close);
        assertEquals(View.VISIBLE, fence.findViewById(R.id.r_range).getVisibility());
        // Chooses the 500 range and confirms it; the server stores it as the string 500.
        tap(fence, R.id.btn_500);
        tap(fence, R.id.btn_ensure);
        until(() -> "关闭电子围栏".equals(text(fence, R.id.efence_open_close)));
        assertEquals("500", backend.user(TEL).fence.get("range").getAsString());
        assertEquals(300, ((CircleOptions) map(fence).getOverlays().get(0).getOptions()).getRadius());

        tap(fence, R.id.efence_open_close);
        until(() -> "打开电子围栏".equals(text(fence, R.id.efence_open_close)));
        // Closing removes the fence from the server and its circle from the map.
        assertEquals(null, backend.user(TEL).fence);
        for (Overlay overlay : map(fence).getOverlays()) {
            assertFalse(overlay.getOptions() instanceof CircleOptions);
        }
    }

    /** Signs in in an area, with the permissions the user has granted, and gives Main on top. */
    private MainActivity signIn(String area, String... granted) throws Exception {
        // Creates the account on the server in the given area, then signs in through the Login
        // screen.
        AccountFixture.account(backend, TEL, PASSWORD, area);
        AccountFixture.signIn(TEL, PASSWORD);
        // Granted after sign-in and before Main is built, so Main's setup finds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Marks Main as the task's top activity, as ActivityTracker reads it from ActivityManager.
        AccountFixture.onTop(controller.get());
        return controller.get();
    }

    /** The phone's network position is now at this point. */
    private static void locate(MainActivity main, double[] point) {
        // A network fix with only a position and a time, sent to the app's location listeners
        // through the shadow LocationManager.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(point[0]);
        fix.setLongitude(point[1]);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** A user whose device is bound and whose car last stopped on Chunxi Road, on the car life tab. */
    private MainActivity carParked() throws Exception {
        MainActivity main = signIn("1003");
        backend.user(TEL).obdId = DEVICE;
        backend.user(TEL).lastFix = CHUNXI_ROAD;
        tap(main, R.id.bt_weizhang);
        // Tapping both tiles leaves both intents queued. open() skips intents for other classes
        // until it finds the one asked for, so callers can open either screen.
        tap(main, R.id.l_car_location);
        tap(main, R.id.l_efence);
        return main;
    }

    /** Android's call on the scan screen's preview surface as it appears or goes. */
    private static void surface(BarcodeScanActivity scan, boolean created) {
        SurfaceView surface = scan.findViewById(R.id.barcode_surfaceView);
        // Calls every callback registered on the fake holder, only the created or the destroyed
        // half, with no surfaceChanged in between.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created) callback.surfaceCreated(surface.getHolder()); else callback.surfaceDestroyed(surface.getHolder());
        }
    }

    private static void fillCar(BindCarActivity bind, String province, String plate, String vin) {
        // The province goes through its dialog first; then the plate and VIN are typed and the
        // upload is tapped.
        AccountFixture.province(bind, province);
        type(bind, R.id.chenumber_et, plate);
        type(bind, R.id.et_chejiahao, vin);
        tap(bind, R.id.bt_uploud);
    }

    private static BaiduMap map(Activity screen) {
        // The car location and fence screens both use this map id.
        return ((MapView) screen.findViewById(R.id.efence_mapView)).getMap();
    }

    /** Holds the QR code of the text to the camera once it has focused. */
    private static void show(BarcodeScanActivity scan, String text) throws Exception {
        surface(scan, true);
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "scanner"), "camera");
        until(() -> shadowOf(camera).hasRequestedAutoFocus());
        // Focus succeeds, after which a frame sized to the preview size in the camera's parameters
        // is handed over.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
    }

    /** A camera preview frame (NV21) that shows the QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // A 240 × 240 QR module matrix for the text.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 is a width × height luminance plane followed by interleaved chroma at half size, so
        // 3/2 bytes per pixel. Filling with 128 makes the chroma neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The offsets centre the code: at 640 × 480, cx = x − 200 and cy = y − 120.
                int cx = x - (width - 240) / 2, cy = y - (height - 240) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 240 && cy < 240 && code.get(cx, cy);
                // Only luminance is written: 16 for a dark module and 235 elsewhere, video-range
                // black and white.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
