// Part of the backend stand-in: the discovery tab's actions, essence messages, shops and test schools, and each user's unread counts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves discover.php noread_num, action, message, messagelist, shop_list and testschool (sharecount
 * is Circles'), and page (HTML), each action's and message's url. Actions, messages (精华资讯), shops
 * and test schools come from catalogue.json.
 * Lists are paged as School's: page from 1, getcount items ({@link School#PAGE_SIZE} when 0), a
 * page answers {count, list}. Actions and messages are listed newest first; an item a user's list
 * answer holds counts as read for that user, so noread_num drops as the lists are read. action and
 * message answer Action items; messagelist answers the same messages as CustomMessageData. State
 * is guarded by the Accounts lock, see {@link Accounts.MemberFields}.
 */
public class Discovery implements StubServer.Handler {

    public static final int MESSAGE_TYPE_ESSENCE = 2;

    /** An action or a message; serializes as Action. */
    public static class Item {
        public long id;
        public String subject;
        public String describe;
        public String attachment;
        public String url;
        public long dateline;
    }

    /** A shop or a test school; serializes through placeJson as ShopList. */
    public static class Place {
        public long id;
        public String subject;
        public String describe;
        public String attachment;
        public String mendian_addr;
        public String tel;
        public String city;
        public double longitude;
        public double latitude;
    }

    private static class Data {
        List<Item> discover_actions;
        List<Item> discover_messages;
        List<Place> discover_shops;
        List<Place> discover_schools;
    }

    private static final String[] MODS = {"noread_num", "action", "message", "messagelist", "shop_list", "testschool", "page"};

    private final Accounts accounts;
    /** Newest first. */
    private final List<Item> actions;
    private final List<Item> messages;
    private final List<Place> shops;
    private final List<Place> schools;
    /** uid to the ids of the actions (messages) it has been shown. */
    private final Map<Long, Set<Long>> readActions = new HashMap<Long, Set<Long>>();
    private final Map<Long, Set<Long>> readMessages = new HashMap<Long, Set<Long>>();
    private long lastTime;

    public Discovery(Accounts accounts) {
        this.accounts = accounts;
        Data d = Catalogue.readData(Data.class);
        if (d == null || d.discover_actions == null || d.discover_messages == null
                || d.discover_shops == null || d.discover_schools == null) {
            throw new IllegalStateException("catalogue.json: missing discovery section");
        }
        actions = newestFirst(d.discover_actions, "action");
        messages = newestFirst(d.discover_messages, "message");
        shops = d.discover_shops;
        schools = d.discover_schools;
    }

    void install(StubServer server) {
        for (String mod : MODS) {
            server.route("discover.php", mod, this);
        }
    }

    @Override
    public Object handle(StubServer.Request req) {
        synchronized (accounts) {
            String mod = req.mod();
            Accounts.User u = accounts.currentUser(req);
            long uid = u == null ? 0 : u.uid;
            if ("noread_num".equals(mod)) {
                JsonObject o = new JsonObject();
                o.addProperty("actionnum", unread(actions, readActions, uid, longValue(req, "actiontime")));
                o.addProperty("messagenum", unread(messages, readMessages, uid, longValue(req, "messagetime")));
                return o;
            } else if ("action".equals(mod)) {
                return itemPage(actions, readActions, uid, req, false);
            } else if ("message".equals(mod)) {
                return itemPage(messages, readMessages, uid, req, false);
            } else if ("messagelist".equals(mod)) {
                return itemPage(messages, readMessages, uid, req, true);
            } else if ("shop_list".equals(mod)) {
                return placePage(shops, req);
            } else if ("testschool".equals(mod)) {
                return placePage(schools, req);
            } else if ("page".equals(mod)) {
                Item it = find("message".equals(req.query("what")) ? messages : actions, Mine.parse(req.query("id")));
                if (it == null) {
                    throw new StubServer.ApiError(105, "内容不存在");
                }
                return Mine.page(it.subject, "<p>" + Mine.esc(it.describe) + "</p>");
            }
            throw new StubServer.ApiError(404, 404, "接口不存在: discover.php?mod=" + mod);
        }
    }

    // region 对测试公开

    /** Actions the user has not been shown. */
    public int unreadActions(long uid) {
        synchronized (accounts) {
            return unread(actions, readActions, uid, 0);
        }
    }

    /** Messages (精华资讯) the user has not been shown. */
    public int unreadMessages(long uid) {
        synchronized (accounts) {
            return unread(messages, readMessages, uid, 0);
        }
    }

    /** Ids of the actions, newest first. */
    public List<Long> actionIds() {
        synchronized (accounts) {
            return itemIds(actions);
        }
    }

    /** Ids of the messages, newest first. */
    public List<Long> messageIds() {
        synchronized (accounts) {
            return itemIds(messages);
        }
    }

    public Item action(long id) {
        synchronized (accounts) {
            return find(actions, id);
        }
    }

    public Item message(long id) {
        synchronized (accounts) {
            return find(messages, id);
        }
    }

    /** Ids of the shops, in list order. */
    public List<Long> shopIds() {
        synchronized (accounts) {
            return placeIds(shops);
        }
    }

    /** Ids of the test schools, in list order. */
    public List<Long> schoolIds() {
        synchronized (accounts) {
            return placeIds(schools);
        }
    }

    /** Publishes a new action (unread for everyone); returns it. */
    public Item addAction(String subject, String describe) {
        synchronized (accounts) {
            return addItem(actions, "action", subject, describe);
        }
    }

    /** Publishes a new message (unread for everyone); returns it. */
    public Item addMessage(String subject, String describe) {
        synchronized (accounts) {
            return addItem(messages, "message", subject, describe);
        }
    }

    // endregion

    private JsonObject itemPage(List<Item> items, Map<Long, Set<Long>> read, long uid,
                                StubServer.Request req, boolean asMessages) {
        List<Item> page = School.page(items, req);
        JsonArray list = new JsonArray();
        for (Item it : page) {
            if (asMessages) {
                JsonObject m = new JsonObject();
                m.addProperty("id", it.id);
                m.addProperty("type", MESSAGE_TYPE_ESSENCE);
                m.addProperty("title", it.subject);
                m.addProperty("content", it.describe);
                m.addProperty("pic", nonNull(it.attachment));
                m.addProperty("url", nonNull(it.url));
                m.addProperty("dateline", it.dateline);
                list.add(m);
            } else {
                list.add(StubServer.GSON.toJsonTree(it));
            }
            if (uid != 0) {
                readSet(read, uid).add(it.id);
            }
        }
        return School.pageAnswer(items.size(), list);
    }

    /** {longitude?, latitude?, city?, page, getcount}: of the city if given, nearest first if located. */
    private JsonObject placePage(List<Place> places, StubServer.Request req) {
        String city = req.nonEmpty("city");
        final double lng = doubleValue(req, "longitude");
        final double lat = doubleValue(req, "latitude");
        final boolean located = lng != 0 || lat != 0;
        List<Place> list = new ArrayList<Place>();
        for (Place p : places) {
            if (city == null || city.trim().isEmpty() || sameCity(city.trim(), p.city)) {
                list.add(p);
            }
        }
        if (located) {
            Collections.sort(list, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(distanceKm(lat, lng, a), distanceKm(lat, lng, b));
                }
            });
        }
        JsonArray items = new JsonArray();
        for (Place p : School.page(list, req)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("subject", p.subject);
            o.addProperty("describe", nonNull(p.describe));
            o.addProperty("attachment", nonNull(p.attachment));
            o.addProperty("mendian_addr", nonNull(p.mendian_addr));
            o.addProperty("tel", nonNull(p.tel));
            o.addProperty("city", nonNull(p.city));
            o.addProperty("longitude", p.longitude);
            o.addProperty("latitude", p.latitude);
            o.addProperty("distance", located
                    ? String.format(Locale.ROOT, "%.1fkm", distanceKm(lat, lng, p)) : "");
            items.add(o);
        }
        return School.pageAnswer(list.size(), items);
    }

    // region 工具

    private static int unread(List<Item> items, Map<Long, Set<Long>> read, long uid, long after) {
        Set<Long> seen = uid == 0 ? null : read.get(uid);
        int n = 0;
        for (Item it : items) {
            if ((after <= 0 || it.dateline > after) && (seen == null || !seen.contains(it.id))) {
                n++;
            }
        }
        return n;
    }

    private static Set<Long> readSet(Map<Long, Set<Long>> read, long uid) {
        Set<Long> s = read.get(uid);
        if (s == null) {
            s = new HashSet<Long>();
            read.put(uid, s);
        }
        return s;
    }

    private Item addItem(List<Item> items, String what, String subject, String describe) {
        Item it = new Item();
        long max = 0;
        for (Item x : items) {
            max = Math.max(max, x.id);
        }
        it.id = max + 1;
        it.subject = subject;
        it.describe = describe;
        it.attachment = "";
        it.url = pageUrl(what, it.id);
        it.dateline = Math.max(nextTime(), items.isEmpty() ? 0 : items.get(0).dateline + 1);
        items.add(0, it);
        return it;
    }

    private static List<Item> newestFirst(List<Item> items, String what) {
        Set<Long> ids = new HashSet<Long>();
        for (Item it : items) {
            if (!ids.add(it.id)) {
                throw new IllegalStateException("catalogue.json: duplicate " + what + " " + it.id);
            }
            it.url = pageUrl(what, it.id);
        }
        List<Item> list = new ArrayList<Item>(items);
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Long.compare(b.dateline, a.dateline);
            }
        });
        return list;
    }

    /** The page that shows the item, relative to the server's address. */
    private static String pageUrl(String what, long id) {
        return "discover.php?mod=page&what=" + what + "&id=" + id;
    }

    private static Item find(List<Item> items, long id) {
        for (Item it : items) {
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    private static List<Long> itemIds(List<Item> items) {
        List<Long> ids = new ArrayList<Long>();
        for (Item it : items) {
            ids.add(it.id);
        }
        return ids;
    }

    private static List<Long> placeIds(List<Place> places) {
        List<Long> ids = new ArrayList<Long>();
        for (Place p : places) {
            ids.add(p.id);
        }
        return ids;
    }

    /** "杭州" matches "杭州市" and the other way round. */
    private static boolean sameCity(String asked, String city) {
        if (city == null) {
            return false;
        }
        return city.contains(asked) || asked.contains(city);
    }

    private static double distanceKm(double lat, double lng, Place p) {
        double r = 6371.0;
        double dLat = Math.toRadians(p.latitude - lat);
        double dLng = Math.toRadians(p.longitude - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static long longValue(StubServer.Request req, String name) {
        return (long) doubleValue(req, name);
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

    /** Seconds, strictly increasing, so new items keep their order. */
    private long nextTime() {
        lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
        return lastTime;
    }

    // endregion
}
