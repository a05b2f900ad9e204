// Part of the backend stand-in: the mine tab's rest (avatar, baby data and school, school join requests, relations, help, suggestions, customer service, my topics) and the H5 pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Serves user.php uploadavartar, modbaobao, modbaobaoschool, getschoolexaminelist, schoolexamine,
 * modgx; my.php helplist, helpinfo (HTML), suggestion, customservice, mytopic; h5.php show_ebook and
 * show_topic (HTML); GET /avatar/KEY serves uploaded avatars. Help articles and customer service
 * come from catalogue.json ("help", "customer_service").
 * <p>
 * A baby's school changes at once (modbaobaoschool without message) or through a join request to
 * the school (with message), which a manager of that school accepts (1) or refuses (2). A manager
 * of their current app manages their baby's school; schoolid 0 in getschoolexaminelist means all the
 * user's schools. The pages call the app's bridge as window.organ.onAppFunc(JSON.stringify({action,
 * para: JSON string})). State is guarded by the Accounts lock, see {@link Accounts.MemberFields}.
 */
public class Mine implements StubServer.Handler {

    public static final String AVATAR_PATH = "/avatar/";
    /** Book packages of the e-book page: label, price. */
    private static final Object[][] PACKAGES = {{"qy", "轻盈版", 68}, {"zx", "尊享版", 128}};
    private static final String[] USER_MODS = {
            "uploadavartar", "modbaobao", "modbaobaoschool", "getschoolexaminelist", "schoolexamine", "modgx"
    };
    private static final String[] MY_MODS = {"helplist", "helpinfo", "suggestion", "customservice", "mytopic"};

    /** A parent's request that a school take the baby in; serializes as MyApprovalData (plus its own fields). */
    public static class Approval {
        public long id;
        /** 0 waiting, 1 accepted, 2 refused. */
        public int flag;
        public String avartar;
        public String baobaorealname;
        public long dateline;
        public String message;
        public String schoolname;
        public long schoolid;
        public long baobaouid;
        public long uid;
        public String resideprovince;
        public String residecity;
        public String residedist;
    }

    public static class Suggestion {
        public long uid;
        public String content;
        public long dateline;
    }

    private static class Article {
        long aid;
        String title;
        String content;
    }

    private static class HelpType {
        String typename;
        List<Article> articles;
    }

    private static class Data {
        List<HelpType> help;
        Map<String, String> customer_service;
    }

    private final Accounts accounts;
    private final Profiles profiles;
    private final Circles circles;
    private final Apps apps;
    private final Data data;
    private final Map<Long, Approval> approvals = new LinkedHashMap<Long, Approval>();
    private final List<Suggestion> suggestions = new ArrayList<Suggestion>();
    private final Map<String, Circles.Upload> avatars = new LinkedHashMap<String, Circles.Upload>();
    private long nextApprovalId = 1;

    public Mine(Accounts accounts, Profiles profiles, Circles circles, Apps apps) {
        this.accounts = accounts;
        this.profiles = profiles;
        this.circles = circles;
        this.apps = apps;
        data = Catalogue.readData(Data.class);
        if (data.help == null || data.customer_service == null) {
            throw new IllegalStateException("catalogue.json: missing help or customer_service");
        }
    }

    void install(StubServer server) {
        for (String mod : USER_MODS) {
            server.route("user.php", mod, this);
        }
        for (String mod : MY_MODS) {
            server.route("my.php", mod, this);
        }
        server.route("h5.php", "show_ebook", this);
        server.route("h5.php", "show_topic", this);
        server.rawRoute(AVATAR_PATH, new StubServer.RawHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Circles.Upload up;
                synchronized (accounts) {
                    up = avatars.get(ex.getRequestURI().getPath().substring(AVATAR_PATH.length()));
                }
                if (up == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", up.contentType);
                ex.sendResponseHeaders(200, up.data.length);
                OutputStream os = ex.getResponseBody();
                os.write(up.data);
                os.close();
            }
        });
    }

    @Override
    public Object handle(StubServer.Request req) {
        synchronized (accounts) {
            String mod = req.mod();
            if ("helplist".equals(mod)) {
                return helplist();
            } else if ("helpinfo".equals(mod)) {
                return helpinfo(req);
            } else if ("customservice".equals(mod)) {
                return data.customer_service;
            } else if ("show_ebook".equals(mod)) {
                return ebookPage(req);
            } else if ("show_topic".equals(mod)) {
                return topicPage(req);
            }
            Accounts.User u = accounts.requireUser(req);
            if ("uploadavartar".equals(mod)) {
                return uploadAvatar(req, u);
            } else if ("modbaobao".equals(mod)) {
                return modBaby(req, u);
            } else if ("modbaobaoschool".equals(mod)) {
                return modBabySchool(req, u);
            } else if ("getschoolexaminelist".equals(mod)) {
                return approvalList(req, u);
            } else if ("schoolexamine".equals(mod)) {
                return examine(req, u);
            } else if ("modgx".equals(mod)) {
                return modgx(req, u);
            } else if ("suggestion".equals(mod)) {
                return suggestion(req, u);
            } else if ("mytopic".equals(mod)) {
                return mytopic(u);
            }
            throw new StubServer.ApiError(404, 404, "接口不存在: " + req.script() + "?mod=" + mod);
        }
    }

    // region 对测试和其他区域公开

    public List<Approval> approvals() {
        synchronized (accounts) {
            return new ArrayList<Approval>(approvals.values());
        }
    }

    public List<Suggestion> suggestions() {
        synchronized (accounts) {
            return new ArrayList<Suggestion>(suggestions);
        }
    }

    /** The user's last uploaded avatar, or null. */
    public Circles.Upload avatar(long uid) {
        synchronized (accounts) {
            Circles.Upload last = null;
            for (Circles.Upload up : avatars.values()) {
                if (up.uid == uid) {
                    last = up;
                }
            }
            return last;
        }
    }

    // endregion

    /** Multipart uid and file part "avartar" → UploadFile; the user's avartar becomes its URL. */
    private Object uploadAvatar(StubServer.Request req, Accounts.User u) {
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        Map<String, Circles.Part> parts = at < 0 ? new HashMap<String, Circles.Part>()
                : Circles.parseMultipart(req.bytes(), type.substring(at + 9).split(";")[0].replace("\"", "").trim());
        Circles.Part uid = parts.get("uid");
        if (uid != null && !String.valueOf(u.uid).equals(new String(uid.data, StandardCharsets.UTF_8).trim())) {
            throw new StubServer.ApiError(107, "无权限");
        }
        Circles.Part file = parts.get("avartar");
        if (file == null || file.data.length == 0) {
            throw new StubServer.ApiError(105, "请选择头像图片");
        }
        Circles.Upload up = new Circles.Upload();
        up.key = u.uid + "-" + StubServer.randomHex(4);
        up.fileName = file.fileName;
        up.contentType = file.contentType == null ? "image/jpeg" : file.contentType;
        up.data = file.data;
        up.uid = u.uid;
        avatars.put(up.key, up);
        u.avartar = host(req) + AVATAR_PATH + up.key;
        JsonObject o = new JsonObject();
        o.addProperty("url_big", u.avartar);
        o.addProperty("url_middle", u.avartar);
        o.addProperty("url_small", u.avartar);
        return o;
    }

    /** {baobaouid, name?, birthdate? (seconds or milliseconds), classname?}: the parent edits the baby. */
    private Object modBaby(StubServer.Request req, Accounts.User u) {
        Profiles.Baby b = ownBaby(req, u);
        if (req.nonEmpty("name") != null) {
            b.name = req.nonEmpty("name");
        }
        if (req.nonEmpty("classname") != null) {
            b.classname = req.nonEmpty("classname");
        }
        long birth = num(req, "birthdate");
        if (birth > 0) {
            b.birthday = format("yyyy-MM-dd", birth > 100000000000L ? birth : birth * 1000);
        }
        return objectCode("126", "修改成功");
    }

    /** {baobaouid, schoolid, schoolname, region, message}: without message the school is set at once. */
    private Object modBabySchool(StubServer.Request req, Accounts.User u) {
        Profiles.Baby b = ownBaby(req, u);
        long schoolid = num(req, "schoolid");
        String schoolname = profiles.schoolName(schoolid);
        if (schoolname.isEmpty()) {
            throw new StubServer.ApiError(105, "学校不存在");
        }
        String message = req.nonEmpty("message");
        if (message == null) {
            b.schoolid = schoolid;
            b.resideprovince = req.str("resideprovince");
            b.residecity = req.str("residecity");
            b.residedist = req.str("residedist");
            return objectCode("127", "修改成功");
        }
        Approval a = new Approval();
        a.id = nextApprovalId++;
        a.avartar = u.avartar == null ? "" : u.avartar;
        a.baobaorealname = b.name;
        a.dateline = System.currentTimeMillis() / 1000;
        a.message = message;
        a.schoolname = schoolname;
        a.schoolid = schoolid;
        a.baobaouid = b.baobaouid;
        a.uid = u.uid;
        a.resideprovince = req.str("resideprovince");
        a.residecity = req.str("residecity");
        a.residedist = req.str("residedist");
        approvals.put(a.id, a);
        return objectCode("127", "申请已提交，等待学校审核");
    }

    /** {schoolid (0 = all one manages), flag (1 not accepted, 2 accepted, else all), page, getcount} → {count, list}. */
    private Object approvalList(StubServer.Request req, Accounts.User u) {
        long schoolid = num(req, "schoolid");
        Set<Long> mine = managed(u.uid);
        if (schoolid > 0 ? !mine.contains(schoolid) : mine.isEmpty()) {
            throw new StubServer.ApiError(107, "无权限");
        }
        int flag = req.intValue("flag", 3);
        List<Approval> list = new ArrayList<Approval>();
        for (Approval a : approvals.values()) {
            if ((schoolid > 0 ? a.schoolid == schoolid : mine.contains(a.schoolid))
                    && (flag == 1 ? a.flag != 1 : flag != 2 || a.flag == 1)) {
                list.add(a);
            }
        }
        Collections.reverse(list);
        JsonObject o = new JsonObject();
        o.addProperty("count", list.size());
        o.add("list", StubServer.GSON.toJsonTree(School.page(list, req)));
        return o;
    }

    /** {id, flag}: 1 accepts (the baby's school becomes the request's), 2 refuses. */
    private Object examine(StubServer.Request req, Accounts.User u) {
        Approval a = approvals.get(num(req, "id"));
        if (a == null) {
            throw new StubServer.ApiError(105, "申请不存在");
        }
        if (!managed(u.uid).contains(a.schoolid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        int flag = req.intValue("flag", 0);
        if (flag != 1 && flag != 2) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        if (a.flag != 0) {
            throw new StubServer.ApiError(105, "该申请已处理");
        }
        a.flag = flag;
        Profiles.Baby b = profiles.babyById(a.baobaouid);
        if (flag == 1 && b != null) {
            b.schoolid = a.schoolid;
            b.resideprovince = a.resideprovince;
            b.residecity = a.residecity;
            b.residedist = a.residedist;
        }
        return objectCode("129", flag == 1 ? "已同意" : "已拒绝");
    }

    /** {uid, baobaouid, gxid (1-25, 100 custom), gxname}: oneself, or the baby circle's owner or a manager. */
    private Object modgx(StubServer.Request req, Accounts.User u) {
        Circles.Circle c = circles.babyCircle(num(req, "baobaouid"));
        if (c == null) {
            throw new StubServer.ApiError(105, "宝宝不存在");
        }
        long uid = num(req, "uid");
        Circles.Member me = circles.member(c.circle_id, u.uid);
        if (circles.member(c.circle_id, uid) == null) {
            throw new StubServer.ApiError(105, "该用户不是圈子成员");
        }
        if (uid != u.uid && (me == null || me.status != 1 || me.attention_type < Circles.ROLE_MANAGER)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        int gxid = req.intValue("gxid", 0);
        String gxname = req.nonEmpty("gxname");
        if (gxid < 1 || gxid > 25 && gxid != 100 || gxname == null) {
            throw new StubServer.ApiError(105, "请选择关系");
        }
        circles.setRelation(c.circle_id, uid, gxid, gxname);
        return objectCode("123", "修改成功");
    }

    private Object helplist() {
        JsonArray list = new JsonArray();
        for (HelpType t : data.help) {
            JsonArray articles = new JsonArray();
            for (Article a : t.articles) {
                JsonObject o = new JsonObject();
                o.addProperty("aid", a.aid);
                o.addProperty("title", a.title);
                o.addProperty("url", "my.php?mod=helpinfo&aid=" + a.aid);
                articles.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("typename", t.typename);
            o.addProperty("typenum", t.articles.size());
            o.add("typelist", articles);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private Object suggestion(StubServer.Request req, Accounts.User u) {
        String content = req.nonEmpty("content");
        if (content == null || content.trim().isEmpty()) {
            throw new StubServer.ApiError(105, "请填写反馈内容");
        }
        Suggestion s = new Suggestion();
        s.uid = u.uid;
        s.content = content.trim();
        s.dateline = System.currentTimeMillis() / 1000;
        suggestions.add(s);
        return objectCode("96", "感谢您的反馈");
    }

    /** RspMyTopic: the user's topics in circles it can read, newest first. */
    private Object mytopic(Accounts.User u) {
        List<Circles.Post> mine = new ArrayList<Circles.Post>();
        for (Circles.Circle c : circles.allCircles()) {
            Circles.Member m = circles.member(c.circle_id, u.uid);
            if (c.isPublic() || m != null && m.status == 1) {
                for (Circles.Post p : circles.posts(c.circle_id)) {
                    if (p.creuid == u.uid) {
                        mine.add(p);
                    }
                }
            }
        }
        Collections.sort(mine, new Comparator<Circles.Post>() {
            @Override
            public int compare(Circles.Post a, Circles.Post b) {
                return Long.compare(b.create_time, a.create_time);
            }
        });
        JsonArray list = new JsonArray();
        for (Circles.Post p : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("ctime", p.create_time);
            o.addProperty("title", p.title.isEmpty() ? cut(p.content, 30) : p.title);
            o.addProperty("browsecount", String.valueOf(p.browsecount));
            o.addProperty("ptime", format("yyyy-MM-dd HH:mm", p.create_time * 1000));
            o.addProperty("curl", "h5.php?mod=show_topic&tid=" + p.tid);
            o.addProperty("attachinfo", p.attachinfo.isEmpty() ? "" : p.attachinfo.get(0).url);
            o.addProperty("commentcount", String.valueOf(circles.comments(p.tid).size()));
            o.addProperty("tid", String.valueOf(p.tid));
            o.addProperty("cid", String.valueOf(p.circle_id));
            o.addProperty("cname", circles.circle(p.circle_id).circle_name);
            o.addProperty("isessence", "0");
            o.addProperty("isopen", "1");
            o.addProperty("likecount", String.valueOf(p.likes.size()));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    // region 页面

    private Object helpinfo(StubServer.Request req) {
        for (HelpType t : data.help) {
            for (Article a : t.articles) {
                if (String.valueOf(a.aid).equals(req.query("aid"))) {
                    return page(a.title, "<p>" + esc(a.content) + "</p>",
                            button("QQ咨询客服", 4, obj("qq", data.customer_service.get("serviceqq"))),
                            button("关闭", 5, obj()));
                }
            }
        }
        throw new StubServer.ApiError(105, "文章不存在");
    }

    /** circle_id → the circle's pictures, oldest first, with order, preview, share and close. */
    private Object ebookPage(StubServer.Request req) {
        Circles.Circle c = circles.circle(parse(req.query("circle_id")));
        if (c == null) {
            throw new StubServer.ApiError(105, "圈子不存在");
        }
        List<Circles.Post> posts = circles.posts(c.circle_id);
        Collections.reverse(posts);
        StringBuilder pics = new StringBuilder();
        int topics = 0;
        for (Circles.Post p : posts) {
            int before = pics.length();
            for (Circles.Media m : p.attachinfo) {
                if (m.itype != 1) {
                    pics.append("<img style=\"width:100%\" src=\"").append(esc(mediaUrl(m.url))).append("\">");
                }
            }
            topics += pics.length() > before ? 1 : 0;
        }
        String view = host(req) + "/h5.php?mod=show_ebook&cmdcode=134&circle_id=" + c.circle_id;
        String title = c.circle_name + " · 成长书";
        String text = "共" + topics + "篇图文";
        StringBuilder body = new StringBuilder("<p>" + esc(text) + "</p>").append(pics);
        for (Object[] k : PACKAGES) {
            body.append(button("订购" + k[1] + " ¥" + k[2], 1,
                    obj("packagelabel", k[0], "price", k[2], "circle_id", c.circle_id, "number", 1)));
        }
        body.append(button("预览电子书", 2, obj("circleId", c.circle_id, "circleName", c.circle_name,
                "circleType", c.circle_type, "baobaouid", c.circle_type == Circles.TYPE_BABY ? c.belong_id : 0,
                "topicscount", topics, "sharetitle", title, "sharecontent", text,
                "shareurl", view + "&sign=1", "viewurl", view)));
        body.append(button("分享", 3, obj("shareurl", view + "&sign=1", "sharetitle", title,
                "sharecontent", text, "shareid", c.circle_id, "sharetype", 1)));
        body.append(button("关闭", 5, obj()));
        return page(title, body.toString());
    }

    /** tid → the topic with its pictures and videos, with share, QQ chat and close. */
    private Object topicPage(StubServer.Request req) {
        Circles.Post p = circles.post(parse(req.query("tid")));
        if (p == null || p.deleted) {
            throw new StubServer.ApiError(105, "话题不存在");
        }
        Accounts.User author = accounts.user(p.creuid);
        StringBuilder body = new StringBuilder("<p>")
                .append(esc(author == null || author.realname == null ? "" : author.realname)).append(" ")
                .append(format("yyyy-MM-dd HH:mm", p.create_time * 1000)).append("</p><p>")
                .append(esc(p.content)).append("</p>");
        for (Circles.Media m : p.attachinfo) {
            body.append(m.itype == 1 ? "<video controls style=\"width:100%\" src=\"" : "<img style=\"width:100%\" src=\"")
                    .append(esc(mediaUrl(m.url))).append(m.itype == 1 ? "\"></video>" : "\">");
        }
        String title = p.title.isEmpty() ? "分享话题" : p.title;
        body.append(button("分享", 3, obj("shareurl", host(req) + "/h5.php?mod=show_topic&tid=" + p.tid,
                "sharetitle", title, "sharecontent", cut(p.content, 50), "shareid", p.tid, "sharetype", 0)));
        body.append(button("QQ咨询客服", 4, obj("qq", data.customer_service.get("serviceqq"))));
        body.append(button("关闭", 5, obj()));
        return page(title, body.toString());
    }

    static StubServer.Html page(String title, String... body) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title><script>function app(a,p){if(window.organ)"
                + "window.organ.onAppFunc(JSON.stringify({action:a,para:JSON.stringify(p)}));}</script>"
                + "</head><body><h3>" + esc(title) + "</h3>");
        for (String part : body) {
            sb.append(part);
        }
        return new StubServer.Html(sb.append("</body></html>").toString());
    }

    private static String button(String label, int action, JsonObject para) {
        return "<p><button onclick=\"app(" + action + "," + esc(para.toString()) + ")\">" + esc(label) + "</button></p>";
    }

    // endregion

    // region 工具

    /** The schools the user manages: their baby's, while they manage their current app. */
    private Set<Long> managed(long uid) {
        Set<Long> s = new HashSet<Long>();
        Profiles.Baby b = profiles.baby(uid);
        Apps.App app = apps.currentApp(uid);
        if (b != null && app != null && apps.isManager(app.appboxid, uid)) {
            s.add(b.schoolid);
        }
        return s;
    }

    private Profiles.Baby ownBaby(StubServer.Request req, Accounts.User u) {
        long id = num(req, "baobaouid");
        Profiles.Baby b = profiles.babyById(id);
        if (b == null) {
            throw new StubServer.ApiError(105, "宝宝不存在");
        }
        if (profiles.parentOf(id) != u.uid) {
            throw new StubServer.ApiError(107, "无权限");
        }
        return b;
    }

    private static long num(StubServer.Request req, String name) {
        return parse(req.str(name));
    }

    static long parse(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(105, "参数错误");
        }
    }

    private static String host(StubServer.Request req) {
        String host = req.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    private static String mediaUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : Circles.DOWNLOAD_PATH + url;
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(millis));
    }

    private static String cut(String s, int n) {
        return s == null ? "" : s.length() > n ? s.substring(0, n) : s;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A JSON object of key, value pairs (numbers stay numbers). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) {
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], (String) kv[i + 1]);
            }
        }
        return o;
    }

    private static JsonObject objectCode(String cmdcode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("cmdcode", cmdcode);
        o.addProperty("msg", msg);
        return o;
    }

    // endregion
}
