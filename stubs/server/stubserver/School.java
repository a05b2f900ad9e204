// Part of the backend stand-in: the school tab's classes (types, ages, list, detail, hot words), joins, praises, favorites and evaluations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves classroom.php classtype, agelist, classlist, hotsearch, classdetail, join, praise, favorite
 * and evaluate. Class types (two levels), ages, classes, hot words and the first evaluations come
 * from catalogue.json. Lists are paged: page counts from 1 (0 or absent is 1), getcount is the page
 * size ({@link #PAGE_SIZE} when 0 or absent); a page answers {count: all that match, list}.
 * <p>
 * Joining places a class order through {@link Shop#classOrderFor}: a free class is joined at once
 * (order done), a paid one gets an order to pay, joined once classroom.php updateorder pays it.
 * The user's class orders stay in Shop, which lists them (getMyCourseOrederList). Praise and
 * favorite toggle. State is guarded by the Accounts lock, see {@link Accounts.MemberFields}.
 */
public class School implements StubServer.Handler {

    public static final int PAGE_SIZE = 10;

    /** ReqClassList.ClassListType codes. */
    public static final int LIST_ALL = 0;
    public static final int LIST_MY_COURSE = 1;
    public static final int LIST_HOT = 2;
    public static final int LIST_AGE = 3;
    public static final int LIST_FAVORITE = 4;

    /** Serializes as ClassificationData; a leaf's childdata is empty. */
    public static class ClassType {
        public int id;
        public String name;
        public List<ClassType> childdata;
    }

    /** Serializes as ClassFilterAge. */
    public static class Age {
        public int id;
        public String name;
    }

    /** A class of the catalogue; serializes through classJson as ClassData. */
    public static class ClassInfo {
        public long id;
        public String title;
        /** Id of a second-level class type. */
        public int typeid;
        public int ageid;
        /** 0 = free. */
        public double price;
        public String teacher;
        public String school;
        public String intro;
        public String pic;
        public String video;
        /** Joins and praises by people outside the stand-in; the users' own are added. */
        public int joinnum;
        public int praisecount;
        public long dateline;
    }

    /** Serializes as ClassEvaluateData. */
    public static class Evaluation {
        public long id;
        public long classid;
        public long uid;
        public String realname;
        public String avartar;
        public String content;
        public int score;
        public long dateline;
    }

    private static class Data {
        List<ClassType> class_types;
        List<Age> class_ages;
        List<ClassInfo> classes;
        List<String> class_hot_words;
        List<Evaluation> class_evaluations;
    }

    private static final String[] MODS = {
            "classtype", "agelist", "classlist", "hotsearch", "classdetail", "join", "praise", "favorite", "evaluate"
    };

    private final Accounts accounts;
    private final Shop shop;
    private final List<ClassType> types;
    /** Second-level type id to its first-level type. */
    private final Map<Integer, ClassType> parents = new HashMap<Integer, ClassType>();
    private final Map<Integer, ClassType> leaves = new HashMap<Integer, ClassType>();
    private final List<Age> ages;
    private final Map<Long, ClassInfo> classes = new LinkedHashMap<Long, ClassInfo>();
    private final List<String> hotWords;

    /** classid to the uids that praised it. */
    private final Map<Long, Set<Long>> praises = new HashMap<Long, Set<Long>>();
    /** uid to its favorite classids, in the order favorited. */
    private final Map<Long, LinkedHashSet<Long>> favorites = new HashMap<Long, LinkedHashSet<Long>>();
    /** classid to its evaluations, newest first. */
    private final Map<Long, List<Evaluation>> evaluations = new HashMap<Long, List<Evaluation>>();
    private long nextEvaluationId = 1;
    private long lastTime;

    public School(Accounts accounts, Shop shop) {
        this.accounts = accounts;
        this.shop = shop;
        Data d = Catalogue.readData(Data.class);
        if (d == null || d.class_types == null || d.class_ages == null || d.classes == null) {
            throw new IllegalStateException("catalogue.json: missing school section");
        }
        types = d.class_types;
        for (ClassType t : types) {
            if (t.childdata == null) {
                t.childdata = new ArrayList<ClassType>();
            }
            for (ClassType c : t.childdata) {
                c.childdata = new ArrayList<ClassType>();
                if (leaves.put(c.id, c) != null) {
                    throw new IllegalStateException("catalogue.json: duplicate class type " + c.id);
                }
                parents.put(c.id, t);
            }
        }
        ages = d.class_ages;
        for (ClassInfo c : d.classes) {
            if (!leaves.containsKey(c.typeid)) {
                throw new IllegalStateException("catalogue.json: class " + c.id + " has unknown typeid");
            }
            if (age(c.ageid) == null) {
                throw new IllegalStateException("catalogue.json: class " + c.id + " has unknown ageid");
            }
            if (classes.put(c.id, c) != null) {
                throw new IllegalStateException("catalogue.json: duplicate class " + c.id);
            }
        }
        hotWords = d.class_hot_words == null ? new ArrayList<String>() : d.class_hot_words;
        if (d.class_evaluations != null) {
            List<Evaluation> seeds = new ArrayList<Evaluation>(d.class_evaluations);
            Collections.sort(seeds, new Comparator<Evaluation>() {
                @Override
                public int compare(Evaluation a, Evaluation b) {
                    return Long.compare(a.dateline, b.dateline);
                }
            });
            for (Evaluation e : seeds) {
                if (!classes.containsKey(e.classid)) {
                    throw new IllegalStateException("catalogue.json: evaluation of unknown class " + e.classid);
                }
                e.id = nextEvaluationId++;
                if (e.avartar == null) {
                    e.avartar = "";
                }
                evaluationsOf(e.classid).add(0, e);
            }
        }
    }

    void install(StubServer server) {
        for (String mod : MODS) {
            server.route("classroom.php", mod, this);
        }
    }

    @Override
    public Object handle(StubServer.Request req) {
        synchronized (accounts) {
            String mod = req.mod();
            Accounts.User u = accounts.currentUser(req);
            long uid = u == null ? 0 : u.uid;
            if ("classtype".equals(mod)) {
                return Catalogue.listAnswer(types);
            } else if ("agelist".equals(mod)) {
                return Catalogue.listAnswer(ages);
            } else if ("hotsearch".equals(mod)) {
                return Catalogue.listAnswer(hotWords);
            } else if ("classlist".equals(mod)) {
                return classList(req, uid);
            } else if ("classdetail".equals(mod)) {
                JsonObject o = new JsonObject();
                o.add("data", classJson(needClass(req), uid));
                return o;
            } else if ("evaluate".equals(mod)) {
                if (req.nonEmpty("content") != null) {
                    return evaluate(req, accounts.requireUser(req));
                }
                return evaluationList(req);
            }
            u = accounts.requireUser(req);
            if ("join".equals(mod)) {
                return join(req, u);
            } else if ("praise".equals(mod)) {
                return praise(req, u);
            } else if ("favorite".equals(mod)) {
                return favorite(req, u);
            }
            throw new StubServer.ApiError(404, 404, "接口不存在: classroom.php?mod=" + mod);
        }
    }

    // region 对测试公开

    public ClassInfo classInfo(long classid) {
        synchronized (accounts) {
            return classes.get(classid);
        }
    }

    public List<ClassType> classTypes() {
        synchronized (accounts) {
            return new ArrayList<ClassType>(types);
        }
    }

    public List<Age> ages() {
        synchronized (accounts) {
            return new ArrayList<Age>(ages);
        }
    }

    public List<String> hotWords() {
        synchronized (accounts) {
            return new ArrayList<String>(hotWords);
        }
    }

    /** Ids of every class, in list order. */
    public List<Long> classIds() {
        return classIds(LIST_ALL, 0, 0, 0, null);
    }

    /**
     * Ids of what classlist holds for the user (0 = no user) over all pages, in list order;
     * typeid (a first- or second-level type), ageid and keyword are 0 or null for any.
     */
    public List<Long> classIds(int listType, long uid, int typeid, int ageid, String keyword) {
        synchronized (accounts) {
            List<Long> ids = new ArrayList<Long>();
            for (ClassInfo c : list(listType, uid, typeid, ageid, keyword)) {
                ids.add(c.id);
            }
            return ids;
        }
    }

    public List<Long> myClassIds(long uid) {
        return classIds(LIST_MY_COURSE, uid, 0, 0, null);
    }

    public List<Long> favoriteClassIds(long uid) {
        return classIds(LIST_FAVORITE, uid, 0, 0, null);
    }

    /** Ids of the free classes (or of the paid ones), in list order. */
    public List<Long> classIdsByPrice(boolean free) {
        synchronized (accounts) {
            List<Long> ids = new ArrayList<Long>();
            for (ClassInfo c : classes.values()) {
                if ((c.price <= 0) == free) {
                    ids.add(c.id);
                }
            }
            return ids;
        }
    }

    public boolean isPraised(long classid, long uid) {
        synchronized (accounts) {
            Set<Long> s = praises.get(classid);
            return s != null && s.contains(uid);
        }
    }

    /** The praise count the class shows. */
    public int praiseCount(long classid) {
        synchronized (accounts) {
            return praiseCount(needClass(classid));
        }
    }

    public boolean isFavorite(long classid, long uid) {
        synchronized (accounts) {
            Set<Long> s = favorites.get(uid);
            return s != null && s.contains(classid);
        }
    }

    /** Joined: the user's class order of the class is done (free, or paid). */
    public boolean isJoined(long classid, long uid) {
        synchronized (accounts) {
            Shop.ClassOrder o = classOrder(classid, uid);
            return o != null && Shop.DONE.equals(o.status);
        }
    }

    /** The join count the class shows. */
    public int joinCount(long classid) {
        synchronized (accounts) {
            return joinCount(needClass(classid));
        }
    }

    /** The user's newest class order of the class, or null. */
    public Shop.ClassOrder classOrder(long classid, long uid) {
        synchronized (accounts) {
            for (Shop.ClassOrder o : shop.classOrders(uid)) {
                if (o.classid == classid) {
                    return o;
                }
            }
            return null;
        }
    }

    /** Joins as classroom.php join does: a free class is joined, a paid one gets an order to pay. */
    public Shop.ClassOrder joinClass(long uid, long classid) {
        synchronized (accounts) {
            ClassInfo c = needClass(classid);
            return shop.classOrderFor(uid, c.id, c.title, c.price);
        }
    }

    /** Joins and pays at once, as join followed by a paid classroom.php updateorder. */
    public Shop.ClassOrder joinAndPay(long uid, long classid) {
        synchronized (accounts) {
            Shop.ClassOrder o = joinClass(uid, classid);
            if (Shop.TO_PAY.equals(o.status)) {
                o.status = Shop.DONE;
                o.paytime = now();
            }
            return o;
        }
    }

    /** Favorites the class for the user, as favorite does when it is not a favorite yet. */
    public void addFavorite(long uid, long classid) {
        synchronized (accounts) {
            needClass(classid);
            favoritesOf(uid).add(classid);
        }
    }

    /** The class's evaluations, newest first. */
    public List<Evaluation> evaluations(long classid) {
        synchronized (accounts) {
            return new ArrayList<Evaluation>(evaluationsOf(classid));
        }
    }

    /** Adds an evaluation by the user (uid 0: an outside author), as evaluate does. */
    public Evaluation addEvaluation(long classid, long uid, String content, int score) {
        synchronized (accounts) {
            needClass(classid);
            return newEvaluation(classid, uid == 0 ? null : accounts.user(uid), content, score);
        }
    }

    // endregion

    /** {type, typeid?, ageid?, keyword?, page, getcount} → {count, list: [ClassData]}. */
    private JsonObject classList(StubServer.Request req, long uid) {
        int type = req.intValue("type", LIST_ALL);
        if ((type == LIST_MY_COURSE || type == LIST_FAVORITE) && uid == 0) {
            throw new StubServer.ApiError(501, "请先登录");
        }
        List<ClassInfo> list = list(type, uid, req.intValue("typeid", 0), req.intValue("ageid", 0), req.str("keyword"));
        JsonArray items = new JsonArray();
        for (ClassInfo c : page(list, req)) {
            items.add(classJson(c, uid));
        }
        return pageAnswer(list.size(), items);
    }

    private List<ClassInfo> list(int type, long uid, int typeid, int ageid, String keyword) {
        List<ClassInfo> list = new ArrayList<ClassInfo>();
        if (type == LIST_MY_COURSE) {
            List<Shop.ClassOrder> done = new ArrayList<Shop.ClassOrder>();
            for (Shop.ClassOrder o : shop.classOrders(uid)) {
                if (Shop.DONE.equals(o.status) && classes.containsKey(o.classid)) {
                    done.add(o);
                }
            }
            Collections.sort(done, new Comparator<Shop.ClassOrder>() {
                @Override
                public int compare(Shop.ClassOrder a, Shop.ClassOrder b) {
                    return Long.compare(b.paytime, a.paytime);
                }
            });
            for (Shop.ClassOrder o : done) {
                ClassInfo c = classes.get(o.classid);
                if (!list.contains(c)) {
                    list.add(c);
                }
            }
        } else if (type == LIST_FAVORITE) {
            Set<Long> fav = favorites.get(uid);
            if (fav != null) {
                for (Long id : fav) {
                    list.add(0, classes.get(id));
                }
            }
        } else {
            list.addAll(classes.values());
        }
        String word = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<ClassInfo> out = new ArrayList<ClassInfo>();
        for (ClassInfo c : list) {
            if (typeid > 0 && c.typeid != typeid && parents.get(c.typeid).id != typeid) {
                continue;
            }
            if (ageid > 0 && c.ageid != ageid) {
                continue;
            }
            if (!word.isEmpty() && !matches(c, word)) {
                continue;
            }
            out.add(c);
        }
        if (type == LIST_HOT) {
            Collections.sort(out, new Comparator<ClassInfo>() {
                @Override
                public int compare(ClassInfo a, ClassInfo b) {
                    return joinCount(b) - joinCount(a);
                }
            });
        }
        return out;
    }

    private boolean matches(ClassInfo c, String word) {
        String[] texts = {c.title, c.teacher, c.school, c.intro, leaves.get(c.typeid).name, parents.get(c.typeid).name};
        for (String t : texts) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** {classid} → {res, msg, id, orderid, price, status, classid, classname, isjoin}. */
    private JsonObject join(StubServer.Request req, Accounts.User u) {
        ClassInfo c = needClass(req);
        Shop.ClassOrder o = shop.classOrderFor(u.uid, c.id, c.title, c.price);
        boolean joined = Shop.DONE.equals(o.status);
        JsonObject answer = res1(joined ? "报名成功" : "已生成课程订单，请付款");
        answer.addProperty("id", o.id);
        answer.addProperty("orderid", o.orderid);
        answer.addProperty("price", o.price);
        answer.addProperty("status", o.status);
        answer.addProperty("classid", c.id);
        answer.addProperty("classname", c.title);
        answer.addProperty("isjoin", joined ? 1 : 0);
        return answer;
    }

    /** {classid} → {res, msg, ispraise, praisecount}; a second praise takes it back. */
    private JsonObject praise(StubServer.Request req, Accounts.User u) {
        ClassInfo c = needClass(req);
        Set<Long> s = praises.get(c.id);
        if (s == null) {
            s = new LinkedHashSet<Long>();
            praises.put(c.id, s);
        }
        boolean praised = !s.remove(u.uid);
        if (praised) {
            s.add(u.uid);
        }
        JsonObject answer = res1(praised ? "点赞成功" : "已取消点赞");
        answer.addProperty("ispraise", praised ? 1 : 0);
        answer.addProperty("praisecount", praiseCount(c));
        return answer;
    }

    /** {classid} → {res, msg, isfavorite}; a second favorite takes it back. */
    private JsonObject favorite(StubServer.Request req, Accounts.User u) {
        ClassInfo c = needClass(req);
        LinkedHashSet<Long> s = favoritesOf(u.uid);
        boolean favorite = !s.remove(c.id);
        if (favorite) {
            s.add(c.id);
        }
        JsonObject answer = res1(favorite ? "收藏成功" : "已取消收藏");
        answer.addProperty("isfavorite", favorite ? 1 : 0);
        return answer;
    }

    /** {classid, page, getcount} → {count, list: [ClassEvaluateData]}, newest first. */
    private JsonObject evaluationList(StubServer.Request req) {
        ClassInfo c = needClass(req);
        List<Evaluation> list = evaluationsOf(c.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("count", list.size());
        answer.add("list", StubServer.GSON.toJsonTree(page(list, req)));
        return answer;
    }

    /** {classid, content, score} → {res, msg, comment: ClassEvaluateData, evaluatecount}. */
    private JsonObject evaluate(StubServer.Request req, Accounts.User u) {
        ClassInfo c = needClass(req);
        String content = req.nonEmpty("content").trim();
        if (content.isEmpty()) {
            throw new StubServer.ApiError(105, "请输入评价内容");
        }
        int score = req.intValue("score", 0);
        if (score < 0 || score > 5) {
            throw new StubServer.ApiError(105, "评分应为1到5分");
        }
        Evaluation e = newEvaluation(c.id, u, content, score);
        JsonObject answer = res1("评价成功");
        answer.add("comment", StubServer.GSON.toJsonTree(e));
        answer.addProperty("evaluatecount", evaluationsOf(c.id).size());
        return answer;
    }

    private Evaluation newEvaluation(long classid, Accounts.User u, String content, int score) {
        Evaluation e = new Evaluation();
        e.id = nextEvaluationId++;
        e.classid = classid;
        if (u != null) {
            e.uid = u.uid;
            e.realname = u.realname != null && !u.realname.isEmpty() ? u.realname : u.username;
            e.avartar = u.avartar == null ? "" : u.avartar;
        } else {
            e.realname = "家长";
            e.avartar = "";
        }
        e.content = content;
        e.score = score == 0 ? 5 : score;
        e.dateline = nextTime();
        evaluationsOf(classid).add(0, e);
        return e;
    }

    /** The class as ClassData, with the user's praise, favorite, join and order state (uid 0: none). */
    private JsonObject classJson(ClassInfo c, long uid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("pic", nonNull(c.pic));
        o.addProperty("price", String.format(Locale.ROOT, "%.2f", c.price));
        o.addProperty("age", age(c.ageid).name);
        o.addProperty("joinnum", joinCount(c));
        o.addProperty("ageid", c.ageid);
        o.addProperty("typeid", c.typeid);
        o.addProperty("typename", leaves.get(c.typeid).name);
        o.addProperty("teacher", nonNull(c.teacher));
        o.addProperty("school", nonNull(c.school));
        o.addProperty("intro", nonNull(c.intro));
        o.addProperty("video", nonNull(c.video));
        o.addProperty("praisecount", praiseCount(c));
        o.addProperty("ispraise", uid != 0 && isPraised(c.id, uid) ? 1 : 0);
        o.addProperty("isfavorite", uid != 0 && isFavorite(c.id, uid) ? 1 : 0);
        Shop.ClassOrder order = uid == 0 ? null : classOrder(c.id, uid);
        o.addProperty("isjoin", order != null && Shop.DONE.equals(order.status) ? 1 : 0);
        List<Evaluation> evs = evaluationsOf(c.id);
        o.addProperty("evaluatecount", evs.size());
        int sum = 0;
        for (Evaluation e : evs) {
            sum += e.score;
        }
        o.addProperty("score", evs.isEmpty() ? 0 : Math.round(sum * 10.0 / evs.size()) / 10.0);
        o.addProperty("orderid", order == null ? "" : order.orderid);
        o.addProperty("orderstatus", order == null ? "" : order.status);
        o.addProperty("dateline", c.dateline);
        return o;
    }

    // region 工具

    private int praiseCount(ClassInfo c) {
        Set<Long> s = praises.get(c.id);
        return c.praisecount + (s == null ? 0 : s.size());
    }

    private int joinCount(ClassInfo c) {
        Set<Long> uids = new LinkedHashSet<Long>();
        for (Shop.ClassOrder o : shop.classOrdersOf(c.id)) {
            if (Shop.DONE.equals(o.status)) {
                uids.add(o.uid);
            }
        }
        return c.joinnum + uids.size();
    }

    private Age age(int id) {
        for (Age a : ages) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private List<Evaluation> evaluationsOf(long classid) {
        List<Evaluation> list = evaluations.get(classid);
        if (list == null) {
            list = new ArrayList<Evaluation>();
            evaluations.put(classid, list);
        }
        return list;
    }

    private LinkedHashSet<Long> favoritesOf(long uid) {
        LinkedHashSet<Long> s = favorites.get(uid);
        if (s == null) {
            s = new LinkedHashSet<Long>();
            favorites.put(uid, s);
        }
        return s;
    }

    private ClassInfo needClass(StubServer.Request req) {
        String s = req.str("classid");
        long id;
        try {
            id = s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        return needClass(id);
    }

    private ClassInfo needClass(long id) {
        ClassInfo c = classes.get(id);
        if (c == null) {
            throw new StubServer.ApiError(110, "课程不存在");
        }
        return c;
    }

    /** The page the request asks for: page from 1, getcount items (PAGE_SIZE when 0). */
    static <T> List<T> page(List<T> list, StubServer.Request req) {
        int page = Math.max(req.intValue("page", 1), 1);
        int size = req.intValue("getcount", 0);
        if (size <= 0) {
            size = PAGE_SIZE;
        }
        long from = (long) (page - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    static JsonObject pageAnswer(int count, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.add("list", items);
        return o;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Seconds, strictly increasing, so new evaluations keep their order. */
    private long nextTime() {
        lastTime = Math.max(now(), lastTime + 1);
        return lastTime;
    }

    private static JsonObject res1(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("msg", msg);
        return o;
    }

    // endregion
}
