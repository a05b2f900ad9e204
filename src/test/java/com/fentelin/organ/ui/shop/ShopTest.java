/*
 * Drives the shop screens end to end under Robolectric against a stub backend: the shop tab, area
 * and category lists, search, cart, checkout and payment. Each test opens a screen with open,
 * reaches the next through started (which reads the intent the screen just fired), and polls
 * through TestBackend.waitFor until the asynchronous answers show up in views or toasts. A fresh
 * TestBackend is logged in and given an app in setUp, and stopped in tearDown, so no server, cart
 * or order state crosses tests. The stub Shop is read directly to pick expected names and to check
 * what the screens changed on the server.
 */
package com.fentelin.organ.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.shop.GoodsInfo;
import com.fentelin.organ.ui.MainActivity;
import com.fentelin.organ.ui.user.myOrders.ShopOrdersActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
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

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import pay.PayClient;
import stubserver.Catalogue;
import stubserver.Shop;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private TestBackend backend;
    /**
     * Stub shop of this test's backend; tests both seed it (cart, addresses, orders) and read it
     * back to check what the screens sent.
     */
    private Shop shop;
    /**
     * Id of the logged-in user, needed for the Shop calls that are keyed by user.
     */
    private long uid;

    @Before
    public void setUp() {
        backend = new TestBackend();
        shop = backend.server.shop();
        // Clears the static payment client, whose paid flag and last order number would otherwise
        // carry over from an earlier test.
        PayClient.reset();
        backend.login("13800000001", "secret1");
        backend.createApp("2");
        // Read only after login and createApp, once AccountManager holds the signed-in user.
        uid = AccountManager.getUserInfo2().uid;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Idles the main looper first so that a startActivity posted by a click has run;
     * getNextStartedActivity consumes the intent, so each launch can be read only once and in
     * launch order.
     */
    private static Intent started(Activity from, Class<?> target) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * setup() runs the whole create, start, resume and visible sequence, so the returned screen
     * already has its views and has sent its first requests.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Polls until the adapter holds exactly count rows; an adapter that is missing or still on an
     * older count keeps the wait going.
     */
    private static void waitForRows(final AbsListView list, final int count) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        // Robolectric lays out no list rows by itself; populateItems makes getChildAt and
        // findViewById on rows work afterwards.
        if (list instanceof ListView) {
            shadowOf((ListView) list).populateItems();
        }
    }

    /**
     * Only the latest toast is compared, so a later toast hides an earlier one.
     */
    private static void waitForToast(final String text) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the view of that id (in a list: of its first row) to show, with the text if not null. */
    private static void waitForText(final View root, final int id, final String text) {
        // When root is a list, rows are laid out again on each poll, because a re-sort changes
        // which row is first without a new layout.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (root instanceof ListView) {
                    shadowOf((ListView) root).populateItems();
                }
                View view = root.findViewById(id);
                // A null text waits only for the view to be visible, which is how the empty-state
                // waits use it.
                return view != null && view.getVisibility() == View.VISIBLE
                        && (text == null || text.equals(text(view)));
            }
        });
    }

    private static void waitForText(Activity screen, int id, String text) {
        waitForText(screen.getWindow().getDecorView(), id, text);
    }

    /** A pull-up, after the one second that the screen keeps the last pull open. */
    private static void pullUp(PullToRefreshListView list, int rows) {
        // Advances the looper clock one second so the screen lets a new pull start; without it
        // startRefresh would meet the previous pull still open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.startRefresh(false);
        waitForRows(list.getRefreshableView(), rows);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String name(ListView list, int row) {
        return text(list.getAdapter().getView(row, null, list), R.id.goods_name);
    }

    private static String child(ExpandableListView list, int group, int child, int id) {
        return text(list.getExpandableListAdapter().getChildView(group, child, false, null, list), id);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The goods detail as the goods lists open it, once the goods is read. */
    private GoodsDetailActivity goodsDetail(int goodsId) {
        // Only the id is set, so the screen has to fetch everything else; waiting for the server's
        // goods name proves that fetch finished.
        GoodsInfo goods = new GoodsInfo();
        goods.goods_id = goodsId;
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("goods", goods));
        waitForText(detail, R.id.goods_detail_name, shop.goods(goodsId).goods_name);
        return detail;
    }

    @Test
    public void shopTabShowsAdsAndAreasRefreshesAndReloadsOnModelChange() {
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.main_bottom_shop).performClick();
        // The shop tab is a fragment of MainActivity; its views are reached through the fragment
        // manager after the bottom button is clicked.
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_shop).getView();
        final PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) tab.findViewById(R.id.shop_home_list_view);
        final ExpandableListView list = pull.getRefreshableView();
        ViewPager ads = (ViewPager) tab.findViewById(R.id.advertisement_pager);
        // the header, then three groups of four goods each
        waitForRows(list, 16);
        waitForText(tab, R.id.shop_widget_advertisement, null);
        // Two ads are expected both before and after the pull, so the refresh must not append ads
        // a second time.
        assertEquals(2, ads.getAdapter().getCount());
        String[] titles = {"优惠区", "推荐区", "热卖区"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(list.getExpandableListAdapter().getGroupView(i, true, null, list), R.id.shop_group_title));
        }
        // The first id of the discount area is the goods the tab must show first in group 0.
        int newestDiscount = shop.areaGoodsIds(Shop.MODE_DISCOUNT).get(0);
        assertEquals(shop.goods(newestDiscount).goods_name, child(list, 0, 0, R.id.goods_name));
        assertEquals("已售 1420", child(list, 2, 0, R.id.goods_sales));

        // bought meanwhile: a pull shows the new sales
        shop.payOrder(shop.placeOrder(uid, 13, 5));
        pull.startRefresh(true);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the text alone could match before the pull has
                // closed.
                return !pull.isRefreshing() && "已售 1425".equals(child(list, 2, 0, R.id.goods_sales));
            }
        });
        assertEquals(2, ads.getAdapter().getCount());

        // an area title opens the area, a goods its detail
        list.performItemClick(null, 1, 0);
        assertEquals(2, started(main, ClassDetailActivity.class).getIntExtra("type", 0));
        list.performItemClick(null, 2, 0);
        GoodsInfo opened = (GoodsInfo) started(main, GoodsDetailActivity.class).getSerializableExtra("goods");
        assertEquals(newestDiscount, opened.goods_id);

        // the app's models change: the goods are read again
        shop.clearGoods();
        backend.createApp("2");
        waitForRows(list, 4);
    }

    @Test
    public void areaAndCategoryListsSortAndPageAndShowEmptyState() {
        ClassDetailActivity area = open(ClassDetailActivity.class, new Intent().putExtra("type", 1));
        PullToRefreshListView pull = (PullToRefreshListView) area.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // The first page holds 10 rows; the pulls below raise it to 12, so the area's second page
        // brings only two.
        waitForRows(list, 10);
        assertEquals(shop.goods(shop.areaGoodsIds(Shop.MODE_RECOMMEND).get(0)).goods_name, name(list, 0));
        click(area, R.id.class_detail_sale);
        waitForText(list, R.id.goods_name, "木质益智积木100粒");
        // The price button is pressed twice: the first press and the second give opposite price
        // orders, and after the second the arrow shows the icon_shop_price_high image.
        click(area, R.id.detail_price);
        waitForText(list, R.id.goods_name, "爷爷一定有办法绘本");
        click(area, R.id.detail_price);
        waitForText(list, R.id.goods_name, "儿童护眼台灯");
        ImageView arrow = (ImageView) area.findViewById(R.id.class_detail_price_image);
        assertEquals(R.mipmap.icon_shop_price_high, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        pullUp(pull, 12);
        assertEquals("爷爷一定有办法绘本", name(list, 11));
        // A pull past the last page leaves 12 rows, shows the no-more-data toast and turns pulling
        // from the end off.
        pullUp(pull, 12);
        waitForToast("没有更多数据了");
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        // the category grid, then a category's goods
        ClassifyAreaActivity grid = open(ClassifyAreaActivity.class, new Intent());
        GridView cells = (GridView) grid.findViewById(R.id.shop_classify_list);
        // Three cells are expected; the first cell's intent is handed on so that the category
        // screen opens for that cell.
        waitForRows(cells, 3);
        cells.performItemClick(null, 0, 0);
        ClassifyAreaDetailActivity goods = open(ClassifyAreaDetailActivity.class, started(grid, ClassifyAreaDetailActivity.class));
        pull = (PullToRefreshListView) goods.findViewById(R.id.classify_detail_pull_refresh_list);
        list = pull.getRefreshableView();
        waitForRows(list, 10);
        assertEquals("我爸爸绘本", name(list, 0));
        click(goods, R.id.classify_detail_button_sale);
        waitForText(list, R.id.goods_name, "猜猜我有多爱你绘本");
        click(goods, R.id.detail_price);
        waitForText(list, R.id.goods_name, "我妈妈绘本");
        click(goods, R.id.detail_price);
        waitForText(list, R.id.goods_name, "神奇校车图画书");
        pullUp(pull, 12);
        assertEquals("我妈妈绘本", name(list, 11));

        // nothing on the shelf
        shop.clearGoods();
        ClassDetailActivity empty = open(ClassDetailActivity.class, new Intent().putExtra("type", 3));
        waitForText(empty, R.id.empty_title, "您还没发布商品");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.loading_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.pull_refresh_list).getVisibility());
        // another sort, still empty: one message, beside the action button
        click(empty, R.id.class_detail_sale);
        waitForText(empty, R.id.loading_empty, null);
        assertEquals(2, ((ViewGroup) empty.findViewById(R.id.loading_empty)).getChildCount());

        // no categories, as a member of the app sees it: its button asks again
        backend.server.route("category_list.php", null, new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request req) {
                return Catalogue.listAnswer(new ArrayList<Object>());
            }
        });
        // With iscreater set to 0 the user counts as a member, so the empty category screen shows
        // a different title than the creator's.
        AccountManager.getUserInfo2().app_cur.iscreater = 0;
        ClassifyAreaActivity none = open(ClassifyAreaActivity.class, new Intent());
        waitForText(none, R.id.empty_title, "一大波优惠即将上线");
        // The empty action sends the request again; the child count checks that the repeated empty
        // answer does not stack messages.
        click(none, R.id.empty_action);
        waitForText(none, R.id.loading_empty, null);
        assertEquals(2, ((ViewGroup) none.findViewById(R.id.loading_empty)).getChildCount());
    }

    @Test
    public void searchShowsHotWordsAndPagedResults() {
        SearchGoodsActivity search = open(SearchGoodsActivity.class, new Intent());
        GridView hot = (GridView) search.findViewById(R.id.search_goods_hot_grid);
        // Six hot words are expected; clicking the second runs a search for it and fills the
        // result list with one goods.
        waitForRows(hot, 6);
        assertEquals("积木", hot.getAdapter().getItem(1));
        hot.performItemClick(null, 1, 1);
        PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.search_goods_list);
        ListView list = pull.getRefreshableView();
        waitForRows(list, 1);
        assertEquals("木质益智积木100粒", name(list, 0));

        type(search, R.id.search_goods_keyword, "绘本");
        click(search, R.id.search_goods_button);
        waitForRows(list, 10);
        // Ten results and then two more after one pull; the mode change shows that no further page
        // is offered.
        pullUp(pull, 12);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        type(search, R.id.search_goods_keyword, "火箭");
        click(search, R.id.search_goods_button);
        // A keyword with no match shows the empty view, leaves the adapter with no rows and hides
        // the list.
        waitForText(search, R.id.search_goods_empty, null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, pull.getVisibility());
    }

    @Test
    public void goodsGoIntoTheCartWhereTheyAreChangedDeletedAndCheckedOut() {
        // Two goods are put in the cart on the server first, so the goods added from the detail
        // screen becomes the third row.
        shop.addToCart(uid, 2, 1);
        shop.addToCart(uid, 5, 1);
        GoodsDetailActivity detail = goodsDetail(13);
        // The count starts at 1; plus, plus, minus leaves 2.
        click(detail, R.id.goods_detail_plus);
        click(detail, R.id.goods_detail_plus);
        click(detail, R.id.goods_detail_minus);
        assertEquals("2", text(detail.findViewById(R.id.goods_detail_count)));
        click(detail, R.id.goods_detail_add_cart);
        waitForToast("已加入购物车");

        shadowOf(detail).clickMenuItem(R.id.goods_detail_menu_cart);
        ShoppingCartActivity cart = open(ShoppingCartActivity.class, started(detail, ShoppingCartActivity.class));
        ListView list = (ListView) cart.findViewById(R.id.shopping_cart_list);
        // Rows follow the order the goods went in, which is why the new goods is at index 2 with
        // its count 2.
        waitForRows(list, 3);
        assertEquals("木质益智积木100粒", text(list.getChildAt(2), R.id.shopping_cart_item_name));
        assertEquals("2", text(list.getChildAt(2), R.id.shopping_cart_item_count));

        // The plus on row 0 must be written to the server cart, not only to the row, so the first
        // cart entry is checked there too.
        list.getChildAt(0).findViewById(R.id.shopping_cart_item_plus).performClick();
        waitForText(list, R.id.shopping_cart_item_count, "2");
        assertEquals(2, shop.cart(uid).get(0).goods_number);

        // Only row 1 is checked before deleting, so one row goes and two stay in the list and on
        // the server.
        list.getChildAt(1).findViewById(R.id.shopping_cart_item_check).performClick();
        click(cart, R.id.shopping_cart_delete);
        waitForRows(list, 2);
        assertEquals(2, shop.cart(uid).size());

        // Check-all selects the two remaining rows, and the same total must appear as the amount
        // to pay on the order screen.
        click(cart, R.id.shopping_cart_check_all);
        assertEquals("合计：¥215.00", text(cart.findViewById(R.id.shopping_cart_total)));
        click(cart, R.id.shopping_cart_checkout);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, started(cart, ConfirmOrderActivity.class));
        assertEquals(2, ((ViewGroup) confirm.findViewById(R.id.confirm_order_goods)).getChildCount());
        assertEquals("实付款：¥215.00", text(confirm.findViewById(R.id.confirm_order_total)));
    }

    @Test
    public void checkoutWithAChosenNewAddressStaysToPayUntilPaid() {
        // Added as the default address (last argument true), so the order screen fills it in
        // without a choice.
        shop.addAddress(uid, "李四", "13900000000", "浙江省 杭州市 西湖区", "文三路 1 号", true);
        GoodsDetailActivity detail = goodsDetail(21);
        click(detail, R.id.goods_detail_buy);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, started(detail, ConfirmOrderActivity.class));
        waitForText(confirm, R.id.confirm_order_consignee, "李四");
        assertEquals("实付款：¥69.00", text(confirm.findViewById(R.id.confirm_order_total)));

        // a new address, chosen from the list
        click(confirm, R.id.confirm_order_choose_address);
        // The intent is kept to hand the list's result back to the order screen later by hand.
        Intent choose = started(confirm, AddressListActivity.class);
        AddressListActivity addresses = open(AddressListActivity.class, choose);
        ListView list = (ListView) addresses.findViewById(R.id.address_list);
        waitForRows(list, 1);
        click(addresses, R.id.address_list_add);
        Intent add = started(addresses, AddressEditActivity.class);
        AddressEditActivity edit = open(AddressEditActivity.class, add);
        type(edit, R.id.address_edit_consignee, "王五");
        type(edit, R.id.address_edit_mobile, "13700000000");
        type(edit, R.id.address_edit_area, "浙江省 杭州市 滨江区");
        type(edit, R.id.address_edit_address, "江南大道 8 号");
        click(edit, R.id.address_edit_save);
        waitForToast("已保存");
        // Robolectric does not deliver results between screens on its own, so the edit screen's
        // result code is passed to the list, which then reads the addresses again.
        shadowOf(addresses).receiveResult(add, shadowOf(edit).getResultCode(), null);
        waitForRows(list, 2);
        assertEquals("王五", text(list.getChildAt(1), R.id.address_item_consignee));
        // Tapping a row sets the list's result; passing it to the order screen must replace the
        // consignee there.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(confirm).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("王五", text(confirm.findViewById(R.id.confirm_order_consignee)));

        // the payment service answers unpaid: the order waits to be paid
        click(confirm, R.id.confirm_order_submit);
        waitForToast("订单未支付");
        assertTrue(confirm.isFinishing());
        Shop.Order order = shop.orders(uid).get(0);
        assertEquals(Shop.TO_PAY, order.status);
        assertEquals("王五", order.address.consignee);
        assertEquals(order.order_sn, PayClient.lastOrderSn());

        // Started from the application context, so the intent is read from the application's
        // shadow, not from a screen.
        ShopOrdersActivity.start(RuntimeEnvironment.getApplication(), 1);
        ShopOrdersActivity orders = open(ShopOrdersActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitForRows(rows, 1);
        assertEquals("¥ 69.00", text(rows.getChildAt(0), R.id.total_fee_tv));

        // paid this time: the order moves on and leaves the list
        PayClient.setPaid(true);
        // With the payment now answered paid, the pay button of the waiting order opens the order
        // screen again for the same order.
        rows.getChildAt(0).findViewById(R.id.jiesuan_btn).performClick();
        ConfirmOrderActivity pay = open(ConfirmOrderActivity.class, started(orders, ConfirmOrderActivity.class));
        click(pay, R.id.confirm_order_submit);
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
        assertEquals(Shop.TO_SHIP, shop.orderStatus(order.order_id));
        // The paid order is TO_SHIP on the server and drops out of the list, which leaves only the
        // empty state.
        waitForText(orders, R.id.loading_empty, null);
    }
}
