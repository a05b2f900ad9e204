/*
 * Drives the order, points and book-package screens end to end under Robolectric against an
 * in-process TestBackend. Each test seeds the Shop server directly, then moves screen to screen
 * through the Intents the previous screen started, and checks both the rendered text and the
 * Shop's recorded state. Lists are filled by asynchronous backend calls, so helpers poll until
 * adapter counts or row texts match and then lay out the rows before reading them. setUp logs in
 * one fixed account and resets PayClient, so a payment stays unpaid until a test calls
 * PayClient.setPaid(true).
 */
package com.fentelin.organ.ui.user;

import java.util.concurrent.Callable;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.BookOrderInfo;
import com.fentelin.organ.server.bean.shop.SendBookUpdateOrderData;
import com.fentelin.organ.ui.MainActivity;
import com.fentelin.organ.ui.shop.AddressListActivity;
import com.fentelin.organ.ui.shop.ConfirmNoDetailOrderActivity;
import com.fentelin.organ.ui.shop.ConfirmOrderActivity;
import com.fentelin.organ.ui.shop.LogisticsQueryActivity;
import com.fentelin.organ.ui.user.myOrders.BookOrdersActivity;
import com.fentelin.organ.ui.user.myOrders.ClassOrdersActivity;
import com.fentelin.organ.ui.user.myOrders.OrderPageViewActivity;
import com.fentelin.organ.ui.user.myOrders.PingjiaActivity;
import com.fentelin.organ.ui.user.myOrders.ShopOrdersActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pay.PayClient;
import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Each test builds its own backend in setUp, and tearDown stops it.
     */
    private TestBackend backend;
    private Shop shop;
    /**
     * The logged-in account's id, used to seed orders, addresses and points for the same user the
     * screens query as.
     */
    private long uid;

    @Before
    public void setUp() {
        backend = new TestBackend();
        // PayClient's paid flag is set through static calls, so it is reset here to keep an
        // earlier test's setPaid(true) from carrying over.
        PayClient.reset();
        // Login must come first, because getUserInfo2 below reads the uid of the logged-in
        // account.
        backend.login("13800000001", "secret1");
        shop = backend.server.shop();
        uid = AccountManager.getUserInfo2().uid;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A click that started a different screen fails here, by class name, rather than later. If
        // nothing was started, started() gives null and this line throws a NullPointerException
        // instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume and makes it visible, so its
        // views and first loads are in place.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen just started, from an activity or from the application context. */
    private static Intent started() {
        // Idling first runs anything the click posted to the main thread. getNextStartedActivity
        // removes the intent it returns, so each started screen can be taken only once.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Shows a page of the hub by its tab and taps one of its entries. */
    private static <T extends Activity> T entry(OrderPageViewActivity hub, int tab, int page, int entry, Class<T> screen) {
        // A tab click switches the pager, and idling lets the page's fragment be created and
        // attached before page() looks it up.
        hub.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Entry ids such as layout_allOrders recur on every page, so the lookup is scoped to one
        // page's view and not to the whole hub.
        page(hub, page).findViewById(entry).performClick();
        return open(screen, started());
    }

    private static View page(OrderPageViewActivity hub, int page) {
        // The tag is the one FragmentPagerAdapter gives its fragments. For page 2 it is
        // "android:switcher:" + R.id.order_viewpager + ":2". A page not yet created gives null,
        // and getView then fails.
        return hub.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":" + page).getView();
    }

    private static ListView orderList(Activity screen) {
        // The layout holds a PullToRefreshListView wrapper, and the rows live in the inner
        // ListView it returns.
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /**
     * The count must match exactly, so this also waits for rows to go away, as with 0 after a
     * receipt. populateItems then lays out the children so getChildAt(row) finds views.
     */
    private static ListView waitForRows(final ListView list, final int count) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        shadowOf(list).populateItems();
        return list;
    }

    private static void waitForText(final ListView list, final int row, final int id, final String text) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rows are repopulated on every poll, so the check reads views built from the
                // adapter's latest data and not children laid out earlier.
                shadowOf(list).populateItems();
                return text.equals(text(list, row, id));
            }
        });
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(ListView list, int row, int id) {
        return text(list.getChildAt(row), id);
    }

    /** The first goods row inside an order row. */
    private static View goodsRow(ListView orders, int row) {
        // Each order row embeds its own goods list, which must also be populated before its first
        // child exists.
        ListView goods = (ListView) orders.getChildAt(row).findViewById(R.id.no_scroll_list);
        shadowOf(goods).populateItems();
        return goods.getChildAt(0);
    }

    @Test
    public void ordersHubShopOrdersPayTrackReceiveReviewBookAndClassOrders() {
        // toPay stays unpaid. received is taken through pay, ship and receive on the server, so it
        // starts out completed.
        int toPay = shop.placeOrder(uid, 1, 1);
        int received = shop.placeOrder(uid, 2, 1);
        shop.payOrder(received);
        shop.shipOrder(received);
        shop.receiveOrder(received);
        OrderPageViewActivity hub = open(OrderPageViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderPageViewActivity.class));

        // all shop orders with their status; paying the one to pay moves it on in the open lists
        ListView all = waitForRows(orderList(entry(hub, R.id.shop_textView, 0, R.id.layout_allOrders, ShopOrdersActivity.class)), 2);
        // The list is newest first: received, placed second, is row 0 and toPay is row 1.
        assertEquals("交易完成", text(all, 0, R.id.order_zhuangtai));
        assertEquals("待付款", text(all, 1, R.id.order_zhuangtai));
        // The paying page lists only the one unpaid order.
        ShopOrdersActivity paying = entry(hub, R.id.shop_textView, 0, R.id.layout_paying, ShopOrdersActivity.class);
        waitForRows(orderList(paying), 1).getChildAt(0).findViewById(R.id.jiesuan_btn).performClick();
        ConfirmOrderActivity pay = open(ConfirmOrderActivity.class, started());
        // Paid is set before submitting, so the payment succeeds and the server moves toPay on to
        // TO_SHIP.
        PayClient.setPaid(true);
        pay.findViewById(R.id.confirm_order_submit).performClick();
        LoginTest.waitForFinish(pay);
        assertEquals(Shop.TO_SHIP, shop.orderStatus(toPay));
        // With its only order paid, the paying list refreshes and shows its empty view.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paying.findViewById(R.id.loading_empty).getVisibility() == View.VISIBLE;
            }
        });
        // The "all" screen opened earlier refreshes as well, and toPay in row 1 now reads as to
        // ship.
        waitForText(all, 1, R.id.order_zhuangtai, "待发货");

        // shipped: logistics, then confirming receipt takes the row away
        shop.shipOrder(toPay);
        ShopOrdersActivity receiving = entry(hub, R.id.shop_textView, 0, R.id.layout_receiving, ShopOrdersActivity.class);
        ListView toReceive = waitForRows(orderList(receiving), 1);
        toReceive.getChildAt(0).findViewById(R.id.wuliu_btn).performClick();
        final LogisticsQueryActivity logistics = open(LogisticsQueryActivity.class, started());
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "运输中".equals(text(logistics, R.id.logistics_state));
            }
        });
        assertEquals(3, ((ListView) logistics.findViewById(R.id.logistics_list)).getAdapter().getCount());
        // Confirming receipt from the row empties the receiving list, and the server then records
        // the order as done.
        toReceive.getChildAt(0).findViewById(R.id.shouhuo_btn).performClick();
        waitForRows(toReceive, 0);
        assertEquals(Shop.DONE, shop.orderStatus(toPay));

        // to review: both received orders; the reviewed goods leaves the list
        ShopOrdersActivity reviewing = entry(hub, R.id.shop_textView, 0, R.id.layout_express, ShopOrdersActivity.class);
        // Both received orders are listed, newest first, so row 1 is toPay.
        ListView toReview = waitForRows(orderList(reviewing), 2);
        goodsRow(toReview, 1).findViewById(R.id.pingjia_btn).performClick();
        PingjiaActivity review = open(PingjiaActivity.class, started());
        ((RatingBar) review.findViewById(R.id.pingjia_rating)).setRating(4);
        ((EditText) review.findViewById(R.id.pingjia_content_et)).setText("孩子很喜欢");
        review.findViewById(R.id.pingjia_submit_btn).performClick();
        LoginTest.waitForFinish(review);
        // The review is checked on the server as the first comment that shop.comments(1) returns.
        assertEquals("孩子很喜欢", shop.comments(1).get(0).content);
        assertEquals(4, shop.comments(1).get(0).comment_rank);
        // Only received's goods remains to review.
        waitForRows(toReview, 1);
        assertEquals("好饿的毛毛虫绘本", text(goodsRow(toReview, 0), R.id.name_tv));
        waitForText(all, 1, R.id.order_zhuangtai, "交易完成");
        // In the all list, toPay's goods hides its review button once reviewed, while received's
        // goods in row 0 still shows it.
        assertEquals(View.GONE, goodsRow(all, 1).findViewById(R.id.pingjia_btn).getVisibility());
        assertEquals(View.VISIBLE, goodsRow(all, 0).findViewById(R.id.pingjia_btn).getVisibility());

        // book orders: all, with a pull after the seller ships; and those to receive
        shop.placeBookOrder(uid, "qy", 59, 1);
        shop.placeBookOrder(uid, "zx", 99, 1);
        SendBookUpdateOrderData paid = new SendBookUpdateOrderData();
        // bookOrders lists newest first, so get(0) is the "zx" order placed second. This pays it
        // through the API, not the UI.
        paid.orderid = shop.bookOrders(uid).get(0).orderid;
        TestBackend.Answer<Object> payAnswer = new TestBackend.Answer<Object>();
        ShopApi.updateBookOrder(paid, payAnswer);
        // await blocks until the answer arrives, and a null error means the payment was recorded
        // before the screen opens.
        assertNull(payAnswer.await().error);
        BookOrdersActivity books = entry(hub, R.id.book_textView, 2, R.id.layout_allOrders, BookOrdersActivity.class);
        // the cursor stands under the third tab, on the screen, once the pager has scrolled there
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // computeScroll applies the pager's scroller so the cursor reaches its place under the
        // tab.
        hub.findViewById(R.id.order_viewpager).computeScroll();
        View cursor = hub.findViewById(R.id.cursor_imageview);
        View third = hub.findViewById(R.id.book_textView);
        // The cursor is placed by its start margin, so it must lie wholly within the third tab. A
        // tab spanning 480 to 720 accepts a 100-wide cursor at margin 500 but not at 650.
        int start = ((ViewGroup.MarginLayoutParams) cursor.getLayoutParams()).getMarginStart();
        assertTrue(start >= third.getLeft() && start + cursor.getLayoutParams().width <= third.getRight());
        ListView bookList = waitForRows(orderList(books), 2);
        // Row 0 is the paid "zx" order, shown as 尊享版 and to ship. The unpaid "qy" order is row 1.
        assertEquals("待发货", text(bookList, 0, R.id.order_zhuangtai));
        assertEquals("尊享版", text(goodsRow(bookList, 0), R.id.name_tv));
        assertEquals("待付款", text(bookList, 1, R.id.order_zhuangtai));
        // After the seller ships, only a pull to refresh brings the new status in.
        shop.shipOrder(shop.bookOrders(uid).get(0).id);
        PullToRefreshListView pull = (PullToRefreshListView) books.findViewById(R.id.pull_refresh_list);
        pull.startRefresh(true);
        waitForText(bookList, 0, R.id.order_zhuangtai, "待收货");
        // Idling lets the refresh finish, so the pull indicator is no longer refreshing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(pull.isRefreshing());
        // Only the shipped "zx" order is waiting to be received.
        ListView bookToReceive = waitForRows(orderList(entry(hub, R.id.book_textView, 2, R.id.layout_receiving, BookOrdersActivity.class)), 1);
        assertEquals("尊享版", text(goodsRow(bookToReceive, 0), R.id.name_tv));

        // class orders: only "all" on its page, each with its status
        shop.placeClassOrder(uid, 7, "绘本阅读课", 120);
        shop.placeClassOrder(uid, 8, "亲子手工课", 0);
        ClassOrdersActivity classes = entry(hub, R.id.class_textView, 1, R.id.layout_allOrders, ClassOrdersActivity.class);
        // The class page keeps its other entries INVISIBLE, not GONE, so they still take up their
        // space.
        assertEquals(View.INVISIBLE, page(hub, 1).findViewById(R.id.layout_paying).getVisibility());
        ListView classList = waitForRows(orderList(classes), 2);
        // Newest first again. The free class (price 0) shows as paid, and the one priced 120 as to
        // pay.
        assertEquals("亲子手工课", text(classList, 0, R.id.class_order_name));
        assertEquals("已付款", text(classList, 0, R.id.class_order_status));
        assertEquals("绘本阅读课", text(classList, 1, R.id.class_order_name));
        assertEquals("待付款", text(classList, 1, R.id.class_order_status));
    }

    @Test
    public void pointsHistoryGiftsExchangeWithAChosenAddressAndTheWaysBack() {
        shop.addAddress(uid, "张三", "13800000000", "浙江省 杭州市 西湖区", "文三路 100 号", true);
        shop.addAddress(uid, "李四", "13900000000", "浙江省 宁波市 海曙区", "中山路 8 号", false);
        // The points screen is the entry point, so it is built directly without an Intent.
        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        ListView history = waitForRows((ListView) points.findViewById(R.id.my_points_list), 1);
        // The account starts with 500 points, which the single history row shows as +500.
        assertEquals("当前积分：500", text(points, R.id.my_points_count_tv));
        assertEquals("+500", text(history, 0, R.id.points_tv));

        // gifts: one dearer than the balance cannot be exchanged
        points.findViewById(R.id.my_points_shop_btn).performClick();
        ShopPointsActivity gifts = open(ShopPointsActivity.class, started());
        ListView giftList = waitForRows((ListView) gifts.findViewById(R.id.shop_points_list), 4);
        assertEquals("可用积分：500", text(gifts, R.id.shop_points_count_tv));
        assertEquals("800", text(giftList, 3, R.id.points_tv));
        // Row 3 costs 800, more than the balance of 500, so its exchange button is disabled.
        assertFalse(giftList.getChildAt(3).findViewById(R.id.duihuan_btn).isEnabled());
        assertTrue(giftList.getChildAt(0).findViewById(R.id.duihuan_btn).isEnabled());

        // two of the cheapest gift, to the second address
        giftList.getChildAt(0).findViewById(R.id.duihuan_btn).performClick();
        ConfirmPointActivity confirm = open(ConfirmPointActivity.class, started());
        confirm.findViewById(R.id.confirm_point_plus_btn).performClick();
        // The plus button raises the count from one to two, so a total of 200 means 100 points
        // each.
        assertEquals("共需 200 积分", text(confirm, R.id.confirm_point_total_tv));
        confirm.findViewById(R.id.confirm_point_address_btn).performClick();
        // The Intent is kept because receiveResult matches it to the original request.
        Intent choose = started();
        AddressListActivity addressList = open(AddressListActivity.class, choose);
        ListView addresses = waitForRows((ListView) addressList.findViewById(R.id.address_list), 2);
        addresses.performItemClick(addresses.getChildAt(1), 1, 0);
        // Robolectric does not pass a result between separately built activities, so the address
        // screen's result code and Intent are handed to confirm here.
        shadowOf(confirm).receiveResult(choose, shadowOf(addressList).getResultCode(), shadowOf(addressList).getResultIntent());
        confirm.findViewById(R.id.confirm_point_submit_btn).performClick();
        LoginTest.waitForFinish(confirm);
        // 500 minus the 200 spent leaves 300.
        assertEquals(300, shop.points(uid));

        PointSucceedActivity succeeded = open(PointSucceedActivity.class, started());
        // The second, non-default address is shown, so the choice made on the list took the place
        // of the default.
        assertEquals("李四", text(succeeded, R.id.name_textView));
        assertEquals("中山路 8 号", text(succeeded, R.id.address_textView));
        succeeded.findViewById(R.id.backMine_btn).performClick();
        // MainActivity is only checked by class name and never built.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        succeeded.findViewById(R.id.backDetail_btn).performClick();
        MyPointsActivity back = open(MyPointsActivity.class, started());
        // The fresh points screen has two history rows, with the new -200 first.
        ListView newHistory = waitForRows((ListView) back.findViewById(R.id.my_points_list), 2);
        assertEquals("当前积分：300", text(back, R.id.my_points_count_tv));
        assertEquals("-200", text(newHistory, 0, R.id.points_tv));
    }

    /** Starts the book package order screen as the web page's bridge does for {"packagelabel":"zx","price":99,"number":2}. */
    private static ConfirmNoDetailOrderActivity bookPackageOrder() {
        BookOrderInfo info = new BookOrderInfo();
        info.package_label = "zx";
        info.price = 99;
        info.num = 2;
        info.name = "尊享版";
        // start is called with the application context, and open then checks that the started
        // Intent targets this screen.
        ConfirmNoDetailOrderActivity.start(RuntimeEnvironment.getApplication(), info);
        final ConfirmNoDetailOrderActivity confirm = open(ConfirmNoDetailOrderActivity.class, started());
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the address block means the default address has loaded before the
                // caller submits. The order is later checked to carry that address.
                return confirm.findViewById(R.id.confirm_book_address_info).getVisibility() == View.VISIBLE;
            }
        });
        return confirm;
    }

    @Test
    public void bookPackageFromTheWebPageStaysToPayUnlessPaid() {
        shop.addAddress(uid, "张三", "13800000000", "浙江省 杭州市 西湖区", "文三路 100 号", true);
        ConfirmNoDetailOrderActivity unpaid = bookPackageOrder();
        assertEquals("尊享版", text(unpaid, R.id.confirm_book_name));
        assertEquals("单价：¥99.00", text(unpaid, R.id.confirm_book_price));
        // A unit price of 99 times 2 gives 198.00.
        assertEquals("合计：¥198.00", text(unpaid, R.id.confirm_book_total));
        unpaid.findViewById(R.id.confirm_book_submit).performClick();
        LoginTest.waitForFinish(unpaid);
        // Without setPaid the screen still finishes, but the toast reports the order unpaid.
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        Shop.BookOrder order = shop.bookOrders(uid).get(0);
        assertEquals(Shop.TO_PAY, order.book_status);
        // The stored price is the total of 198, not the unit price. The delta allows for a
        // floating value.
        assertEquals(198, order.price, 0.001);
        assertEquals("文三路 100 号", order.address.address);

        PayClient.setPaid(true);
        ConfirmNoDetailOrderActivity paid = bookPackageOrder();
        paid.findViewById(R.id.confirm_book_submit).performClick();
        LoginTest.waitForFinish(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Newest first: get(0) is the paid second order and get(1) the unpaid first one.
        assertEquals(Shop.TO_SHIP, shop.bookOrders(uid).get(0).book_status);
        assertEquals(Shop.TO_PAY, shop.bookOrders(uid).get(1).book_status);
    }
}
