/*
 * Tests the violation screens: listing the user's cars from settings and from the car-life tab,
 * deleting, adding and editing a car, and each car's list of violations with totals. @Before
 * builds a fresh backend, signs in, and keeps the main screen as a controller so tests can stop
 * and restart it around other screens. Cars are seeded straight into the backend user's car list
 * by car(), and stored() reads the first car back as six space-joined fields so one assert checks
 * what a form saved. The city and agreement helpers pause and stop the form before opening a child
 * screen and restart and resume it afterwards, as a return to it would.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.onTop;
import static com.zendatix.sichuan.activity.AccountFixture.open;
import static com.zendatix.sichuan.activity.AccountFixture.openKept;
import static com.zendatix.sichuan.activity.AccountFixture.province;
import static com.zendatix.sichuan.activity.AccountFixture.tap;
import static com.zendatix.sichuan.activity.AccountFixture.text;
import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendatix.sichuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Violations: the cars from the car-life tile and from settings, adding, editing and deleting one, a car's violations. */
@RunWith(RobolectricTestRunner.class)
public class ViolationJobsTest {

    private static final String TEL = "13912340077", PASSWORD = "drive2024";
    private Backend.User user;
    /**
     * A controller rather than the activity, so the add-car test can pause and stop the main
     * screen under the form and later restart and resume it to see the list reload.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void signIn() throws Exception {
        Backend backend = AccountFixture.fresh();
        AccountFixture.account(backend, TEL, PASSWORD);
        AccountFixture.signIn(TEL, PASSWORD);
        user = backend.user(TEL);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        onTop(main.get());
        // Tests start only once the main screen reports an integral value, that is, after its
        // initial load.
        until(() -> main.get().getIntegral() != null);
    }

    @Test
    public void settingsListsTheCarsAndATapShowsThatCarsViolationsWithTotals() {
        // Cars list in the order they are seeded, so position 1 is the second plate.
        car(101, "川A12345");
        car(102, "黑A66666");
        tap(main.get(), R.id.bt_setting);
        tap(main.get(), R.id.Illegal_query);
        WeizhangListActivity list = open(main.get(), WeizhangListActivity.class);
        ListView cars = list.findViewById(R.id.lv_bluetooth_list);
        until(() -> cars.getAdapter().getCount() == 2);
        assertEquals("黑A66666", text(cars.getAdapter().getView(1, null, cars), R.id.tv_name));

        cars.performItemClick(null, 1, 1);
        // The second car's violations open with its plate as title and one row.
        WeizhangShowActivity show = shown(list, "黑A66666", 1);
        View row = rows(show).getAdapter().getView(0, null, rows(show));
        // One row's time, place, offence, fine and points joined by spaces.
        assertEquals("2024年01月20日 09:40 哈尔滨市中央大街 驾驶中型以上载客载货汽车超过规定时速20%以上未达到50%的 200 6",
                String.join(" ", text(row, R.id.pinglun_time), text(row, R.id.pinglun_name), text(row, R.id.pinglun_content),
                        text(row, R.id.pinglun_money), text(row, R.id.pinglun_fen)));
        // Count 1, fine 200 and points 6 agree with that single row.
        assertEquals("违章1 罚款200 扣分6", totals(show));
    }

    @Test
    public void carLifeTileListsTheCarsAndALongPressDeletesOneOnceConfirmed() {
        car(101, "川A12345");
        ListView cars = carLife(1);
        // The long-press listener is called directly for position 0.
        cars.getOnItemLongClickListener().onItemLongClick(cars, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the only car leaves the empty-list view showing and the backend list empty.
        until(() -> main.get().findViewById(R.id.breakrule_nocar).isShown());
        assertTrue(user.cars.isEmpty());
    }

    @Test
    public void aDeleteConfirmedAfterTheListReloadedDeletesTheCarThatWasPressed() {
        car(101, "川A12345");
        car(102, "黑A66666");
        car(103, "吉A88888");
        ListView cars = carLife(3);
        // Opens a question for position 0, then a second one for position 1 while both are still
        // open.
        cars.getOnItemLongClickListener().onItemLongClick(cars, null, 0, 0);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        cars.getOnItemLongClickListener().onItemLongClick(cars, null, 1, 1); // 黑A66666, while the list shows three
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the first deletes the first plate; the list reloads so position 1 now holds
        // the third plate, yet the still-open question must delete the second plate, leaving only
        // the third.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> user.cars.size() == 2 && cars.getAdapter().getCount() == 2); // the list reloads while the question is open
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> user.cars.size() == 1);
        assertEquals("吉A88888", user.cars.get(0).get("carNo").getAsString());
    }

    @Test
    public void aNewCarTakesTypeProvincePlateCityAndTheCitysFieldsThenItsViolationsShow() {
        // Starts with no cars.
        ListView cars = carLife(0);
        tap(main.get(), R.id.btn_add);
        // The main screen goes to stopped as it would under the form, and is restarted once the
        // new car's violations are closed.
        main.pause().stop();
        ActivityController<WeizhangAddCarActivity> form = openKept(main.get(), WeizhangAddCarActivity.class);
        WeizhangAddCarActivity add = form.get();
        // This car-type button is what the stored carType 01 comes from.
        tap(add, R.id.dache_bt);
        province(add, "川");
        type(add, R.id.chenumber_et, "A12345");
        city(form, 0, 0); // 四川, then its 成都
        assertEquals("成都", text(add, R.id.city_tv));
        // For this city only the engine-code row shows, asking for its first six characters.
        assertEquals("请输入前6位 - - - - - -", hints(add));
        type(add, R.id.ecode_et, "123456");
        agreement(form); // read after filling in the form, which stays as it was

        // Submitting the full form saves the car, closes the form and opens the new plate's
        // violations with two rows.
        tap(add, R.id.btn_submit);
        WeizhangShowActivity show = shown(add, "川A12345", 2);
        assertTrue(add.isFinishing());
        // The backend gives the new car id 1; type 01, plate, city code and name, and engine code
        // are stored as entered.
        assertEquals("1 川A12345 01 SC_CD 成都 123456", stored());
        assertEquals("违章2 罚款300 扣分3", totals(show)); // the second one's points are unknown ("-1")
        show.finish();
        main.restart().resume();
        // Back on the main screen the list reloads to one car and the empty-list view hides.
        until(() -> cars.getAdapter().getCount() == 1 && !main.get().findViewById(R.id.breakrule_nocar).isShown());
    }

    @Test
    public void aCarEditedFromItsViolationsIsSavedAndTheNewPlatesViolationsShow() {
        car(101, "川A12345");
        // Tapping the seeded car opens its violations, two for this plate.
        carLife(1).performItemClick(null, 0, 0);
        WeizhangShowActivity show = shown(main.get(), "川A12345", 2);
        tap(show, R.id.txt_editcar);
        ActivityController<WeizhangAddCarActivity> form = openKept(show, WeizhangAddCarActivity.class);
        WeizhangAddCarActivity edit = form.get();
        // The edit form is prefilled: province short name and the rest of the plate apart, then
        // city and engine code.
        assertEquals("川 A12345 成都 123456", String.join(" ", text(edit, R.id.chenumber_sheng_tv), text(edit, R.id.chenumber_et),
                text(edit, R.id.city_tv), text(edit, R.id.ecode_et)));
        province(edit, "吉");
        type(edit, R.id.chenumber_et, "A88888");
        agreement(form);

        tap(edit, R.id.btn_submit);
        // The new plate's violations open with one row and all-zero totals.
        assertEquals("违章1 罚款0 扣分0", totals(shown(edit, "吉A88888", 1)));
        // The id stays 101 and type 02 from the seeded car, so the edit replaced the car rather
        // than adding one.
        assertEquals("101 吉A88888 02 SC_CD 成都 123456", stored());
    }

    @Test
    public void theFormAsksForProvincePlateCityAndWhatTheCityRequires() {
        // Without a type_into extra the form finishes as soon as it is created.
        assertTrue(Robolectric.buildActivity(WeizhangAddCarActivity.class).setup().get().isFinishing()); // neither add nor edit
        ActivityController<WeizhangAddCarActivity> form = Robolectric.buildActivity(WeizhangAddCarActivity.class,
                new Intent().putExtra("type_into", 10)).setup();
        WeizhangAddCarActivity add = form.get();
        String[] refusals = {"请选择省简称", "请输入牌照", "请选择城市"};
        // Each submit is refused by the first still-missing field: province, then plate once the
        // province is set, then city once the plate is typed.
        for (int i = 0; i < refusals.length; i++) {
            if (i == 1) province(add, "黑");
            if (i == 2) type(add, R.id.chenumber_et, "A66666");
            tap(add, R.id.btn_submit);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
        // Index 2 has no city list of its own; it shows engine, frame and owner rows.
        city(form, 2); // 黑龙江
        assertEquals("请输入后4位 请输入后4位 请完整输入 - - - -", hints(add));
        tap(add, R.id.btn_submit);
        // Those rows are still empty, so the engine number is asked for first.
        assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());
        city(form, 1); // 吉林
        // Index 1 shows only the frame-code row.
        assertEquals("- 请完整输入 - - - - -", hints(add));
        // None of the refused or incomplete submits saved a car.
        assertTrue(user.cars.isEmpty());
    }

    private void car(int id, String carNo) {
        // Seeds a car with type 02 and empty strings for every optional field, as a saved car
        // would have them.
        user.cars.add(JsonParser.parseString("{carId:" + id + ",carNo:'" + carNo + "',carType:'02',cityCode:'SC_CD',cityName:'成都',"
                + "eCode:'123456',vCode:'',owner:'',idNum:'',regcertCode:'',uName:'',pwd:''}").getAsJsonObject());
    }

    private String stored() {
        JsonObject car = user.cars.get(0);
        StringBuilder s = new StringBuilder();
        // Each field is preceded by a space and the leading one is trimmed, so with id 101 the
        // result starts with 101 followed by the plate.
        for (String key : new String[]{"carId", "carNo", "carType", "cityCode", "cityName", "eCode"}) {
            s.append(' ').append(car.get(key).getAsString());
        }
        return s.toString().trim();
    }

    /** The car-life tab's violation tile, once its list holds the given number of cars. */
    private ListView carLife(int count) {
        tap(main.get(), R.id.bt_weizhang);
        tap(main.get(), R.id.l_break_rules);
        ListView cars = main.get().findViewById(R.id.lv_bluetooth_list);
        // Waits for both the count and the empty-list view, which shows exactly when the count is
        // 0.
        until(() -> cars.getAdapter().getCount() == count && main.get().findViewById(R.id.breakrule_nocar).isShown() == (count == 0));
        return cars;
    }

    private static WeizhangShowActivity shown(Activity from, String plate, int count) {
        WeizhangShowActivity show = open(from, WeizhangShowActivity.class);
        // The title is set when the screen opens, before its rows load.
        assertEquals(plate, text(show, R.id.txt_title));
        // The rows list may be absent or hidden until the reply arrives, so the wait checks it
        // exists, is shown and holds the count.
        until(() -> rows(show) != null && rows(show).isShown() && rows(show).getAdapter().getCount() == count);
        return show;
    }

    private static ListView rows(WeizhangShowActivity show) {
        return show.findViewById(R.id.lv_bluetooth_list);
    }

    private static String totals(WeizhangShowActivity show) {
        return String.join(" ", text(show, R.id.weizhang_number_tv), text(show, R.id.weizhang_money_tv), text(show, R.id.weizhang_koufen_tv));
    }

    /** Picks a city by its place in the list, and in its own list of cities if it has one, and comes back to the form. */
    private static void city(ActivityController<WeizhangAddCarActivity> form, int position, int... sub) {
        tap(form.get(), R.id.city_rl);
        form.pause().stop();
        WeizhangCitySelectActivity cities = open(form.get(), WeizhangCitySelectActivity.class);
        ListView list = cities.findViewById(R.id.lv_bluetooth_list);
        // The top-level list always has three entries here.
        until(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, position, position);
        // Each sub index opens the next list of cities and picks that entry, so city(form, 0, 0)
        // picks the first entry and then its first city.
        for (int i : sub) {
            ((ListView) open(cities, WeizhangCitySelectTwoActivity.class).findViewById(R.id.lv_bluetooth_list)).performItemClick(null, i, i);
        }
        // The form comes back with the chosen city filled in.
        form.restart().resume();
    }

    /** Opens the agreement from the form, and comes back. */
    private static void agreement(ActivityController<WeizhangAddCarActivity> form) {
        tap(form.get(), R.id.m_text_xieyi);
        form.pause().stop();
        SpecificationActivity page = open(form.get(), SpecificationActivity.class);
        // The agreement page loads its address in a WebView, checked through Robolectric's shadow.
        assertEquals("http://api.service.example/privacy_agreement/dist/index.html?channelId=1003&type=102",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The form is restarted after the page closes, and its typed values must still be there.
        page.finish();
        form.restart().resume();
    }

    /** The hints of the seven rows a city may ask for, "-" for a row it does not. */
    private static String hints(WeizhangAddCarActivity form) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.ecode_et, R.id.vcode_et, R.id.owner_et, R.id.idnum_et, R.id.regcertcode_et, R.id.uname_et, R.id.pwd_et}) {
            EditText edit = form.findViewById(id);
            // A row counts as asked for when the EditText's parent row is visible; its hint is
            // then listed, otherwise a dash.
            s.append(((View) edit.getParent()).getVisibility() == View.VISIBLE ? " " + edit.getHint() : " -");
        }
        return s.toString().trim();
    }
}
