/*
 * Exercises the points shop and the points card end to end under Robolectric, against a backend
 * object whose user record the tests seed and inspect directly. The @Before method builds a fresh
 * backend, creates and signs in an account, gives it 1000 points and a stored delivery address,
 * launches the main screen and opens its shop tab. Each test then taps views, takes the screen
 * that opens with open, and polls with until, because server replies arrive asynchronously. Checks
 * cover both the text on screen and the user's points entries and orders in the backend. The
 * address helper starts by calling detail, so every exchange begins from the shop grid.
 */
package com.zendatix.sichuan.activity;

import static com.zendatix.sichuan.activity.AccountFixture.dialogMessage;
import static com.zendatix.sichuan.activity.AccountFixture.onTop;
import static com.zendatix.sichuan.activity.AccountFixture.open;
import static com.zendatix.sichuan.activity.AccountFixture.text;
import static com.zendatix.sichuan.activity.AccountFixture.type;
import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zendatix.sichuan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The points shop and the points card, driven by a signed-in user with 1000 points against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * The number both names the account and sign-in and reappears as the stored address's tel,
     * which the address-form test expects to see prefilled.
     */
    private static final String TEL = "13912340021", PASSWORD = "drive2024";
    /**
     * Backend record of the signed-in user; tests write points and address into it before the
     * screens load and read its orders, points and address afterwards to see what the screens
     * sent.
     */
    private Backend.User user;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        Backend backend = AccountFixture.fresh();
        AccountFixture.account(backend, TEL, PASSWORD);
        AccountFixture.signIn(TEL, PASSWORD);
        user = backend.user(TEL);
        // A single entry of 1000 is the whole balance, so a refused exchange can be detected by
        // the list still having one entry.
        user.points.add(new Backend.Entry(1000, "行程积分"));
        // Today's date in yyyy-MM-dd form, so the expected balances hold: 1000 at start, 800 after
        // a 200-point exchange, 1500 after a 500-point card.
        user.lastSignOn = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()); // no sign-on bonus today
        // Gson's parseString reads leniently, so unquoted keys and single-quoted values parse; the
        // address form is expected to show these fields, and address() waits on the name.
        user.address = JsonParser.parseString("{userName:'张三',tel:'13912340021',address:'成都市锦江区1号',comment:'工作日送货'}").getAsJsonObject();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        onTop(main);
        main.findViewById(R.id.bt_finds).performClick();
        // The balance view fills only after the points reply, so waiting here makes every later
        // balance check start from the loaded 1000.
        until(() -> "1000".equals(text(main, R.id.useable_point)));
    }

    @Test
    public void shopTabShowsTheCatalogueAndItsBanner() {
        GridView grid = main.findViewById(R.id.shop_grid);
        // The catalogue loads asynchronously; the grid must reach its four products before a cell
        // is built.
        until(() -> grid.getAdapter().getCount() == 4);
        // A null convertView makes the adapter build a fresh cell for the fourth product.
        View cell = grid.getAdapter().getView(3, null, grid);
        assertEquals("车载吸尘器", text(cell, R.id.item_shop_text_title));
        assertEquals("1200", text(cell, R.id.item_shop_text_price));
        assertEquals("市场价:129元", text(cell, R.id.item_shop_text_market_price));
        ViewPager banner = main.findViewById(R.id.shop_index_viewpage);
        assertEquals(1, banner.getAdapter().getCount());
        // The banner adapter reports one page before the pager has laid out a child, so the test
        // waits for the child view before clicking it.
        until(() -> banner.getChildCount() == 1);
        banner.getChildAt(0).performClick();
        // The banner click must start the web page with the banner's address in the linkUrl extra.
        assertEquals("http://shop.example/appdownload/exchange/index-jd.html", open(main, WebViewHaveHeadActivity.class).getIntent().getStringExtra("linkUrl"));
    }

    @Test
    public void goodsDetailShowsTheProductAndLeadsToTheAddressForm() {
        // Product 0 costs 300 points; the shipped-order test later expects exactly 300 paid for
        // it.
        ShopDetailActivity detail = detail(0);
        assertEquals("300", text(detail, R.id.tv_integral));
        assertEquals("市场价：39元", text(detail, R.id.tv_marketPrice));
        assertEquals("出风口夹式，适配4-7寸手机。", text(detail, R.id.tv_memo));
        detail.findViewById(R.id.shop_btn_exchange).performClick();
        // The exchange button carries the product's id into the address form.
        assertEquals("P1001", open(detail, ShopAddressActivity.class).getIntent().getStringExtra("productId"));
    }

    @Test
    public void storedAddressIsShownEditedAndSaved() {
        ShopAddressActivity form = address(0);
        assertEquals("13912340021", text(form, R.id.edit_tel));
        assertEquals("成都市锦江区1号", text(form, R.id.edit_address));
        assertEquals("工作日送货", text(form, R.id.edit_comment));
        // Overwrites only the prefilled tel, so the save must send the edited value along with the
        // unchanged fields.
        type(form, R.id.edit_tel, "13900000000");
        form.findViewById(R.id.btn_ok).performClick();
        // The order list opening shows the OK press went through; only then is the backend's
        // stored address checked.
        open(form, ShopOrderActivity.class);
        assertEquals("13900000000", user.address.get("tel").getAsString());
    }

    @Test
    public void exchangePaysWithPointsAndTheOrderIsListed() {
        ShopAddressActivity form = address(1); // a car-wash voucher: a code, no shipping
        form.findViewById(R.id.btn_ok).performClick();
        ShopOrderActivity orders = open(form, ShopOrderActivity.class);
        // A successful exchange closes the address form.
        assertTrue(form.isFinishing());
        assertEquals(1, user.orders.size());
        // 1000 minus the 200-point voucher gives 800, which the main screen must show once it
        // refreshes.
        until(() -> "800".equals(text(main, R.id.useable_point)));
        ListView list = orders.findViewById(R.id.order_listView);
        until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The voucher order is complete at once and its code is twelve uppercase hex characters.
        assertEquals("200积分", text(row, R.id.item_order_text_price));
        assertEquals("已完成", text(row, R.id.item_order_text_status));
        assertTrue(text(row, R.id.item_order_exchange_news2).matches("[0-9A-F]{12}"));
    }

    @Test
    public void tooFewPointsIsRefusedWithTheServersMessage() {
        // 2500 exceeds the 1000 held, so the server refuses.
        ShopAddressActivity form = address(2); // 2500 points
        form.findViewById(R.id.btn_ok).performClick();
        // The dialog shows the server's refusal text, the form stays open and no order or points
        // entry is written.
        assertEquals("积分不足", dialogMessage());
        assertTrue(user.orders.isEmpty());
        assertFalse(form.isFinishing());
        assertEquals(1, user.points.size());
    }

    @Test
    public void shippedOrderIsConfirmedAsReceivedAndShownInDetail() {
        // Product 0 is a shipped item, so its order starts as pending until confirmed.
        ShopAddressActivity form = address(0);
        form.findViewById(R.id.btn_ok).performClick();
        final ShopOrderActivity orders = open(form, ShopOrderActivity.class);
        final ListView list = orders.findViewById(R.id.order_listView);
        until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("兑换中", text(row, R.id.item_order_text_status));
        row.findViewById(R.id.order_btn_confirm).performClick();
        // Confirming asks first; only the dialog's positive button sends the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "已完成".equals(text(list.getAdapter().getView(0, null, list), R.id.item_order_text_status)));
        // orderStatus 2 in the backend is the state the list shows as complete.
        assertEquals(2, user.orders.get(0).get("orderStatus").getAsInt());

        // Tapping the row opens the order's detail screen, which loads its fields asynchronously.
        list.performItemClick(null, 0, 0);
        final OrderDetailsActivity detail = open(orders, OrderDetailsActivity.class);
        until(() -> "已完成".equals(text(detail, R.id.tv_order_03)));
        assertEquals(user.orders.get(0).get("orderId").getAsString(), text(detail, R.id.tv_order_02));
        assertEquals("张三", text(detail, R.id.tv_order_user_name));
        // The detail shows what the order cost: product 0's 300 points.
        assertEquals("实付积分：300积分", text(detail, R.id.tv_order_realIntegral));
    }

    @Test
    public void pointsCardFromSettingsAddsItsPointsToTheTotal() {
        main.findViewById(R.id.bt_setting).performClick();
        // The activation entry lives on the settings tab, so settings must be shown first.
        main.findViewById(R.id.activation).performClick();
        final CardActivationActivity card = open(main, CardActivationActivity.class);
        // Spaces around a lowercase key still activate, as the +500 below shows, unlike the
        // 15-character key refused in the next test.
        type(card, R.id.et_card_activation, " a1b2c3d4e5f6g7h8 ");
        card.findViewById(R.id.bt_activation).performClick();
        // The card adds 500 to the 1000 held, giving the 1500 total shown.
        until(() -> "+500".equals(text(card, R.id.tv_integral)));
        assertEquals("总积分：1500", text(card, R.id.tv_usableIntegral));
        // The shop button closes the card screen and brings back the shop tab with the new
        // balance.
        card.findViewById(R.id.bt_shop).performClick();
        assertTrue(card.isFinishing());
        until(() -> main.findViewById(R.id.shop_grid).isShown());
        assertEquals("1500", text(main, R.id.useable_point));
    }

    @Test
    public void aCardKeyMustHave16CharactersAndWorksOnlyOnce() {
        // Built alone without the main screen; the sign-in from @Before is enough for it to work.
        final CardActivationActivity card = Robolectric.buildActivity(CardActivationActivity.class).setup().get();
        // 15 characters are refused with a toast.
        type(card, R.id.et_card_activation, "A1B2C3D4E5F6G7H");
        card.findViewById(R.id.bt_activation).performClick();
        assertEquals("请输入正确的积分卡密钥", ShadowToast.getTextOfLatestToast());
        type(card, R.id.et_card_activation, "A1B2C3D4E5F6G7H8");
        card.findViewById(R.id.bt_activation).performClick();
        until(() -> "+500".equals(text(card, R.id.tv_integral)));

        // A second screen tries the same key; it shows the tv_card_2 view instead, and the points
        // list stays at two entries: the seed and one card.
        final CardActivationActivity twice = Robolectric.buildActivity(CardActivationActivity.class).setup().get();
        type(twice, R.id.et_card_activation, "A1B2C3D4E5F6G7H8");
        twice.findViewById(R.id.bt_activation).performClick();
        until(() -> twice.findViewById(R.id.tv_card_2).getVisibility() == View.VISIBLE);
        assertEquals(2, user.points.size());
    }

    /** From the shop tab, taps the product at the given place and waits for its detail. */
    private ShopDetailActivity detail(int position) {
        final GridView grid = main.findViewById(R.id.shop_grid);
        until(() -> grid.getAdapter().getCount() == 4);
        // Position is passed as both position and row id.
        grid.performItemClick(null, position, position);
        final ShopDetailActivity detail = open(main, ShopDetailActivity.class);
        // The product name is read from the grid cell at that position, so the wait below knows
        // when the detail screen has loaded that product.
        final String name = text(grid.getAdapter().getView(position, null, grid), R.id.item_shop_text_title);
        until(() -> name.equals(text(detail, R.id.tv_name)));
        return detail;
    }

    /** From the product's detail, taps 兑换 and waits until the address form holds the address the server has stored. */
    private ShopAddressActivity address(int position) {
        ShopDetailActivity detail = detail(position);
        detail.findViewById(R.id.shop_btn_exchange).performClick();
        final ShopAddressActivity form = open(detail, ShopAddressActivity.class);
        // The form fills from the server's stored address asynchronously, so the name field is the
        // signal it is ready.
        until(() -> "张三".equals(text(form, R.id.edit_userName)));
        return form;
    }
}
