/*
 * Exercises the points, gift money, withdrawal, policy binding, insurance, area and renewal flows
 * of one signed-in user. signIn creates the account and keeps the backend's User record, so each
 * test can fill its points and gift-money ledgers, withdrawals or policy fields before any screen
 * loads them. The helper main optionally sets the area through ChooseAreaActivity, then opens
 * MainActivity and waits for the daily sign-on tile, which adds 5 points to every later total.
 * Tests move through screens with tap and open, poll asynchronous loads with until, and compare
 * shown text with sums of the ledger entries.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.dialogMessage;
import static com.zendatix.sichuan.activity.AccountFixture.onTop;
import static com.zendatix.sichuan.activity.AccountFixture.open;
import static com.zendatix.sichuan.activity.AccountFixture.tap;
import static com.zendatix.sichuan.activity.AccountFixture.text;
import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Points, gift money, withdrawal, policy and insurance screens, driven by a signed-in user against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

    /**
     * The single account every test signs in with; backend and user are rebuilt in signIn before
     * each test.
     */
    private static final String TEL = "13912340001", PASSWORD = "drive2024";
    private Backend backend;
    private Backend.User user;

    @Before
    public void signIn() throws Exception {
        backend = AccountFixture.fresh();
        AccountFixture.account(backend, TEL, PASSWORD);
        AccountFixture.signIn(TEL, PASSWORD);
        // user is the backend's own record, so entries a test adds to it afterwards appear in what
        // screens fetch later.
        user = backend.user(TEL);
    }

    @Test
    public void pointsTabShowsGiftMoneyAndPointsAndExchangeOpensTheShop() {
        user.points.add(new Backend.Entry(120, "行程积分"));
        user.points.add(new Backend.Entry(-20, "兑换"));
        user.giftMoney.add(new Backend.Entry(300, "行程奖励"));
        user.giftMoney.add(new Backend.Entry(-100, "提现"));
        final MainActivity main = main(-1); // with today's sign-on: +5
        tap(main, R.id.bt_money); // on screen since the start (before the sign-on): a later return reloads it
        tap(main, R.id.bt_home);
        tap(main, R.id.bt_money);
        // Points shown are 120 - 20 plus the sign-on's 5 = 105, and gift money is 300 - 100 =
        // 200.00; the day line counts only today's gains, 300 of money and 120 + 5 = 125 points.
        until(() -> "105".equals(text(main, R.id.mp_text_point)));
        assertEquals("200.00", text(main, R.id.mp_text_money));
        assertEquals("今日已获得保赠金300.00元，积分125分", text(main, R.id.text_day));

        // The shop grid stays hidden until point_exchange is tapped, and it shows the same usable
        // balance of 105.
        assertFalse(main.findViewById(R.id.shop_grid).isShown());
        tap(main, R.id.point_exchange);
        assertTrue(main.findViewById(R.id.shop_grid).isShown());
        assertEquals("105", text(main, R.id.useable_point));
    }

    @Test
    public void pointsHistoryAndRankingComeFromTheLedger() throws Exception {
        AccountFixture.account(backend, "13912340002", PASSWORD);
        backend.user("13912340002").points.add(new Backend.Entry(500, "行程积分"));
        user.points.add(new Backend.Entry(30, "行程积分"));
        user.points.add(new Backend.Entry(-10, "兑换"));
        MainActivity main = main(1); // any area but 1003 shows the ranking tile
        tap(main, R.id.bt_money);
        tap(main, R.id.point_list);
        final PointDetailActivity detail = open(main, PointDetailActivity.class);
        final ListView ledger = detail.findViewById(R.id.present_money_listview);
        until(() -> ledger.getAdapter() != null);
        // Balance 30 - 10 + 5 from the sign-on = 25; the three rows are the two ledger entries and
        // the sign-on, with the -10 exchange at position 1.
        assertEquals("25", text(detail, R.id.present_textview_money));
        assertEquals(3, ledger.getAdapter().getCount());
        View row = ledger.getAdapter().getView(1, null, ledger);
        assertEquals("-10", text(row, R.id.item_present_money));
        assertEquals("兑换", text(row, R.id.item_present_comment));
        final ListAdapter shown = ledger.getAdapter();
        // pull starts a reload; keeping the old adapter in shown lets until tell when the reload
        // has replaced it, and the count is still 3 since the ledger did not change.
        AccountFixture.pull(ledger);
        assertEquals(3, ledger.getAdapter().getCount()); // the rows stay while the reload is on its way
        until(() -> ledger.getAdapter() != shown);
        assertEquals(3, ledger.getAdapter().getCount());

        tap(main, R.id.bt_home);
        tap(main, R.id.rl_toubao);
        final PointRankingActivity ranking = open(main, PointRankingActivity.class);
        // The other account's 500 outranks this user's 35 (30 - 10 + 5), so the user is second of
        // two and row 0 carries 500.
        until(() -> "2".equals(text(ranking, R.id.tv_ranking2)));
        assertEquals("总积分：35分", text(ranking, R.id.tv_ranking3));
        assertEquals("四川", text(ranking, R.id.tv_address));
        ListView list = ranking.findViewById(R.id.lv_point_ranking);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("500", text(list.getAdapter().getView(0, null, list), R.id.tv_user_point));
    }

    @Test
    public void giftMoneyHistoryShowsBalanceAndSignedRows() {
        user.giftMoney.add(new Backend.Entry(300, "行程奖励"));
        user.giftMoney.add(new Backend.Entry(-100, "提现"));
        MainActivity main = main(-1);
        tap(main, R.id.bt_money);
        tap(main, R.id.money_list);
        MoneyDetailActivity screen = open(main, MoneyDetailActivity.class);
        final ListView rows = screen.findViewById(R.id.present_money_listview);
        until(() -> rows.getAdapter() != null);
        // The balance is 300 - 100 = 200.00 with two decimals, while each row shows its signed
        // amount as a double, the later -100.0 entry above +300.0.
        assertEquals("200.00", text(screen, R.id.present_textview_money));
        assertEquals("-100.0", text(rows.getAdapter().getView(0, null, rows), R.id.item_present_money));
        assertEquals("+300.0", text(rows.getAdapter().getView(1, null, rows), R.id.item_present_money));
        final ListAdapter shown = rows.getAdapter();
        AccountFixture.pull(rows);
        assertEquals(2, rows.getAdapter().getCount()); // the rows stay while the reload is on its way
        until(() -> rows.getAdapter() != shown);
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void withdrawalFromTheHomeTileIsListedAndLowersTheBalance() {
        // Policy type 1 with 300 of gift money is the state in which the withdraw tile opens the
        // withdrawal form instead of BindPolicyActivity.
        approvedPolicyWith(300);
        MainActivity main = main(0); // area 0 shows the withdraw tile
        tap(main, R.id.rl_withdraw);
        WithdrawIndexActivity form = open(main, WithdrawIndexActivity.class);
        assertEquals("可提金额：300.0元", text(form, R.id.text_allowMoney));
        type(form, R.id.edti_money, "100");
        tap(form, R.id.btn_ok);
        WithdrawDetailActivity done = open(form, WithdrawDetailActivity.class);
        assertTrue(form.isFinishing());
        // A valid amount finishes the form and opens the detail screen; reopening shows 300 - 100
        // = 200.0 available, and the history lists the one request as waiting.
        assertEquals("提现金额：100元", text(done, R.id.tv_withdraw_detail_money));

        tap(main, R.id.rl_withdraw);
        form = open(main, WithdrawIndexActivity.class);
        assertEquals("可提金额：200.0元", text(form, R.id.text_allowMoney));
        tap(form, R.id.btn_history);
        WithdrawHistoryActivity history = open(form, WithdrawHistoryActivity.class);
        final ListView list = history.findViewById(R.id.withdraw_history_listView);
        until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现金额：¥100.00元", text(row, R.id.withdraw_history_money));
        assertEquals("等待中", text(row, R.id.withdraw_history_status));
    }

    @Test
    public void withdrawalAmountMustBeGivenAtLeastFiftyAndWithinTheBalance() {
        approvedPolicyWith(300);
        WithdrawIndexActivity form = Robolectric.buildActivity(WithdrawIndexActivity.class).setup().get();
        onTop(form);
        // Refusals come in order: an empty amount by toast, one below 50 by toast, one above the
        // 300 available by dialog; none adds a withdrawal or finishes the form.
        tap(form, R.id.btn_ok);
        assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
        EditText amount = form.findViewById(R.id.edti_money);
        for (int key : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_9}) {
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)); // a number field takes digits only
        }
        // Of the keys A, 4, period and 9 only the digits are kept, giving 49, one below the
        // minimum of 50.
        assertEquals("49", amount.getText().toString());
        tap(form, R.id.btn_ok);
        assertEquals("单次提现金额不能少于50元", ShadowToast.getTextOfLatestToast());
        // 301 is one more than the 300 available.
        type(form, R.id.edti_money, "301");
        tap(form, R.id.btn_ok);
        assertEquals("提现金额超出可提金额", dialogMessage());
        assertTrue(user.withdrawals.isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void policyNumberGoesUnderReviewAndTheTileThenSaysSo() {
        MainActivity main = main(0);
        tap(main, R.id.rl_withdraw);
        BindPolicyActivity bind = open(main, BindPolicyActivity.class);
        type(bind, R.id.edit_policy, "SC2099000009");
        // Binding a new number stores it with policyType 0; a later tap on the tile then gives the
        // under-review toast instead of opening a screen.
        tap(bind, R.id.btn_ok);
        assertEquals("我们将于5-7个工作日确认您的保单信息", dialogMessage());
        assertEquals(0, user.policyType);
        assertEquals("SC2099000009", user.policyNo);

        tap(main, R.id.rl_withdraw);
        until(() -> "保单正在审核中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rejectedPolicyIsBoundAgainAndAListedOneAtOnce() {
        user.policyType = 2; // the insurer turned the last number down
        MainActivity main = main(0);
        tap(main, R.id.rl_withdraw);
        BindPolicyActivity bind = open(main, BindPolicyActivity.class);
        assertEquals("保单审核不通过，请重新绑定", ShadowToast.getTextOfLatestToast());
        // Policy type 2 sends the tile to BindPolicyActivity with a rebind toast; this number is
        // accepted at once with type 1, and the screen finishes.
        type(bind, R.id.edit_policy, "SC2024000001");
        tap(bind, R.id.btn_ok);
        until(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.policyType);
    }

    @Test
    public void insuranceConsultDialsAndBuyingOpensTheInsurersPage() {
        MainActivity main = main(-1); // area 1003: the insurance tile opens the consultation
        tap(main, R.id.rl_toubao);
        InsuranceConsultActivity consult = open(main, InsuranceConsultActivity.class);
        tap(consult, R.id.bt_call);
        Intent dial = shadowOf(consult).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // The call button starts an ACTION_VIEW with a tel: URI rather than placing the call
        // itself.
        assertEquals("tel:4001234567", dial.getDataString());

        BuyInsuranceActivity buy = Robolectric.buildActivity(BuyInsuranceActivity.class).setup().get();
        ListView insurers = buy.findViewById(R.id.lv_insurance_list);
        // Clicking item 0 opens WebViewActivity with a link that carries entrance=2 and the user's
        // app id.
        insurers.performItemClick(null, 0, 0);
        WebViewActivity page = open(buy, WebViewActivity.class);
        assertEquals("http://www.insurer.example/?entrance=2&appId=" + user.appId, page.getIntent().getStringExtra("linkUrl"));

        // loaded while the device id is still the placeholder: the page gets the id that its signature covers
        AccountFixture.phoneId("860000000000001");
        WelcomeActivity.deviceId = "no_id";
        WebView web = page.findViewById(R.id.webView);
        // Progress 100 is what makes the page load the getCurrentUserId script; the loaded URL is
        // the assertion message so a failure shows it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:getCurrentUserId('" + user.appId + "','860000000000001','"));
    }

    @Test
    public void theAreaScreenConfirmedUntouchedKeepsTheSavedArea() {
        ChooseAreaActivity choose = Robolectric.buildActivity(ChooseAreaActivity.class).setup().get();
        // Choosing jilin and confirming saves area 1 with its name; the reopened screen confirmed
        // untouched keeps that choice instead of replacing it.
        tap(choose, R.id.r_jilin);
        tap(choose, R.id.btn_ok);
        tap(Robolectric.buildActivity(ChooseAreaActivity.class).setup().get(), R.id.btn_ok); // reopened, OK at once
        assertEquals(1, UserModel.getInstance().getAreaCode());
        assertEquals("吉林", UserModel.getInstance().getAreaName());
    }

    @Test
    public void moneyIntroductionLeadsToWithdrawalAndARenewalBooking() {
        MainActivity main = main(-1);
        tap(main, R.id.bt_money);
        tap(main, R.id.money_exchange);
        MoneyIntroduceActivity intro = open(main, MoneyIntroduceActivity.class);
        tap(intro, R.id.bt_withdraw_money);
        // With no policy bound, the withdraw button opens BindPolicyActivity from main, not from
        // the introduction screen.
        open(main, BindPolicyActivity.class); // no policy yet
        tap(intro, R.id.bt_continue);
        ContinueInsureActivity renew = open(intro, ContinueInsureActivity.class);
        type(renew, R.id.et_continue_plate_number, "A12345");
        type(renew, R.id.et_continue_id_number, "230102199001011234");
        type(renew, R.id.et_continue_phone_number, "13912340001");
        tap(renew, R.id.bt_continue);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The stored plate carries a prefix character before the typed A12345; the renewal is read
        // from the backend before the dialog's positive button finishes the screen.
        assertEquals("黑A12345", user.renewals.get(0).get("carNo").getAsString());
        assertEquals(0, user.renewals.get(0).get("cityCode").getAsInt());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(renew::isFinishing);
    }

    /** Sets the area as ChooseAreaActivity does (0 黑龙江, 1 吉林; -1 keeps the server's) and opens the main screen. */
    private static MainActivity main(int area) {
        // A negative area skips the choice and keeps the server's; 0 taps heilongjiang and any
        // other non-negative value taps jilin.
        if (area >= 0) {
            ChooseAreaActivity choose = Robolectric.buildActivity(ChooseAreaActivity.class).setup().get();
            tap(choose, area == 0 ? R.id.r_heilongjiang : R.id.r_jilin);
            tap(choose, R.id.btn_ok);
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        onTop(main);
        // Waiting for rl_qiandao makes the sign-on's 5 points part of every total a test later
        // checks.
        until(() -> main.findViewById(R.id.rl_qiandao).getVisibility() == View.VISIBLE); // today's sign-on
        return main;
    }

    private void approvedPolicyWith(double giftMoney) {
        // Sets the approved policy state and adds one gift-money entry of the given amount, before
        // any screen has loaded them.
        user.policyNo = "SC2024000001";
        user.policyType = 1;
        user.giftMoney.add(new Backend.Entry(giftMoney, "行程奖励"));
    }
}
