// Part of the backend stand-in: the shop (goods, cart, addresses, orders, reviews), book and class orders, points and gifts, and the logistics query service.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the shop's mobile/ scripts (goods_home, goods_list, category_list, category, search,
 * hotsearch, goods_info, mycart, addtocart, dele_cart_goods, user_address, add_address,
 * update_address, dele_address, create_order, updatecharge, updateorder, order_list,
 * receive_confirm, comment_up), my.php mypoints, giftlist, integralexchange, classroom.php
 * getMyCourseOrederList, updateorder and book.php buybook, getmybookorders; keeps the class orders
 * that School's classroom.php join places through {@link #classOrderFor}; stands in for the
 * logistics query service (GET /logistics/query?com=..&no=..). Goods, categories, hot words and
 * gifts come from catalogue.json.
 * <p>
 * Shop and book order status (order_zhuangtai, book_status): "1" to pay, "2" paid and to ship, "3"
 * shipped and to receive, "4" received (done; a shop order's goods can then be reviewed, pj "1"),
 * "6" cancelled. Class orders: "1" to pay, "4" paid. List filters take those numbers, 5 for all;
 * shop filter 4 is the done orders with a goods not yet reviewed (待评价). Orders move on through
 * the endpoints, except shipping, which only {@link #shipOrder} does. Every user starts with
 * {@link #START_POINTS} points. State is guarded by the Accounts lock, see
 * {@link Accounts.MemberFields}.
 */
public class Shop implements StubServer.Handler {

    public static final int PAGE_SIZE = 10;
    public static final int HOME_SIZE = 4;
    public static final int START_POINTS = 500;

    public static final int MODE_RECOMMEND = 1;
    public static final int MODE_DISCOUNT = 2;
    public static final int MODE_HOT = 3;

    public static final String TO_PAY = "1";
    public static final String TO_SHIP = "2";
    public static final String TO_RECEIVE = "3";
    public static final String DONE = "4";
    public static final String CANCELLED = "6";

    public static final String LOGISTICS_PATH = "/logistics/query";
    public static final String COURIER_CODE = "yuantong";
    public static final String COURIER_NAME = "圆通速递";

    /** Serializes as GoodsClassifyInfo. */
    public static class Category {
        public int cat_id;
        public String name;
        public String cat_img;
    }

    /** Serializes as GoodsAttrInfo. */
    public static class Attr {
        public String goods_attr_id;
        public String attr_value;
    }

    /** Serializes as GoodsInfo. */
    public static class Goods {
        public int goods_id;
        public int cat_id;
        public String goods_name;
        public String goods_brief;
        public double shop_price;
        public double market_price;
        public String goods_thumb;
        public String goods_img;
        public int salesnum;
        public int goods_number;
        public long add_time;
        public int is_best;
        public int is_promote;
        public int is_hot;
        public List<Attr> attrs;
    }

    /** A gift for points; serializes (with points as a string) as ShopPoints. */
    public static class Gift {
        public int gid;
        public String giftname;
        public int points;
        public String imgurl;
    }

    /** Serializes as GoodsCartInfo. */
    public static class CartLine {
        public int rec_id;
        public int goods_id;
        public String name;
        public String goods_attr_id;
        public String goods_attr;
        public double goods_price;
        public String market_price;
        public String goods_img;
        public String goods_thumb;
        public int goods_number;
    }

    /** Serializes as AdressInfo. */
    public static class Address {
        public int address_id;
        public String consignee;
        public String mobile;
        public String area;
        public String address;
        public String zipcode;
        public int is_default;
    }

    public static class OrderItem {
        public int goods_id;
        public String name;
        public String goods_attr_id;
        public String goods_attr;
        public double goods_price;
        public double market_price;
        public String goods_img;
        public String goods_thumb;
        public int goods_number;
        public boolean reviewed;
    }

    /** A shop order; serializes through myOrder as MyOrders. */
    public static class Order {
        public int order_id;
        public String order_sn;
        public long uid;
        public String status;
        public final List<OrderItem> items = new ArrayList<OrderItem>();
        public double total;
        public Address address;
        public String postscript;
        public long add_time;
        public long pay_time;
        public long ship_time;
        public long receive_time;
        public String wl_code = "";
        public String wl_sn = "";
    }

    /** A growth-book order; serializes through bookOrder as BookOrders. */
    public static class BookOrder {
        public int id;
        public String orderid;
        public long uid;
        public String book_status;
        public String package_label;
        public String package_name;
        public int num;
        public double price;
        public long circle_id;
        public Address address;
        public long ordertime;
        public long dotime;
        public long ship_time;
        public long receive_time;
        public String wl_code = "";
        public String wl_sn = "";
    }

    public static class ClassOrder {
        public int id;
        public String orderid;
        public long uid;
        public String status;
        public long classid;
        public String classname;
        public double price;
        public long ordertime;
        public long paytime;
    }

    public static class Comment {
        public String username;
        public int comment_rank;
        public String content;
        public String goods_attr;
        public long add_time;
    }

    /** Serializes as MyPoints. */
    public static class PointEntry {
        public long dateline;
        /** 1 spent, 0 earned. */
        public int flag;
        public String desc;
        public String points;
        public String pid;
        public String logisticsstatus;
    }

    private static class Data {
        List<Category> goods_categories;
        List<Goods> goods;
        List<String> shop_hot_words;
        List<Gift> gifts;
    }

    private static class UserShop {
        final List<CartLine> cart = new ArrayList<CartLine>();
        final List<Address> addresses = new ArrayList<Address>();
        int points = START_POINTS;
        final List<PointEntry> pointLog = new ArrayList<PointEntry>();
    }

    private static final String[] MOBILE_SCRIPTS = {
            "goods_home.php", "goods_list.php", "category_list.php", "category.php", "search.php",
            "hotsearch.php", "goods_info.php", "mycart.php", "addtocart.php", "dele_cart_goods.php",
            "user_address.php", "add_address.php", "update_address.php", "dele_address.php",
            "create_order.php", "updatecharge.php", "updateorder.php", "order_list.php",
            "receive_confirm.php", "comment_up.php"
    };
    private static final String[] MY_MODS = {"mypoints", "giftlist", "integralexchange"};
    private static final String[] CLASSROOM_MODS = {"getMyCourseOrederList", "updateorder"};
    private static final String[] BOOK_MODS = {"buybook", "getmybookorders"};

    private final Accounts accounts;
    private final Circles circles;
    private final List<Category> categories;
    private final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
    private final List<String> hotWords;
    private final Map<Integer, Gift> gifts = new LinkedHashMap<Integer, Gift>();

    private final Map<Long, UserShop> users = new HashMap<Long, UserShop>();
    private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    private final Map<Integer, BookOrder> bookOrders = new LinkedHashMap<Integer, BookOrder>();
    private final Map<Integer, ClassOrder> classOrders = new LinkedHashMap<Integer, ClassOrder>();
    private final Map<Integer, List<Comment>> comments = new HashMap<Integer, List<Comment>>();
    private int nextRecId = 1;
    private int nextAddressId = 1;
    private int nextOrderId = 1001;
    private int nextPointId = 1;

    public Shop(Accounts accounts, Circles circles) {
        this.accounts = accounts;
        this.circles = circles;
        Data d = loadData();
        if (d.goods_categories == null || d.goods == null || d.gifts == null) {
            throw new IllegalStateException("catalogue.json: missing shop section");
        }
        categories = d.goods_categories;
        for (Goods g : d.goods) {
            if (goods.put(g.goods_id, g) != null) {
                throw new IllegalStateException("catalogue.json: duplicate goods " + g.goods_id);
            }
            if (g.attrs == null) {
                g.attrs = new ArrayList<Attr>();
            }
        }
        hotWords = d.shop_hot_words == null ? new ArrayList<String>() : d.shop_hot_words;
        for (Gift g : d.gifts) {
            gifts.put(g.gid, g);
        }
    }

    void install(StubServer server) {
        for (String script : MOBILE_SCRIPTS) {
            server.route(script, null, this);
        }
        for (String mod : MY_MODS) {
            server.route("my.php", mod, this);
        }
        for (String mod : CLASSROOM_MODS) {
            server.route("classroom.php", mod, this);
        }
        for (String mod : BOOK_MODS) {
            server.route("book.php", mod, this);
        }
        server.rawRoute(LOGISTICS_PATH, new StubServer.RawHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveLogistics(ex);
            }
        });
    }

    @Override
    public Object handle(StubServer.Request req) {
        synchronized (accounts) {
            String script = req.script();
            // 商品浏览不需要登录
            if ("goods_home.php".equals(script)) {
                return home();
            } else if ("goods_list.php".equals(script)) {
                return areaGoods(req);
            } else if ("category_list.php".equals(script)) {
                return Catalogue.listAnswer(categories);
            } else if ("category.php".equals(script)) {
                return categoryGoods(req);
            } else if ("search.php".equals(script)) {
                return search(req);
            } else if ("hotsearch.php".equals(script)) {
                return Catalogue.listAnswer(hotWords);
            } else if ("goods_info.php".equals(script)) {
                return goodsInfo(req);
            }
            Accounts.User u = accounts.requireUser(req);
            if ("mycart.php".equals(script)) {
                return cartAnswer(u.uid);
            } else if ("addtocart.php".equals(script)) {
                return addtocart(req, u);
            } else if ("dele_cart_goods.php".equals(script)) {
                return deleteCartLines(req, u);
            } else if ("user_address.php".equals(script)) {
                return Catalogue.listAnswer(sortedAddresses(u.uid));
            } else if ("add_address.php".equals(script)) {
                return addAddress(req, u);
            } else if ("update_address.php".equals(script)) {
                return updateAddress(req, u);
            } else if ("dele_address.php".equals(script)) {
                return deleteAddress(req, u);
            } else if ("create_order.php".equals(script)) {
                return createOrder(req, u);
            } else if ("updatecharge.php".equals(script)) {
                return payShopOrder(req, u);
            } else if ("updateorder.php".equals(script)) {
                if (req.intValue("pay_status", 1) != 1) {
                    throw new StubServer.ApiError(105, "参数错误");
                }
                return payShopOrder(req, u);
            } else if ("order_list.php".equals(script)) {
                return orderList(req, u);
            } else if ("receive_confirm.php".equals(script)) {
                return receiveConfirm(req, u);
            } else if ("comment_up.php".equals(script)) {
                return commentUp(req, u);
            }
            String key = script + "?" + req.mod();
            if ("my.php?mypoints".equals(key)) {
                return myPoints(u);
            } else if ("my.php?giftlist".equals(key)) {
                JsonObject o = new JsonObject();
                JsonArray list = new JsonArray();
                for (Gift g : gifts.values()) {
                    list.add(giftJson(g));
                }
                o.add("list", list);
                o.addProperty("pointscount", userShop(u.uid).points);
                return o;
            } else if ("my.php?integralexchange".equals(key)) {
                return exchange(req, u);
            } else if ("classroom.php?getMyCourseOrederList".equals(key)) {
                return classOrderList(req, u);
            } else if ("classroom.php?updateorder".equals(key)) {
                return payBookOrClassOrder(req, u);
            } else if ("book.php?buybook".equals(key)) {
                return buyBook(req, u);
            } else if ("book.php?getmybookorders".equals(key)) {
                return bookOrderList(req, u);
            }
            throw new StubServer.ApiError(404, 404, "接口不存在: " + key);
        }
    }

    // region 对测试公开

    /** The goods of the catalogue, or null. */
    public Goods goods(int goodsId) {
        synchronized (accounts) {
            return goods.get(goodsId);
        }
    }

    /** Ids of the goods of an area (MODE_*), newest first. */
    public List<Integer> areaGoodsIds(int mode) {
        synchronized (accounts) {
            List<Integer> ids = new ArrayList<Integer>();
            for (Goods g : sorted(areaGoods(mode), 0, 0)) {
                ids.add(g.goods_id);
            }
            return ids;
        }
    }

    /** Takes every goods off the shelf, so every goods list is empty. */
    public void clearGoods() {
        synchronized (accounts) {
            goods.clear();
        }
    }

    public List<CartLine> cart(long uid) {
        synchronized (accounts) {
            return new ArrayList<CartLine>(userShop(uid).cart);
        }
    }

    /** Adds goods to the user's cart as addtocart does (first attribute); returns the cart line id. */
    public int addToCart(long uid, int goodsId, int number) {
        synchronized (accounts) {
            return addLine(uid, goodsOrThrow(goodsId), null, number).rec_id;
        }
    }

    /** The user's addresses, the default one first. */
    public List<Address> addresses(long uid) {
        synchronized (accounts) {
            return sortedAddresses(uid);
        }
    }

    /** Adds an address as add_address does; returns its id. */
    public int addAddress(long uid, String consignee, String mobile, String area, String address, boolean isDefault) {
        synchronized (accounts) {
            Address a = new Address();
            a.consignee = consignee;
            a.mobile = mobile;
            a.area = area;
            a.address = address;
            a.zipcode = "";
            return saveNewAddress(uid, a, isDefault).address_id;
        }
    }

    /** The user's shop orders, newest first. */
    public List<Order> orders(long uid) {
        synchronized (accounts) {
            List<Order> list = new ArrayList<Order>();
            for (Order o : orders.values()) {
                if (o.uid == uid) {
                    list.add(0, o);
                }
            }
            return list;
        }
    }

    public Order order(int orderId) {
        synchronized (accounts) {
            return orders.get(orderId);
        }
    }

    /** The status of a shop or book order ("1" to pay ... "4" done), or of a class order; null if none. */
    public String orderStatus(int orderId) {
        synchronized (accounts) {
            if (orders.containsKey(orderId)) {
                return orders.get(orderId).status;
            } else if (bookOrders.containsKey(orderId)) {
                return bookOrders.get(orderId).book_status;
            } else if (classOrders.containsKey(orderId)) {
                return classOrders.get(orderId).status;
            }
            return null;
        }
    }

    /**
     * Places a shop order of one goods (first attribute) to the user's default address, making an
     * address when the user has none, as create_order does; returns the order id (status to pay).
     */
    public int placeOrder(long uid, int goodsId, int number) {
        synchronized (accounts) {
            Address a = defaultAddress(uid);
            if (a == null) {
                Address n = new Address();
                n.consignee = "张三";
                n.mobile = "13800000000";
                n.area = "浙江省 杭州市 西湖区";
                n.address = "文三路 100 号";
                n.zipcode = "310000";
                a = saveNewAddress(uid, n, true);
            }
            List<OrderItem> items = new ArrayList<OrderItem>();
            items.add(item(goodsOrThrow(goodsId), null, number));
            return newOrder(uid, items, a, null).order_id;
        }
    }

    /** Marks a shop order to pay as paid, as updatecharge does. */
    public void payOrder(int orderId) {
        synchronized (accounts) {
            markPaid(orderOrThrow(orderId));
        }
    }

    /**
     * The seller ships a paid shop or book order: status "2" becomes "3" with a waybill of
     * COURIER_CODE that the logistics query knows. Returns the waybill number.
     */
    public String shipOrder(int orderId) {
        synchronized (accounts) {
            Order o = orders.get(orderId);
            if (o != null) {
                checkStatus(o.status, TO_SHIP, "订单不是待发货状态");
                o.status = TO_RECEIVE;
                o.ship_time = now();
                o.wl_code = COURIER_CODE;
                o.wl_sn = waybill(orderId);
                return o.wl_sn;
            }
            BookOrder b = bookOrders.get(orderId);
            if (b == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            checkStatus(b.book_status, TO_SHIP, "订单不是待发货状态");
            b.book_status = TO_RECEIVE;
            b.ship_time = now();
            b.wl_code = COURIER_CODE;
            b.wl_sn = waybill(orderId);
            return b.wl_sn;
        }
    }

    /** Confirms receipt of a shipped shop or book order, as receive_confirm does. */
    public void receiveOrder(int orderId) {
        synchronized (accounts) {
            Order o = orders.get(orderId);
            if (o != null) {
                receive(o);
            } else {
                BookOrder b = bookOrders.get(orderId);
                if (b == null) {
                    throw new IllegalArgumentException("no order " + orderId);
                }
                receive(b);
            }
        }
    }

    public List<BookOrder> bookOrders(long uid) {
        synchronized (accounts) {
            List<BookOrder> list = new ArrayList<BookOrder>();
            for (BookOrder b : bookOrders.values()) {
                if (b.uid == uid) {
                    list.add(0, b);
                }
            }
            return list;
        }
    }

    /** Places a book order (status to pay) as buybook does; returns its id. */
    public int placeBookOrder(long uid, String packageLabel, double price, int num) {
        synchronized (accounts) {
            return newBookOrder(uid, packageLabel, null, price, num, 0, defaultAddress(uid)).id;
        }
    }

    public List<ClassOrder> classOrders(long uid) {
        synchronized (accounts) {
            List<ClassOrder> list = new ArrayList<ClassOrder>();
            for (ClassOrder c : classOrders.values()) {
                if (c.uid == uid) {
                    list.add(0, c);
                }
            }
            return list;
        }
    }

    /** Places a class order (to pay, or done when free); returns its id. */
    public int placeClassOrder(long uid, long classid, String classname, double price) {
        synchronized (accounts) {
            return newClassOrder(uid, classid, classname, price).id;
        }
    }

    /** Every user's class orders of the class, oldest first. */
    public List<ClassOrder> classOrdersOf(long classid) {
        synchronized (accounts) {
            List<ClassOrder> list = new ArrayList<ClassOrder>();
            for (ClassOrder c : classOrders.values()) {
                if (c.classid == classid) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    /**
     * The user's newest class order of the class, else a new one (to pay, or done when free). The
     * class's price and name are the caller's; classroom.php join places orders through this, so a
     * second join of the class, or its payment request, answers the same order.
     */
    public ClassOrder classOrderFor(long uid, long classid, String classname, double price) {
        synchronized (accounts) {
            for (ClassOrder c : classOrders(uid)) {
                if (c.classid == classid) {
                    return c;
                }
            }
            return newClassOrder(uid, classid, classname, price);
        }
    }

    /** The reviews of a goods, newest first. */
    public List<Comment> comments(int goodsId) {
        synchronized (accounts) {
            List<Comment> list = comments.get(goodsId);
            return list == null ? new ArrayList<Comment>() : new ArrayList<Comment>(list);
        }
    }

    public int points(long uid) {
        synchronized (accounts) {
            return userShop(uid).points;
        }
    }

    public void setPoints(long uid, int points) {
        synchronized (accounts) {
            userShop(uid).points = points;
        }
    }

    /** The user's points history, newest first. */
    public List<PointEntry> pointLog(long uid) {
        synchronized (accounts) {
            List<PointEntry> list = new ArrayList<PointEntry>(userShop(uid).pointLog);
            Collections.reverse(list);
            return list;
        }
    }

    public List<Gift> gifts() {
        synchronized (accounts) {
            return new ArrayList<Gift>(gifts.values());
        }
    }

    // endregion

    // region 商品

    private JsonObject home() {
        JsonObject o = new JsonObject();
        o.add("bestlist", StubServer.GSON.toJsonTree(head(sorted(areaGoods(MODE_RECOMMEND), 0, 0), HOME_SIZE)));
        o.add("promotelist", StubServer.GSON.toJsonTree(head(sorted(areaGoods(MODE_DISCOUNT), 0, 0), HOME_SIZE)));
        o.add("hotlist", StubServer.GSON.toJsonTree(head(sorted(areaGoods(MODE_HOT), 0, 1), HOME_SIZE)));
        return o;
    }

    private JsonObject areaGoods(StubServer.Request req) {
        int mode = req.intValue("mode", 0);
        if (mode < MODE_RECOMMEND || mode > MODE_HOT) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        return page(sorted(areaGoods(mode), req.intValue("orderprice", 0), req.intValue("ordersalesnum", 0)),
                req.intValue("page", 1));
    }

    private List<Goods> areaGoods(int mode) {
        List<Goods> list = new ArrayList<Goods>();
        for (Goods g : goods.values()) {
            int flag = mode == MODE_RECOMMEND ? g.is_best : mode == MODE_DISCOUNT ? g.is_promote : g.is_hot;
            if (flag == 1) {
                list.add(g);
            }
        }
        return list;
    }

    private JsonObject categoryGoods(StubServer.Request req) {
        int catId = req.intValue("cat_id", 0);
        List<Goods> list = new ArrayList<Goods>();
        for (Goods g : goods.values()) {
            if (g.cat_id == catId) {
                list.add(g);
            }
        }
        return page(sorted(list, req.intValue("orderprice", 0), req.intValue("ordersalesnum", 0)),
                req.intValue("page", 1));
    }

    /** Goods whose name or brief holds the keyword, newest first; none for an empty keyword. */
    private JsonObject search(StubServer.Request req) {
        String keyword = req.str("keyword");
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Goods> list = new ArrayList<Goods>();
        if (!k.isEmpty()) {
            for (Goods g : goods.values()) {
                String text = (g.goods_name + " " + (g.goods_brief == null ? "" : g.goods_brief)).toLowerCase(Locale.ROOT);
                if (text.contains(k)) {
                    list.add(g);
                }
            }
        }
        return page(sorted(list, 0, 0), req.intValue("page", 1));
    }

    private JsonObject goodsInfo(StubServer.Request req) {
        Goods g = goodsOrThrow(req.intValue("goods_id", 0));
        JsonObject o = new JsonObject();
        o.add("goods", StubServer.GSON.toJsonTree(g));
        List<Comment> list = comments.get(g.goods_id);
        o.add("comments", StubServer.GSON.toJsonTree(list == null ? new ArrayList<Comment>() : list));
        return o;
    }

    /**
     * orderprice 1 price low to high, 2 high to low; else ordersalesnum 1 sales high to low; else
     * newest first. Ties by goods id.
     */
    private static List<Goods> sorted(List<Goods> list, final int orderprice, final int ordersalesnum) {
        List<Goods> out = new ArrayList<Goods>(list);
        Collections.sort(out, new Comparator<Goods>() {
            @Override
            public int compare(Goods a, Goods b) {
                int c;
                if (orderprice == 1) {
                    c = Double.compare(a.shop_price, b.shop_price);
                } else if (orderprice == 2) {
                    c = Double.compare(b.shop_price, a.shop_price);
                } else if (ordersalesnum == 1) {
                    c = b.salesnum - a.salesnum;
                } else {
                    c = Long.compare(b.add_time, a.add_time);
                }
                return c != 0 ? c : a.goods_id - b.goods_id;
            }
        });
        return out;
    }

    private static <T> List<T> head(List<T> list, int n) {
        return new ArrayList<T>(list.subList(0, Math.min(n, list.size())));
    }

    /** {"list":[...],"count":total,"page":page} of one page (PAGE_SIZE) of the goods. */
    private static JsonObject page(List<Goods> list, int page) {
        int p = Math.max(page, 1);
        int from = Math.min((p - 1) * PAGE_SIZE, list.size());
        int to = Math.min(from + PAGE_SIZE, list.size());
        JsonObject o = Catalogue.listAnswer(list.subList(from, to));
        o.addProperty("count", list.size());
        o.addProperty("page", p);
        return o;
    }

    private Goods goodsOrThrow(int goodsId) {
        Goods g = goods.get(goodsId);
        if (g == null) {
            throw new StubServer.ApiError(110, "商品不存在");
        }
        return g;
    }

    /** The goods' attribute of that id; the first one when attrId is empty; null for no attributes. */
    private static Attr attr(Goods g, String attrId) {
        if (attrId == null || attrId.isEmpty() || "0".equals(attrId)) {
            return g.attrs.isEmpty() ? null : g.attrs.get(0);
        }
        for (Attr a : g.attrs) {
            if (a.goods_attr_id.equals(attrId)) {
                return a;
            }
        }
        throw new StubServer.ApiError(105, "商品属性不存在");
    }

    // endregion

    // region 购物车

    private JsonObject cartAnswer(long uid) {
        List<CartLine> cart = userShop(uid).cart;
        double total = 0;
        int number = 0;
        for (CartLine l : cart) {
            total += l.goods_price * l.goods_number;
            number += l.goods_number;
        }
        JsonObject o = Catalogue.listAnswer(cart);
        o.addProperty("total_price", round(total));
        o.addProperty("total_number", number);
        return o;
    }

    /** rec_id > 0: set that line's count; else add goods_number of the goods (and attribute). */
    private JsonObject addtocart(StubServer.Request req, Accounts.User u) {
        int number = req.intValue("goods_number", 1);
        if (number < 1) {
            throw new StubServer.ApiError(105, "数量至少为 1");
        }
        int recId = req.intValue("rec_id", 0);
        CartLine line;
        if (recId > 0) {
            line = cartLine(u.uid, recId);
            checkStock(goodsOrThrow(line.goods_id), number);
            line.goods_number = number;
        } else {
            line = addLine(u.uid, goodsOrThrow(req.intValue("goods_id", 0)), req.str("goods_attr_id"), number);
        }
        JsonObject o = res1(recId > 0 ? "已修改数量" : "已加入购物车");
        o.addProperty("rec_id", line.rec_id);
        o.addProperty("goods_number", line.goods_number);
        return o;
    }

    private CartLine addLine(long uid, Goods g, String attrId, int number) {
        Attr a = attr(g, attrId);
        String aid = a == null ? "" : a.goods_attr_id;
        for (CartLine l : userShop(uid).cart) {
            if (l.goods_id == g.goods_id && l.goods_attr_id.equals(aid)) {
                checkStock(g, l.goods_number + number);
                l.goods_number += number;
                return l;
            }
        }
        checkStock(g, number);
        CartLine l = new CartLine();
        l.rec_id = nextRecId++;
        l.goods_id = g.goods_id;
        l.name = g.goods_name;
        l.goods_attr_id = aid;
        l.goods_attr = a == null ? "" : a.attr_value;
        l.goods_price = g.shop_price;
        l.market_price = money(g.market_price);
        l.goods_img = g.goods_img;
        l.goods_thumb = g.goods_thumb;
        l.goods_number = number;
        userShop(uid).cart.add(l);
        return l;
    }

    private JsonObject deleteCartLines(StubServer.Request req, Accounts.User u) {
        List<Integer> ids = Catalogue.parseIds(req.str("rec_ids"));
        if (ids.isEmpty()) {
            throw new StubServer.ApiError(105, "请选择要删除的商品");
        }
        for (Integer id : ids) {
            cartLine(u.uid, id);
        }
        Iterator<CartLine> it = userShop(u.uid).cart.iterator();
        while (it.hasNext()) {
            if (ids.contains(it.next().rec_id)) {
                it.remove();
            }
        }
        return res1("删除成功");
    }

    private CartLine cartLine(long uid, int recId) {
        for (CartLine l : userShop(uid).cart) {
            if (l.rec_id == recId) {
                return l;
            }
        }
        throw new StubServer.ApiError(110, "购物车里没有这件商品");
    }

    private static void checkStock(Goods g, int number) {
        if (number > g.goods_number) {
            throw new StubServer.ApiError(113, "库存不足");
        }
    }

    // endregion

    // region 收货地址

    /** The default address first, then the others in the order they were added. */
    private List<Address> sortedAddresses(long uid) {
        List<Address> list = new ArrayList<Address>();
        for (Address a : userShop(uid).addresses) {
            if (a.is_default == 1) {
                list.add(0, a);
            } else {
                list.add(a);
            }
        }
        return list;
    }

    private Address defaultAddress(long uid) {
        List<Address> list = sortedAddresses(uid);
        return list.isEmpty() ? null : list.get(0);
    }

    private JsonObject addAddress(StubServer.Request req, Accounts.User u) {
        Address a = new Address();
        readAddress(req, a);
        a = saveNewAddress(u.uid, a, req.intValue("is_default", 0) == 1);
        JsonObject o = res1("添加成功");
        o.addProperty("address_id", a.address_id);
        return o;
    }

    /** The first address of a user is the default one. */
    private Address saveNewAddress(long uid, Address a, boolean isDefault) {
        List<Address> list = userShop(uid).addresses;
        a.address_id = nextAddressId++;
        a.is_default = 0;
        list.add(a);
        if (isDefault || list.size() == 1) {
            makeDefault(list, a);
        }
        return a;
    }

    private JsonObject updateAddress(StubServer.Request req, Accounts.User u) {
        Address a = address(u.uid, req.intValue("address_id", 0));
        Address n = new Address();
        readAddress(req, n);
        a.consignee = n.consignee;
        a.mobile = n.mobile;
        a.area = n.area;
        a.address = n.address;
        a.zipcode = n.zipcode;
        if (req.intValue("is_default", 0) == 1) {
            makeDefault(userShop(u.uid).addresses, a);
        }
        return res1("修改成功");
    }

    /** Deleting the default address makes the first remaining one the default. */
    private JsonObject deleteAddress(StubServer.Request req, Accounts.User u) {
        Address a = address(u.uid, req.intValue("address_id", 0));
        List<Address> list = userShop(u.uid).addresses;
        list.remove(a);
        if (a.is_default == 1 && !list.isEmpty()) {
            makeDefault(list, list.get(0));
        }
        return res1("删除成功");
    }

    private static void makeDefault(List<Address> list, Address a) {
        for (Address x : list) {
            x.is_default = x == a ? 1 : 0;
        }
    }

    private static void readAddress(StubServer.Request req, Address a) {
        a.consignee = req.nonEmpty("consignee");
        a.mobile = req.nonEmpty("mobile");
        a.address = req.nonEmpty("address");
        if (a.consignee == null || a.mobile == null || a.address == null) {
            throw new StubServer.ApiError(105, "请填写收货人、手机号码和详细地址");
        }
        a.area = nonNull(req.str("area"));
        a.zipcode = nonNull(req.str("zipcode"));
    }

    private Address address(long uid, int addressId) {
        for (Address a : userShop(uid).addresses) {
            if (a.address_id == addressId) {
                return a;
            }
        }
        throw new StubServer.ApiError(110, "收货地址不存在");
    }

    private static Address copy(Address a) {
        if (a == null) {
            return null;
        }
        Address c = new Address();
        c.address_id = a.address_id;
        c.consignee = a.consignee;
        c.mobile = a.mobile;
        c.area = a.area;
        c.address = a.address;
        c.zipcode = a.zipcode;
        c.is_default = a.is_default;
        return c;
    }

    // endregion

    // region 商城订单

    /** From rec_ids (cart lines, then taken out of the cart) or goods_id (buy now), to address_id or the default address. */
    private JsonObject createOrder(StubServer.Request req, Accounts.User u) {
        int addressId = req.intValue("address_id", 0);
        Address a = addressId > 0 ? address(u.uid, addressId) : defaultAddress(u.uid);
        if (a == null) {
            throw new StubServer.ApiError(105, "请选择收货地址");
        }
        List<OrderItem> items = new ArrayList<OrderItem>();
        List<Integer> recIds = Catalogue.parseIds(req.str("rec_ids"));
        List<CartLine> used = new ArrayList<CartLine>();
        if (!recIds.isEmpty()) {
            for (Integer id : recIds) {
                CartLine l = cartLine(u.uid, id);
                if (!used.contains(l)) {
                    used.add(l);
                    items.add(item(goodsOrThrow(l.goods_id), l.goods_attr_id, l.goods_number));
                }
            }
        } else {
            int number = req.intValue("goods_number", 1);
            if (number < 1) {
                throw new StubServer.ApiError(105, "数量至少为 1");
            }
            items.add(item(goodsOrThrow(req.intValue("goods_id", 0)), req.str("goods_attr_id"), number));
        }
        Order o = newOrder(u.uid, items, a, req.str("postscript"));
        userShop(u.uid).cart.removeAll(used);
        JsonObject answer = res1("下单成功");
        answer.addProperty("order_id", o.order_id);
        answer.addProperty("order_sn", o.order_sn);
        answer.addProperty("total_fee", round(o.total));
        answer.addProperty("order_zhuangtai", o.status);
        return answer;
    }

    private OrderItem item(Goods g, String attrId, int number) {
        checkStock(g, number);
        Attr a = attr(g, attrId);
        OrderItem i = new OrderItem();
        i.goods_id = g.goods_id;
        i.name = g.goods_name;
        i.goods_attr_id = a == null ? "" : a.goods_attr_id;
        i.goods_attr = a == null ? "" : a.attr_value;
        i.goods_price = g.shop_price;
        i.market_price = g.market_price;
        i.goods_img = g.goods_img;
        i.goods_thumb = g.goods_thumb;
        i.goods_number = number;
        return i;
    }

    /** Takes the items out of stock; status to pay. */
    private Order newOrder(long uid, List<OrderItem> items, Address a, String postscript) {
        Order o = new Order();
        o.order_id = nextOrderId++;
        o.order_sn = sn("SP", o.order_id);
        o.uid = uid;
        o.status = TO_PAY;
        o.address = copy(a);
        o.postscript = nonNull(postscript);
        o.add_time = now();
        for (OrderItem i : items) {
            goods.get(i.goods_id).goods_number -= i.goods_number;
            o.items.add(i);
            o.total += i.goods_price * i.goods_number;
        }
        o.total = round(o.total);
        orders.put(o.order_id, o);
        return o;
    }

    /** updatecharge and updateorder: the order (by order_id or order_sn) to pay becomes paid; paid again is a no-op. */
    private JsonObject payShopOrder(StubServer.Request req, Accounts.User u) {
        Order o = userOrder(req, u);
        markPaid(o);
        JsonObject answer = res1("支付成功");
        answer.addProperty("order_id", o.order_id);
        answer.addProperty("order_sn", o.order_sn);
        answer.addProperty("total_fee", o.total);
        answer.addProperty("order_zhuangtai", o.status);
        return answer;
    }

    private void markPaid(Order o) {
        if (TO_PAY.equals(o.status)) {
            o.status = TO_SHIP;
            o.pay_time = now();
            for (OrderItem i : o.items) {
                Goods g = goods.get(i.goods_id);
                if (g != null) {
                    g.salesnum += i.goods_number;
                }
            }
        } else if (CANCELLED.equals(o.status)) {
            throw new StubServer.ApiError(112, "订单已取消");
        }
    }

    private Order userOrder(StubServer.Request req, Accounts.User u) {
        int id = req.intValue("order_id", 0);
        String sn = req.str("order_sn");
        for (Order o : orders.values()) {
            if (o.uid == u.uid && (o.order_id == id || (id == 0 && o.order_sn.equals(sn)))) {
                return o;
            }
        }
        throw new StubServer.ApiError(110, "订单不存在");
    }

    private Order orderOrThrow(int orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        return o;
    }

    private JsonObject orderList(StubServer.Request req, Accounts.User u) {
        int status = req.intValue("status", 5);
        JsonArray list = new JsonArray();
        for (Order o : orders(u.uid)) {
            boolean match;
            if (status == 5) {
                match = true;
            } else if (status == 4) {
                match = DONE.equals(o.status) && hasUnreviewed(o);
            } else {
                match = String.valueOf(status).equals(o.status);
            }
            if (match) {
                list.add(myOrder(o));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    private static boolean hasUnreviewed(Order o) {
        for (OrderItem i : o.items) {
            if (!i.reviewed) {
                return true;
            }
        }
        return false;
    }

    /** The order as MyOrders; numbers as strings. */
    private static JsonObject myOrder(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("order_id", String.valueOf(o.order_id));
        j.addProperty("order_sn", o.order_sn);
        j.addProperty("order_zhuangtai", o.status);
        j.addProperty("total_fee", money(o.total));
        int num = 0;
        JsonArray goodslist = new JsonArray();
        for (OrderItem i : o.items) {
            num += i.goods_number;
            JsonObject g = new JsonObject();
            g.addProperty("goods_id", String.valueOf(i.goods_id));
            g.addProperty("name", i.name);
            g.addProperty("goods_attr", i.goods_attr);
            g.addProperty("goods_price", money(i.goods_price));
            g.addProperty("market_price", money(i.market_price));
            g.addProperty("goods_img", i.goods_img);
            g.addProperty("goods_thumb", i.goods_thumb);
            g.addProperty("goods_number", String.valueOf(i.goods_number));
            g.addProperty("pj", i.reviewed ? "1" : "0");
            goodslist.add(g);
        }
        j.addProperty("num", String.valueOf(num));
        j.addProperty("wl_code", o.wl_code);
        j.addProperty("wl_sn", o.wl_sn);
        j.add("goodslist", goodslist);
        j.addProperty("add_time", o.add_time);
        j.addProperty("postscript", o.postscript);
        addAddressFields(j, o.address);
        return j;
    }

    private static void addAddressFields(JsonObject j, Address a) {
        j.addProperty("consignee", a == null ? "" : a.consignee);
        j.addProperty("mobile", a == null ? "" : a.mobile);
        j.addProperty("address", a == null ? "" : (nonNull(a.area) + " " + a.address).trim());
    }

    /** A shipped shop or book order of the user (order_id) becomes done. */
    private JsonObject receiveConfirm(StubServer.Request req, Accounts.User u) {
        int id = req.intValue("order_id", 0);
        Order o = orders.get(id);
        BookOrder b = bookOrders.get(id);
        if (o != null && o.uid == u.uid) {
            receive(o);
        } else if (b != null && b.uid == u.uid) {
            receive(b);
        } else {
            throw new StubServer.ApiError(110, "订单不存在");
        }
        return objectCode("58", "确认收货成功");
    }

    private void receive(Order o) {
        checkStatus(o.status, TO_RECEIVE, "订单当前状态不能确认收货");
        o.status = DONE;
        o.receive_time = now();
    }

    private void receive(BookOrder b) {
        checkStatus(b.book_status, TO_RECEIVE, "订单当前状态不能确认收货");
        b.book_status = DONE;
        b.receive_time = now();
    }

    /** A goods of a done order of the user, not yet reviewed, gets a review (rank 1 to 5, 5 when missing). */
    private JsonObject commentUp(StubServer.Request req, Accounts.User u) {
        Order o = orders.get(req.intValue("order_id", 0));
        if (o == null || o.uid != u.uid) {
            throw new StubServer.ApiError(110, "订单不存在");
        }
        checkStatus(o.status, DONE, "确认收货后才能评价");
        int goodsId = req.intValue("goods_id", 0);
        OrderItem item = null;
        for (OrderItem i : o.items) {
            if (i.goods_id == goodsId) {
                item = i;
            }
        }
        if (item == null) {
            throw new StubServer.ApiError(110, "订单里没有这件商品");
        }
        if (item.reviewed) {
            throw new StubServer.ApiError(112, "已经评价过了");
        }
        String content = req.nonEmpty("content");
        if (content == null) {
            throw new StubServer.ApiError(105, "请填写评价内容");
        }
        int rank = req.intValue("comment_rank", 0);
        Comment c = new Comment();
        c.username = displayName(u);
        c.comment_rank = rank < 1 ? 5 : Math.min(rank, 5);
        c.content = content;
        c.goods_attr = item.goods_attr;
        c.add_time = now();
        List<Comment> list = comments.get(goodsId);
        if (list == null) {
            list = new ArrayList<Comment>();
            comments.put(goodsId, list);
        }
        list.add(0, c);
        item.reviewed = true;
        return objectCode("59", "评价成功");
    }

    private static String displayName(Accounts.User u) {
        if (u.realname != null && !u.realname.isEmpty()) {
            return u.realname;
        }
        return u.username == null ? "" : u.username;
    }

    private static void checkStatus(String status, String wanted, String message) {
        if (!wanted.equals(status)) {
            throw new StubServer.ApiError(112, message);
        }
    }

    // endregion

    // region 成长书和课程订单

    private JsonObject buyBook(StubServer.Request req, Accounts.User u) {
        String label = req.nonEmpty("package_label");
        double price = doubleValue(req, "price");
        int num = req.intValue("num", 1);
        if (label == null || price <= 0 || num < 1) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        int addressId = req.intValue("address_id", 0);
        Address a = addressId > 0 ? address(u.uid, addressId) : defaultAddress(u.uid);
        BookOrder b = newBookOrder(u.uid, label, req.nonEmpty("package_name"), price, num,
                req.intValue("circle_id", 0), a);
        JsonObject answer = res1("下单成功");
        answer.addProperty("id", b.id);
        answer.addProperty("orderid", b.orderid);
        answer.addProperty("price", b.price);
        answer.addProperty("book_status", b.book_status);
        return answer;
    }

    private BookOrder newBookOrder(long uid, String label, String name, double price, int num, long circleId, Address a) {
        BookOrder b = new BookOrder();
        b.id = nextOrderId++;
        b.orderid = sn("BK", b.id);
        b.uid = uid;
        b.book_status = TO_PAY;
        b.package_label = label;
        if (name != null) {
            b.package_name = name;
        } else if ("zx".equalsIgnoreCase(label)) {
            b.package_name = "尊享版";
        } else {
            b.package_name = "轻盈版";
        }
        b.num = num;
        b.price = round(price * num);
        b.circle_id = circleId;
        b.address = copy(a);
        b.ordertime = now();
        bookOrders.put(b.id, b);
        return b;
    }

    private JsonObject bookOrderList(StubServer.Request req, Accounts.User u) {
        String status = String.valueOf(req.intValue("status", 5));
        JsonArray list = new JsonArray();
        for (BookOrder b : bookOrders(u.uid)) {
            if ("5".equals(status) || status.equals(b.book_status)) {
                list.add(bookOrder(b));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("orders", list);
        return answer;
    }

    /** The book order as BookOrders: every field a string. */
    private JsonObject bookOrder(BookOrder b) {
        JsonObject j = new JsonObject();
        j.addProperty("id", String.valueOf(b.id));
        j.addProperty("orderid", b.orderid);
        j.addProperty("price", money(b.price));
        j.addProperty("circle_id", String.valueOf(b.circle_id));
        Circles.Circle c = b.circle_id == 0 ? null : circles.circle(b.circle_id);
        j.addProperty("circle_name", c == null ? "" : c.circle_name);
        j.addProperty("package_label", b.package_label);
        j.addProperty("package_name", b.package_name);
        j.addProperty("page_count", "zx".equalsIgnoreCase(b.package_label) ? "48" : "24");
        j.addProperty("book_status", b.book_status);
        j.addProperty("extend", "");
        j.addProperty("ordertime", time(b.ordertime));
        j.addProperty("dotime", b.dotime == 0 ? "" : time(b.dotime));
        j.addProperty("res", "1");
        j.addProperty("num", String.valueOf(b.num));
        j.addProperty("wl_code", b.wl_code);
        j.addProperty("wl_sn", b.wl_sn);
        addAddressFields(j, b.address);
        return j;
    }

    private ClassOrder newClassOrder(long uid, long classid, String classname, double price) {
        ClassOrder c = new ClassOrder();
        c.id = nextOrderId++;
        c.orderid = sn("CL", c.id);
        c.uid = uid;
        c.classid = classid;
        c.classname = classname == null ? "课程" + classid : classname;
        c.price = round(price);
        c.status = c.price > 0 ? TO_PAY : DONE;
        c.ordertime = now();
        if (DONE.equals(c.status)) {
            c.paytime = c.ordertime;
        }
        classOrders.put(c.id, c);
        return c;
    }

    private JsonObject classOrderList(StubServer.Request req, Accounts.User u) {
        String status = String.valueOf(req.intValue("status", 5));
        JsonArray list = new JsonArray();
        for (ClassOrder c : classOrders(u.uid)) {
            if ("5".equals(status) || status.equals(c.status)) {
                JsonObject j = new JsonObject();
                j.addProperty("id", String.valueOf(c.id));
                j.addProperty("orderid", c.orderid);
                j.addProperty("classid", String.valueOf(c.classid));
                j.addProperty("classname", c.classname);
                j.addProperty("price", money(c.price));
                j.addProperty("status", c.status);
                j.addProperty("ordertime", time(c.ordertime));
                j.addProperty("paytime", c.paytime == 0 ? "" : time(c.paytime));
                list.add(j);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** classroom.php updateorder: a book order (paid: to ship) or a class order (paid: done) by orderid. */
    private JsonObject payBookOrClassOrder(StubServer.Request req, Accounts.User u) {
        if (req.intValue("pay_status", 1) != 1) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        String orderid = req.nonEmpty("orderid");
        if (orderid == null) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        for (BookOrder b : bookOrders.values()) {
            if (b.uid == u.uid && (b.orderid.equals(orderid) || String.valueOf(b.id).equals(orderid))) {
                if (TO_PAY.equals(b.book_status)) {
                    b.book_status = TO_SHIP;
                    b.dotime = now();
                }
                return paidAnswer(b.orderid, b.book_status);
            }
        }
        for (ClassOrder c : classOrders.values()) {
            if (c.uid == u.uid && (c.orderid.equals(orderid) || String.valueOf(c.id).equals(orderid))) {
                if (TO_PAY.equals(c.status)) {
                    c.status = DONE;
                    c.paytime = now();
                }
                return paidAnswer(c.orderid, c.status);
            }
        }
        throw new StubServer.ApiError(110, "订单不存在");
    }

    private static JsonObject paidAnswer(String orderid, String status) {
        JsonObject answer = res1("支付成功");
        answer.addProperty("orderid", orderid);
        answer.addProperty("status", status);
        return answer;
    }

    // endregion

    // region 积分和礼品

    private JsonObject myPoints(Accounts.User u) {
        UserShop s = userShop(u.uid);
        List<PointEntry> list = pointLog(u.uid);
        JsonObject o = new JsonObject();
        o.addProperty("pointscount", String.valueOf(s.points));
        o.add("list", StubServer.GSON.toJsonTree(list));
        o.addProperty("num", String.valueOf(list.size()));
        o.addProperty("tips", "积分可以兑换礼品");
        return o;
    }

    private static JsonObject giftJson(Gift g) {
        JsonObject j = new JsonObject();
        j.addProperty("gid", String.valueOf(g.gid));
        j.addProperty("imgurl", g.imgurl);
        j.addProperty("giftname", g.giftname);
        j.addProperty("points", String.valueOf(g.points));
        return j;
    }

    /** A gift (times giftnum) dearer than the balance is refused; else the balance goes down and the log gets an entry. */
    private JsonObject exchange(StubServer.Request req, Accounts.User u) {
        Gift g = gifts.get(req.intValue("gid", 0));
        if (g == null) {
            throw new StubServer.ApiError(110, "礼品不存在");
        }
        int num = Math.max(req.intValue("giftnum", 1), 1);
        if (req.nonEmpty("consignee") == null || req.nonEmpty("mobile") == null || req.nonEmpty("address") == null) {
            throw new StubServer.ApiError(105, "请填写收货人、手机号码和详细地址");
        }
        UserShop s = userShop(u.uid);
        int cost = g.points * num;
        if (cost > s.points) {
            throw new StubServer.ApiError(111, "积分不足");
        }
        s.points -= cost;
        PointEntry e = new PointEntry();
        e.dateline = now();
        e.flag = 1;
        e.desc = "兑换" + g.giftname + (num > 1 ? " ×" + num : "");
        e.points = String.valueOf(cost);
        e.pid = String.valueOf(nextPointId++);
        e.logisticsstatus = "待发货";
        s.pointLog.add(e);
        return objectCode("93", "兑换成功");
    }

    private UserShop userShop(long uid) {
        UserShop s = users.get(uid);
        if (s == null) {
            s = new UserShop();
            PointEntry e = new PointEntry();
            e.dateline = now();
            e.flag = 0;
            e.desc = "新用户赠送积分";
            e.points = String.valueOf(START_POINTS);
            e.pid = String.valueOf(nextPointId++);
            e.logisticsstatus = "";
            s.pointLog.add(e);
            users.put(uid, s);
        }
        return s;
    }

    // endregion

    // region 物流查询

    /**
     * GET /logistics/query?com=..&no=..: a waybill of a shipped order gets status "1" and its
     * traces, newest first (state "3" once received, else "0"); any other one status "0".
     */
    private void serveLogistics(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JsonObject answer;
        synchronized (accounts) {
            answer = logistics(q.get("com"), q.get("no"));
        }
        byte[] bytes = StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private JsonObject logistics(String com, String no) {
        JsonObject o = new JsonObject();
        o.addProperty("com", nonNull(com));
        o.addProperty("nu", nonNull(no));
        long shipTime = 0;
        long receiveTime = 0;
        String city = "";
        if (com != null && no != null && !no.isEmpty()) {
            for (Order x : orders.values()) {
                if (com.equals(x.wl_code) && no.equals(x.wl_sn)) {
                    shipTime = x.ship_time;
                    receiveTime = x.receive_time;
                    city = city(x.address);
                }
            }
            for (BookOrder x : bookOrders.values()) {
                if (com.equals(x.wl_code) && no.equals(x.wl_sn)) {
                    shipTime = x.ship_time;
                    receiveTime = x.receive_time;
                    city = city(x.address);
                }
            }
        }
        JsonArray data = new JsonArray();
        if (shipTime == 0) {
            o.addProperty("status", "0");
            o.addProperty("message", "暂无物流信息");
            o.addProperty("comname", "");
            o.addProperty("state", "0");
            o.add("data", data);
            return o;
        }
        o.addProperty("status", "1");
        o.addProperty("message", "ok");
        o.addProperty("comname", COURIER_NAME);
        o.addProperty("state", receiveTime > 0 ? "3" : "0");
        if (receiveTime > 0) {
            data.add(trace(Math.max(receiveTime, shipTime + 3), "已签收，签收人：本人。感谢使用" + COURIER_NAME));
        }
        data.add(trace(shipTime + 2, "【" + city + "】快件已到达派送网点，正在派送"));
        data.add(trace(shipTime + 1, "【杭州转运中心】快件已发出"));
        data.add(trace(shipTime, "【杭州市】商家已发货，" + COURIER_NAME + "已揽收"));
        o.add("data", data);
        return o;
    }

    private static String city(Address a) {
        if (a == null || a.area == null || a.area.trim().isEmpty()) {
            return "收件城市";
        }
        String[] parts = a.area.trim().split("\\s+");
        return parts.length > 1 ? parts[1] : parts[0];
    }

    private static JsonObject trace(long time, String context) {
        JsonObject t = new JsonObject();
        t.addProperty("time", time(time));
        t.addProperty("context", context);
        return t;
    }

    private static String waybill(int orderId) {
        return String.valueOf(880000000000L + orderId);
    }

    // endregion

    // region 工具

    private static String sn(String prefix, int id) {
        return prefix + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", id);
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double doubleValue(StubServer.Request req, String name) {
        String s = req.str(name);
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(105, "参数错误");
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject res1(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject objectCode(String cmdcode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("cmdcode", cmdcode);
        o.addProperty("msg", msg);
        return o;
    }

    /** The "goods_categories", "goods", "shop_hot_words" and "gifts" sections of the catalogue file Catalogue reads. */
    private static Data loadData() {
        Data d = Catalogue.readData(Data.class);
        return d == null ? new Data() : d;
    }

    // endregion
}
