// Part of the backend stand-in: circles, their members, posts (topics) and comments, and the Qiniu upload host.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Serves circle.php?mod=circle (ac = mycircle, circlelist, setmangerstatus, attention,
 * attentionbycode, modifycircle, memberlist), topic.php (topiclist, topicdetail, publish, edittopic,
 * deltopic, topicaction, browse, commentlist, comment, delcomment, hotsearch, share, mytopics,
 * mycollects, gettopicbrowserecords, getmembertopiccount) and discover.php?mod=sharecount; stands in
 * for the Qiniu upload host (POST /qiniu/, multipart token, key, file) and its download domain
 * (GET /qn/KEY). Puts qndns and qntoken into the login answer and attentionType (circle id to role)
 * into the login member.
 * <p>
 * Circles: a baby circle (type 0) per baby, owned by its parent, made when first needed; the feed
 * circles of an app (type 4 班级圈, 5 品牌圈, 6 秀场, one per feed function of the app), whose members
 * are the app's members; public circles from catalogue.json (type 1 age, 2 theme, 3 school).
 * Following a baby circle waits for the owner's approval. Roles (attention_type): 2 owner, 1
 * manager, 0 member. State is guarded by the Accounts lock, see {@link Accounts.MemberFields}.
 */
public class Circles implements StubServer.Handler {

    public static final int TYPE_BABY = 0;
    public static final int TYPE_AGE = 1;
    public static final int TYPE_THEME = 2;
    public static final int TYPE_SCHOOL = 3;
    public static final int TYPE_CLASS = 4;
    public static final int TYPE_BRAND = 5;
    public static final int TYPE_SHOW = 6;

    public static final int ROLE_OWNER = 2;
    public static final int ROLE_MANAGER = 1;
    public static final int ROLE_MEMBER = 0;

    public static final int PAGE_SIZE = 20;
    /** Comments carried in each topic of a list. */
    public static final int LIST_COMMENTS = 5;

    public static final String UPLOAD_PATH = "/qiniu";
    public static final String DOWNLOAD_PATH = "/qn/";

    /** App feed function id (AppManager.Function) to the circle type of its app circle. */
    private static final int[][] APP_FUNCTIONS = {{3, TYPE_CLASS}, {5, TYPE_BRAND}, {6, TYPE_SHOW}};
    private static final int FUNCTION_FEED_BABY = 4;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public static class Circle {
        public long circle_id;
        public String circle_name;
        public int circle_type;
        public String description;
        public String circle_photo = "";
        public String circle_bg = "";
        public String age_group = "";
        /** baobaouid (baby), appboxid (app circles), schoolid (school circles), else 0. */
        public long belong_id;
        public long appboxid;
        public int func_id;
        public long create_uid;
        public String invitecode;
        public long create_time;
        public long modify_time;
        /** uid to member, in join order; empty for app circles, whose members are the app's. */
        public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();

        public boolean isPublic() {
            return circle_type == TYPE_AGE || circle_type == TYPE_THEME || circle_type == TYPE_SCHOOL;
        }

        public boolean isApp() {
            return appboxid > 0;
        }
    }

    public static class Member {
        public long member_id;
        public long uid;
        public int attention_type;
        /** 1 approved, 0 waiting for the owner. */
        public int status;
        public int user_role;
        public int gxid;
        public String gxname;
        public long join_time;
    }

    public static class Media {
        public String url;
        public int itype;
        public int width;
        public int height;
    }

    public static class Post {
        public long tid;
        public String guid;
        public long circle_id;
        public long creuid;
        public String title;
        public String content;
        public final List<Media> attachinfo = new ArrayList<Media>();
        public long create_time;
        public long modify_time;
        public long appLocalid;
        public long share_tid;
        public boolean deleted;
        public final Set<Long> likes = new LinkedHashSet<Long>();
        /** uid to collect time. */
        public final Map<Long, Long> collects = new LinkedHashMap<Long, Long>();
        public int browsecount;
        /** uid to that user's views. */
        public final Map<Long, Browse> browses = new LinkedHashMap<Long, Browse>();
        public final List<Comment> comments = new ArrayList<Comment>();
        public int sharecount;
    }

    public static class Browse {
        public long uid;
        public int count;
        public long time;
    }

    public static class Comment {
        public long comment_id;
        public long tid;
        public long comment_uid;
        public long reply_uid;
        public String content;
        public String localid;
        public long create_time;
        public boolean deleted;
    }

    public static class Upload {
        public String key;
        public String hash;
        public String fileName;
        public String contentType;
        public byte[] data;
        public long uid;
    }

    private static class Seed {
        int circle_type;
        String circle_name;
        String description;
        String age_group;
        long schoolid;
    }

    private static class SeedData {
        List<Seed> circles;
        List<String> circle_hot_words;
    }

    private static final String[] CIRCLE_ACS = {
            "mycircle", "circlelist", "setmangerstatus", "attention", "attentionbycode", "modifycircle", "memberlist"
    };
    private static final String[] TOPIC_MODS = {
            "topiclist", "topicdetail", "publish", "edittopic", "deltopic", "topicaction", "browse",
            "commentlist", "comment", "delcomment", "hotsearch", "share", "mytopics", "mycollects",
            "gettopicbrowserecords", "getmembertopiccount"
    };

    private final Accounts accounts;
    private final Profiles profiles;
    private final Apps apps;
    private final List<String> hotWords = new ArrayList<String>();

    private final Map<Long, Circle> circles = new LinkedHashMap<Long, Circle>();
    private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    /** Upload token to the uid it was given to at login. */
    private final Map<String, Long> uploadTokens = new HashMap<String, Long>();
    /** "sharetype:shareid" to the number of shares. */
    private final Map<String, Integer> shares = new HashMap<String, Integer>();
    private long nextCircleId = 3001;
    private long nextMemberId = 1;
    private long nextTid = 70001;
    private long nextCommentId = 1;
    private long lastTick;

    public Circles(Accounts accounts, Profiles profiles, Apps apps) {
        this.accounts = accounts;
        this.profiles = profiles;
        this.apps = apps;
        SeedData seed = loadSeed();
        if (seed.circles != null) {
            for (Seed s : seed.circles) {
                Circle c = newCircle(s.circle_type, s.circle_name, s.description);
                c.age_group = s.age_group == null ? "" : s.age_group;
                c.belong_id = s.schoolid;
            }
        }
        if (seed.circle_hot_words != null) {
            hotWords.addAll(seed.circle_hot_words);
        }
    }

    void install(StubServer server) {
        server.route("circle.php", "circle", this);
        for (String mod : TOPIC_MODS) {
            server.route("topic.php", mod, this);
        }
        server.route("discover.php", "sharecount", this);
        server.route("user.php", "sameschoolbaobao", this);
        server.route("user.php", "getbaobaobymobile", this);
        server.rawRoute(UPLOAD_PATH, new StubServer.RawHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveUpload(ex);
            }
        });
        server.rawRoute(DOWNLOAD_PATH, new StubServer.RawHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveDownload(ex);
            }
        });
        accounts.addMemberFields(new Accounts.MemberFields() {
            @Override
            public void addTo(Accounts.User u, JsonObject member) {
                member.add("attentionType", attentionTypes(u.uid));
            }
        });
        accounts.addAnswerFields(new Accounts.AnswerFields() {
            @Override
            public void addTo(Accounts.User u, StubServer.Request req, JsonObject answer) {
                String host = req.header("Host");
                answer.addProperty("qndns", "http://" + (host == null ? "127.0.0.1" : host) + DOWNLOAD_PATH);
                answer.addProperty("qntoken", newUploadToken(u.uid));
            }
        });
    }

    @Override
    public Object handle(StubServer.Request req) {
        synchronized (accounts) {
            ensureBabyCircles();
            if ("discover.php".equals(req.script())) {
                return sharecount(req);
            }
            Accounts.User u = accounts.requireUser(req);
            if ("user.php".equals(req.script())) {
                return schoolBabies(req, u);
            }
            if ("circle.php".equals(req.script())) {
                String ac = req.query("ac");
                if ("mycircle".equals(ac)) {
                    return mycircle(req, u);
                } else if ("circlelist".equals(ac)) {
                    return circlelist(req, u);
                } else if ("setmangerstatus".equals(ac)) {
                    return setmangerstatus(req, u);
                } else if ("attention".equals(ac)) {
                    return attention(req, u);
                } else if ("attentionbycode".equals(ac)) {
                    return attentionbycode(req, u);
                } else if ("modifycircle".equals(ac)) {
                    return modifycircle(req, u);
                } else if ("memberlist".equals(ac)) {
                    return memberlist(req, u);
                }
                throw new StubServer.ApiError(404, 404, "接口不存在: circle.php?mod=circle&ac=" + ac);
            }
            String mod = req.mod();
            if ("topiclist".equals(mod)) {
                return topiclist(req, u);
            } else if ("topicdetail".equals(mod)) {
                return topicdetail(req, u);
            } else if ("publish".equals(mod)) {
                return publish(req, u);
            } else if ("edittopic".equals(mod)) {
                return edittopic(req, u);
            } else if ("deltopic".equals(mod)) {
                return deltopic(req, u);
            } else if ("topicaction".equals(mod)) {
                return topicaction(req, u);
            } else if ("browse".equals(mod)) {
                Post p = readablePost(req, u);
                browse(p, u.uid);
                return objectCode("76", "ok");
            } else if ("commentlist".equals(mod)) {
                return commentlist(req, u);
            } else if ("comment".equals(mod)) {
                return comment(req, u);
            } else if ("delcomment".equals(mod)) {
                return delcomment(req, u);
            } else if ("hotsearch".equals(mod)) {
                return hotsearch(u);
            } else if ("share".equals(mod)) {
                return share(req, u);
            } else if ("mytopics".equals(mod)) {
                return mytopics(req, u);
            } else if ("mycollects".equals(mod)) {
                return mycollects(req, u);
            } else if ("gettopicbrowserecords".equals(mod)) {
                return browserecords(req, u);
            } else if ("getmembertopiccount".equals(mod)) {
                return membertopiccount(req, u);
            }
            throw new StubServer.ApiError(404, 404, "接口不存在: " + req.script() + "?mod=" + mod);
        }
    }

    // region 对测试和其他区域公开

    public Circle circle(long circleId) {
        synchronized (accounts) {
            return circles.get(circleId);
        }
    }

    public List<Circle> allCircles() {
        synchronized (accounts) {
            ensureBabyCircles();
            return new ArrayList<Circle>(circles.values());
        }
    }

    /** The public circle of the type with the name, or null. */
    public Circle publicCircle(int type, String name) {
        synchronized (accounts) {
            for (Circle c : circles.values()) {
                if (c.isPublic() && c.circle_type == type && c.circle_name.equals(name)) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * RspSchoolBaby: the other babies of a baby's school (sameschoolbaobao), or the baby of a
     * parent's mobile (getbaobaobymobile), each with its circle as the viewer sees it.
     */
    private Object schoolBabies(StubServer.Request req, Accounts.User viewer) {
        List<Profiles.Baby> found = new ArrayList<Profiles.Baby>();
        if ("sameschoolbaobao".equals(req.mod())) {
            Profiles.Baby mine = profiles.babyById(Long.parseLong(req.str("baobaouid")));
            for (Profiles.Baby b : profiles.allBabies()) {
                if (mine != null && b.schoolid == mine.schoolid) {
                    found.add(b);
                }
            }
        } else {
            Accounts.User parent = accounts.findByUsername(req.nonEmpty("mobile"));
            Profiles.Baby b = parent == null ? null : profiles.baby(parent.uid);
            if (b != null) {
                found.add(b);
            }
        }
        JsonArray list = new JsonArray();
        for (Profiles.Baby b : found) {
            Accounts.User parent = accounts.user(profiles.parentOf(b.baobaouid));
            Circle c = babyCircle(b.baobaouid);
            Member m = c == null ? null : member(c, viewer.uid);
            JsonObject o = new JsonObject();
            o.addProperty("baobaouid", b.baobaouid);
            o.addProperty("name", b.name);
            o.addProperty("realname", parent.realname);
            o.addProperty("avartar", parent.avartar);
            o.addProperty("isattention", m != null && m.status == 1 ? 1 : 0);
            JsonObject school = new JsonObject();
            school.addProperty("schoolid", b.schoolid);
            school.addProperty("name", profiles.schoolName(b.schoolid));
            o.add("schooldata", school);
            if (c != null) {
                o.add("circledata", circleJson(c, viewer.uid));
            }
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** The baby's circle (made if the baby has none yet), or null for an unknown baby. */
    public Circle babyCircle(long baobaouid) {
        synchronized (accounts) {
            ensureBabyCircles();
            for (Circle c : circles.values()) {
                if (c.circle_type == TYPE_BABY && c.belong_id == baobaouid) {
                    return c;
                }
            }
            return null;
        }
    }

    /** The feed circles of the app, one per feed function it has (made when first needed). */
    public List<Circle> appCircles(long appboxid) {
        synchronized (accounts) {
            List<Circle> list = new ArrayList<Circle>();
            Apps.App a = apps.app(appboxid);
            if (a == null) {
                return list;
            }
            for (int[] f : APP_FUNCTIONS) {
                if (a.modules.contains(f[0])) {
                    list.add(appCircle(a, f[0], f[1]));
                }
            }
            return list;
        }
    }

    /** The user's membership (approved or waiting), or null. */
    public Member member(long circleId, long uid) {
        synchronized (accounts) {
            Circle c = circles.get(circleId);
            return c == null ? null : member(c, uid);
        }
    }

    /** Approves a waiting member, as the owner's approval does. */
    public void approve(long circleId, long uid) {
        synchronized (accounts) {
            Member m = member(circleId, uid);
            if (m != null) {
                m.status = 1;
            }
        }
    }

    /** Sets a member's relation to the baby (gxid 1-25 from the app's list, 100 custom). */
    public void setRelation(long circleId, long uid, int gxid, String gxname) {
        synchronized (accounts) {
            Member m = member(circleId, uid);
            if (m != null) {
                m.gxid = gxid;
                m.gxname = gxname;
            }
        }
    }

    /** The circle as the viewer sees it (CircleListData), e.g. for SchoolBabyData.circledata. */
    public JsonObject circleData(long circleId, long viewerUid) {
        synchronized (accounts) {
            Circle c = circles.get(circleId);
            return c == null ? null : circleJson(c, viewerUid);
        }
    }

    public Post post(long tid) {
        synchronized (accounts) {
            return posts.get(tid);
        }
    }

    /** The circle's posts that are not deleted, newest first. */
    public List<Post> posts(long circleId) {
        synchronized (accounts) {
            List<Post> list = new ArrayList<Post>();
            for (Post p : posts.values()) {
                if (!p.deleted && p.circle_id == circleId) {
                    list.add(p);
                }
            }
            sortByModifyTime(list);
            return list;
        }
    }

    /** The post's comments that are not deleted, oldest first. */
    public List<Comment> comments(long tid) {
        synchronized (accounts) {
            List<Comment> list = new ArrayList<Comment>();
            Post p = posts.get(tid);
            if (p != null) {
                for (Comment c : p.comments) {
                    if (!c.deleted) {
                        list.add(c);
                    }
                }
            }
            return list;
        }
    }

    /** A stored upload, or null. */
    public Upload upload(String key) {
        synchronized (accounts) {
            return uploads.get(key);
        }
    }

    public List<Upload> uploads() {
        synchronized (accounts) {
            return new ArrayList<Upload>(uploads.values());
        }
    }

    /** The upload token given to the user at the last login, or null. */
    public String uploadToken(long uid) {
        synchronized (accounts) {
            String last = null;
            for (Map.Entry<String, Long> e : uploadTokens.entrySet()) {
                if (e.getValue() == uid) {
                    last = e.getKey();
                }
            }
            return last;
        }
    }

    /** How often discover.php sharecount counted the item. */
    public int shareCount(int sharetype, long shareid) {
        synchronized (accounts) {
            Integer n = shares.get(sharetype + ":" + shareid);
            return n == null ? 0 : n;
        }
    }

    public List<String> hotWords() {
        synchronized (accounts) {
            return hotWordList();
        }
    }

    // endregion

    // region circle.php

    /** {appboxid, page, getcount}: the user's circles, as MineCircle rows. */
    private Object mycircle(StubServer.Request req, Accounts.User u) {
        long appboxid = req.intValue("appboxid", 0);
        Apps.App app = appboxid > 0 ? apps.app(appboxid) : null;
        if (appboxid > 0 && (app == null || !app.members.containsKey(u.uid))) {
            throw new StubServer.ApiError(107, "无权限");
        }
        List<Circle> list = new ArrayList<Circle>();
        if (app == null || app.modules.contains(FUNCTION_FEED_BABY)) {
            List<Circle> followed = new ArrayList<Circle>();
            for (Circle c : circles.values()) {
                if (c.circle_type != TYPE_BABY || !approved(c, u.uid)) {
                    continue;
                }
                if (c.create_uid == u.uid) {
                    list.add(c);
                } else {
                    followed.add(c);
                }
            }
            list.addAll(followed);
        }
        if (app != null) {
            list.addAll(appCircles(app.appboxid));
        }
        for (Circle c : circles.values()) {
            if (c.isPublic() && approved(c, u.uid)) {
                list.add(c);
            }
        }
        int count = list.size();
        int getcount = req.intValue("getcount", -1);
        if (getcount > 0) {
            list = page(list, Math.max(req.intValue("page", 1), 1), getcount);
        }
        JsonArray rows = new JsonArray();
        for (Circle c : list) {
            rows.add(mineCircleJson(c, member(c, u.uid), u.uid, false));
        }
        return listAnswer(count, rows);
    }

    /** {circle_type, query_pager}: the public circles of the type. */
    private Object circlelist(StubServer.Request req, Accounts.User u) {
        int type = req.intValue("circle_type", 0);
        List<Circle> list = new ArrayList<Circle>();
        for (Circle c : circles.values()) {
            if (c.isPublic() && c.circle_type == type) {
                list.add(c);
            }
        }
        JsonArray rows = new JsonArray();
        for (Circle c : page(list, pager(req), PAGE_SIZE)) {
            rows.add(circleJson(c, u.uid));
        }
        return listAnswer(list.size(), rows);
    }

    /** {uid, circle_id, attention_type}: the owner makes a member a manager (1) or not (0). */
    private Object setmangerstatus(StubServer.Request req, Accounts.User u) {
        Circle c = needCircle(req);
        if (c.isApp() || roleOf(c, u.uid) != ROLE_OWNER) {
            throw new StubServer.ApiError(107, "只有圈主可以设置管理员");
        }
        long uid = req.intValue("uid", 0);
        Member m = c.members.get(uid);
        if (m == null || m.status != 1) {
            throw new StubServer.ApiError(105, "该用户不是圈子成员");
        }
        if (m.attention_type == ROLE_OWNER) {
            throw new StubServer.ApiError(107, "不能修改圈主");
        }
        int type = req.intValue("attention_type", -1);
        if (type != ROLE_MANAGER && type != ROLE_MEMBER) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        m.attention_type = type;
        return objectCode("22", "设置成功");
    }

    /**
     * {circle_id, uid, user_role, status}: uid 0 (or one's own) follows (status 1) or unfollows;
     * the owner or a manager approves (1) or removes (0) another user.
     */
    private Object attention(StubServer.Request req, Accounts.User u) {
        Circle c = needCircle(req);
        long uid = req.intValue("uid", 0);
        boolean follow = req.intValue("status", 1) == 1;
        if (uid == 0 || uid == u.uid) {
            return follow ? follow(c, u.uid, req.intValue("user_role", 0)) : unfollow(c, u.uid);
        }
        if (c.isApp()) {
            throw new StubServer.ApiError(107, "应用的圈子随应用加入和退出");
        }
        int myRole = roleOf(c, u.uid);
        if (myRole != ROLE_OWNER && myRole != ROLE_MANAGER) {
            throw new StubServer.ApiError(107, "无权限");
        }
        Member m = c.members.get(uid);
        if (m == null) {
            throw new StubServer.ApiError(105, "该用户不是圈子成员");
        }
        if (follow) {
            m.status = 1;
            return objectCode("23", "已通过");
        }
        if (m.attention_type == ROLE_OWNER || (myRole == ROLE_MANAGER && m.attention_type == ROLE_MANAGER)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        c.members.remove(uid);
        return objectCode("23", "已移除");
    }

    /** {invitecode}: follows the circle of the code, or the baby circle of the parent's mobile. */
    private Object attentionbycode(StubServer.Request req, Accounts.User u) {
        String code = req.nonEmpty("invitecode");
        if (code == null) {
            throw new StubServer.ApiError(105, "请输入邀请码");
        }
        code = code.trim();
        Circle target = null;
        for (Circle c : circles.values()) {
            if (c.invitecode != null && c.invitecode.equalsIgnoreCase(code)) {
                target = c;
                break;
            }
        }
        if (target == null) {
            Accounts.User parent = accounts.findByUsername(code);
            Profiles.Baby baby = parent == null ? null : profiles.baby(parent.uid);
            if (baby != null) {
                target = babyCircle(baby.baobaouid);
            }
        }
        if (target == null) {
            throw new StubServer.ApiError(106, "邀请码不存在");
        }
        return follow(target, u.uid, 0);
    }

    /** {circle_id, circle_name?, description?, circle_photo?, circle_bg?}: owner or manager. */
    private Object modifycircle(StubServer.Request req, Accounts.User u) {
        Circle c = needCircle(req);
        int role = roleOf(c, u.uid);
        if (c.isPublic() || (role != ROLE_OWNER && role != ROLE_MANAGER)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        String name = req.str("circle_name");
        if (name != null && name.trim().isEmpty()) {
            throw new StubServer.ApiError(105, "请输入圈子名称");
        }
        if (name != null) {
            c.circle_name = name.trim();
        }
        String description = req.str("description");
        if (description != null) {
            c.description = description;
        }
        String photo = req.nonEmpty("circle_photo");
        if (photo != null) {
            c.circle_photo = photo;
        }
        String bg = req.nonEmpty("circle_bg");
        if (bg != null) {
            c.circle_bg = bg;
        }
        c.modify_time = now();
        return objectCode("25", "修改成功");
    }

    /** {circle_id, query_pager}: members (owner, managers, members; the waiting ones for managers). */
    private Object memberlist(StubServer.Request req, Accounts.User u) {
        Circle c = needCircle(req);
        if (!approved(c, u.uid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        int myRole = roleOf(c, u.uid);
        List<Member> list = new ArrayList<Member>();
        for (Member m : members(c)) {
            if (m.status == 1 || myRole == ROLE_OWNER || myRole == ROLE_MANAGER) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<Member>() {
            @Override
            public int compare(Member a, Member b) {
                if (a.attention_type != b.attention_type) {
                    return b.attention_type - a.attention_type;
                }
                return Long.compare(a.join_time, b.join_time);
            }
        });
        JsonArray rows = new JsonArray();
        for (Member m : page(list, pager(req), PAGE_SIZE)) {
            rows.add(mineCircleJson(c, m, u.uid, true));
        }
        return listAnswer(list.size(), rows);
    }

    // endregion

    // region topic.php

    /** {circle_id?, title?, query_pager?}: a circle's topics, or a search in the circles one can read. */
    private Object topiclist(StubServer.Request req, Accounts.User u) {
        long circleId = req.intValue("circle_id", 0);
        String title = req.nonEmpty("title");
        if (circleId > 0) {
            Circle c = needCircle(req);
            if (!canRead(c, u.uid)) {
                throw new StubServer.ApiError(107, "无权限");
            }
        }
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.deleted || (circleId > 0 && p.circle_id != circleId)) {
                continue;
            }
            Circle c = circles.get(p.circle_id);
            if (c == null || !canRead(c, u.uid)) {
                continue;
            }
            if (title != null && (p.title == null || !p.title.contains(title.trim()))) {
                continue;
            }
            list.add(p);
        }
        sortByModifyTime(list);
        return feedsPage(list, pager(req), u.uid);
    }

    /** {tid, guid}: the topic; a deleted one answers {tid, guid: ""}. Counts a view. */
    private Object topicdetail(StubServer.Request req, Accounts.User u) {
        long tid = req.intValue("tid", 0);
        Post p = posts.get(tid);
        if (p == null || p.deleted) {
            JsonObject o = new JsonObject();
            o.addProperty("tid", tid);
            o.addProperty("guid", "");
            return o;
        }
        if (!canRead(circles.get(p.circle_id), u.uid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        browse(p, u.uid);
        return feedsJson(p, u.uid);
    }

    /** {circle_id, title, content, attachinfo, appLocalid}: a member posts; answers the topic. */
    private Object publish(StubServer.Request req, Accounts.User u) {
        Circle c = needCircle(req);
        if (!approved(c, u.uid)) {
            throw new StubServer.ApiError(107, c.isPublic() ? "请先关注该圈子" : "无权限");
        }
        Post p = new Post();
        fillPost(p, req);
        p.tid = nextTid++;
        p.guid = UUID.randomUUID().toString().replace("-", "");
        p.circle_id = c.circle_id;
        p.creuid = u.uid;
        p.appLocalid = longValue(req, "appLocalid");
        p.create_time = tick();
        p.modify_time = p.create_time;
        posts.put(p.tid, p);
        return feedsJson(p, u.uid);
    }

    /** {tid, guid, title, content, attachinfo}: the author edits; answers the topic. */
    private Object edittopic(StubServer.Request req, Accounts.User u) {
        Post p = livePost(req);
        if (p.creuid != u.uid) {
            throw new StubServer.ApiError(107, "只能修改自己的话题");
        }
        fillPost(p, req);
        p.modify_time = tick();
        return feedsJson(p, u.uid);
    }

    /** {circle_id, guid, tid}: the author, or the circle's owner or a manager, deletes. */
    private Object deltopic(StubServer.Request req, Accounts.User u) {
        Post p = livePost(req);
        int role = roleOf(circles.get(p.circle_id), u.uid);
        if (p.creuid != u.uid && role != ROLE_OWNER && role != ROLE_MANAGER) {
            throw new StubServer.ApiError(107, "无权限");
        }
        p.deleted = true;
        return objectCode("74", "删除成功");
    }

    /** {tid, action}: 1 like, 0 unlike, 2 collect, 3 uncollect. */
    private Object topicaction(StubServer.Request req, Accounts.User u) {
        Post p = readablePost(req, u);
        int action = req.intValue("action", -1);
        if (action == 1) {
            p.likes.add(u.uid);
        } else if (action == 0) {
            p.likes.remove(u.uid);
        } else if (action == 2) {
            if (!p.collects.containsKey(u.uid)) {
                p.collects.put(u.uid, tick());
            }
        } else if (action == 3) {
            p.collects.remove(u.uid);
        } else {
            throw new StubServer.ApiError(105, "参数错误");
        }
        return objectCode("75", "ok");
    }

    /** {tid, query_pager}: comments, oldest first. */
    private Object commentlist(StubServer.Request req, Accounts.User u) {
        Post p = readablePost(req, u);
        List<Comment> list = comments(p.tid);
        JsonArray rows = new JsonArray();
        for (Comment c : page(list, pager(req), PAGE_SIZE)) {
            rows.add(commentJson(c, p));
        }
        JsonObject o = listAnswer(list.size(), rows);
        o.addProperty("tid", p.tid);
        o.addProperty("guid", p.guid);
        return o;
    }

    /** {tid, reply_uid, content, localid}: answers the new comment. */
    private Object comment(StubServer.Request req, Accounts.User u) {
        Post p = readablePost(req, u);
        String content = req.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new StubServer.ApiError(105, "评论内容不能为空");
        }
        long replyUid = longValue(req, "reply_uid");
        if (replyUid != 0 && accounts.user(replyUid) == null) {
            throw new StubServer.ApiError(105, "回复的用户不存在");
        }
        Comment c = new Comment();
        c.comment_id = nextCommentId++;
        c.tid = p.tid;
        c.comment_uid = u.uid;
        c.reply_uid = replyUid;
        c.content = content;
        c.localid = req.str("localid");
        c.create_time = tick();
        p.comments.add(c);
        return commentJson(c, p);
    }

    /** {tid, comment_id}: the comment's author or the topic's author deletes. */
    private Object delcomment(StubServer.Request req, Accounts.User u) {
        Post p = livePost(req);
        long id = longValue(req, "comment_id");
        for (Comment c : p.comments) {
            if (c.comment_id == id && !c.deleted) {
                if (c.comment_uid != u.uid && p.creuid != u.uid) {
                    throw new StubServer.ApiError(107, "无权限");
                }
                c.deleted = true;
                return objectCode("79", "删除成功");
            }
        }
        throw new StubServer.ApiError(110, "评论不存在");
    }

    /** The titles of the most viewed topics one can read, then the catalogue's words. */
    private Object hotsearch(Accounts.User u) {
        JsonObject o = new JsonObject();
        o.add("list", StubServer.GSON.toJsonTree(hotWordList(u.uid)));
        return o;
    }

    /** {tid, comment, circle_ids}: copies the topic into each circle, the comment as its first comment. */
    private Object share(StubServer.Request req, Accounts.User u) {
        Post src = readablePost(req, u);
        JsonElement ids = req.json() == null ? null : req.json().get("circle_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new StubServer.ApiError(105, "请选择圈子");
        }
        List<Circle> targets = new ArrayList<Circle>();
        for (JsonElement e : ids.getAsJsonArray()) {
            long id;
            try {
                id = e.getAsLong();
            } catch (RuntimeException ex) {
                throw new StubServer.ApiError(105, "参数错误");
            }
            Circle c = circles.get(id);
            if (c == null) {
                throw new StubServer.ApiError(110, "圈子不存在");
            }
            if (!approved(c, u.uid)) {
                throw new StubServer.ApiError(107, "无权限");
            }
            targets.add(c);
        }
        String comment = req.str("comment");
        for (Circle c : targets) {
            Post p = new Post();
            p.tid = nextTid++;
            p.guid = UUID.randomUUID().toString().replace("-", "");
            p.circle_id = c.circle_id;
            p.creuid = u.uid;
            p.title = src.title;
            p.content = src.content;
            p.attachinfo.addAll(src.attachinfo);
            p.share_tid = src.share_tid > 0 ? src.share_tid : src.tid;
            p.create_time = tick();
            p.modify_time = p.create_time;
            if (comment != null && !comment.trim().isEmpty()) {
                Comment cm = new Comment();
                cm.comment_id = nextCommentId++;
                cm.tid = p.tid;
                cm.comment_uid = u.uid;
                cm.content = comment;
                cm.create_time = p.create_time;
                p.comments.add(cm);
            }
            posts.put(p.tid, p);
        }
        src.sharecount += targets.size();
        return objectCode("81", "分享成功");
    }

    /** {query_pager}: one's own topics. */
    private Object mytopics(StubServer.Request req, Accounts.User u) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (!p.deleted && p.creuid == u.uid && canRead(circles.get(p.circle_id), u.uid)) {
                list.add(p);
            }
        }
        sortByModifyTime(list);
        return feedsPage(list, pager(req), u.uid);
    }

    /** {query_pager}: collected topics, last collected first; ext_circle.type 97 and modify_time = collect time. */
    private Object mycollects(StubServer.Request req, Accounts.User u) {
        final long uid = u.uid;
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (!p.deleted && p.collects.containsKey(uid) && canRead(circles.get(p.circle_id), uid)) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(b.collects.get(uid), a.collects.get(uid));
            }
        });
        JsonArray rows = new JsonArray();
        for (Post p : page(list, pager(req), PAGE_SIZE)) {
            JsonObject f = feedsJson(p, uid);
            JsonObject circle = f.getAsJsonObject("ext_circle");
            circle.addProperty("type", 97);
            circle.addProperty("modify_time", p.collects.get(uid));
            rows.add(f);
        }
        return listAnswer(list.size(), rows);
    }

    /** {tid, query_pager}: who viewed the topic, last view first (RspBrowser). */
    private Object browserecords(StubServer.Request req, Accounts.User u) {
        Post p = readablePost(req, u);
        List<Browse> list = new ArrayList<Browse>(p.browses.values());
        Collections.sort(list, new Comparator<Browse>() {
            @Override
            public int compare(Browse a, Browse b) {
                return Long.compare(b.time, a.time);
            }
        });
        JsonArray rows = new JsonArray();
        for (Browse b : page(list, pager(req), PAGE_SIZE)) {
            JsonObject o = new JsonObject();
            o.addProperty("create_time", b.time);
            o.addProperty("browse_count", b.count);
            o.addProperty("uid", b.uid);
            o.add("ext_member", memberJson(circles.get(p.circle_id), b.uid));
            rows.add(o);
        }
        return listAnswer(list.size(), rows);
    }

    /** {uid, circle_id}: a member of the circle with the number of topics it posted there (FamilyData). */
    private Object membertopiccount(StubServer.Request req, Accounts.User u) {
        Circle c = needCircle(req);
        if (!approved(c, u.uid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        long uid = longValue(req, "uid");
        Member m = member(c, uid);
        if (m == null) {
            throw new StubServer.ApiError(105, "该用户不是圈子成员");
        }
        int topics = 0;
        for (Post p : posts.values()) {
            if (!p.deleted && p.circle_id == c.circle_id && p.creuid == uid) {
                topics++;
            }
        }
        Accounts.User user = accounts.user(uid);
        JsonObject o = new JsonObject();
        o.addProperty("attentionType", m.attention_type);
        o.addProperty("relname", user == null ? "" : nonNull(user.realname));
        o.addProperty("gxName", nonNull(m.gxname));
        o.addProperty("circleId", c.circle_id);
        o.addProperty("uid", uid);
        o.addProperty("babyid", c.circle_type == TYPE_BABY ? c.belong_id : 0);
        o.addProperty("gxid", m.gxid);
        o.addProperty("memberId", m.member_id);
        o.addProperty("topiccount", topics);
        return o;
    }

    // endregion

    /** discover.php sharecount {sharetype, shareid, platform}: counts a share. */
    private Object sharecount(StubServer.Request req) {
        int type = req.intValue("sharetype", 0);
        long id = longValue(req, "shareid");
        String key = type + ":" + id;
        Integer n = shares.get(key);
        shares.put(key, n == null ? 1 : n + 1);
        if (type == 0) {
            Post p = posts.get(id);
            if (p != null) {
                p.sharecount++;
            }
        }
        return objectCode("122", "ok");
    }

    // region 七牛

    private String newUploadToken(long uid) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "organ");
        policy.addProperty("deadline", now() + 30L * 24 * 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(
                policy.toString().getBytes(StandardCharsets.UTF_8));
        // The middle part of the token is random hex, not a signature of the policy, and
        // serveUpload accepts a token only if it finds it in uploadTokens; Qiniu instead checks
        // that part as a signature made over the encoded policy with the account's secret key.
        String token = "stub:" + StubServer.randomHex(10) + ":" + encoded;
        uploadTokens.put(token, uid);
        return token;
    }

    /** POST /qiniu/: multipart token, key (optional; else the hash), file, crc32 (optional). */
    private void serveUpload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            sendQiniu(ex, 405, error("only POST"));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (type != null) {
            for (String part : type.split(";")) {
                String p = part.trim();
                if (p.startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        if (boundary == null) {
            sendQiniu(ex, 400, error("not multipart"));
            return;
        }
        Map<String, Part> parts = parseMultipart(body, boundary);
        JsonObject answer;
        int status;
        synchronized (accounts) {
            Part token = parts.get("token");
            Long uid = token == null ? null : uploadTokens.get(new String(token.data, StandardCharsets.UTF_8));
            Part file = parts.get("file");
            Part crc = parts.get("crc32");
            if (uid == null) {
                status = 401;
                answer = error("bad token");
            } else if (file == null || file.data.length == 0) {
                status = 400;
                answer = error("file is empty");
            } else if (crc != null && !String.valueOf(crc32(file.data))
                    .equals(new String(crc.data, StandardCharsets.UTF_8).trim())) {
                status = 406;
                answer = error("crc32 not match");
            } else {
                Upload up = new Upload();
                up.hash = "Fq" + sha1(file.data);
                Part key = parts.get("key");
                up.key = key == null ? up.hash : new String(key.data, StandardCharsets.UTF_8);
                up.fileName = file.fileName;
                up.contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
                up.data = file.data;
                up.uid = uid;
                uploads.put(up.key, up);
                status = 200;
                answer = new JsonObject();
                answer.addProperty("key", up.key);
                answer.addProperty("hash", up.hash);
            }
        }
        sendQiniu(ex, status, answer);
    }

    /** GET /qn/KEY: the stored bytes (any query such as ?imageMogr2/... is ignored). */
    private void serveDownload(HttpExchange ex) throws IOException {
        // The query part of the URI is never read here, so processing queries such as imageMogr2
        // return the stored bytes unchanged, unlike Qiniu's download domain, which returns the
        // processed image.
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(DOWNLOAD_PATH.length()), "UTF-8");
        Upload up;
        synchronized (accounts) {
            up = uploads.get(key);
        }
        if (up == null) {
            sendQiniu(ex, 404, error("Document not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", up.contentType);
        ex.sendResponseHeaders(200, up.data.length);
        OutputStream os = ex.getResponseBody();
        os.write(up.data);
        os.close();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static void sendQiniu(HttpExchange ex, int status, JsonObject answer) throws IOException {
        byte[] bytes = StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        if (status != 200) {
            System.out.println("  -> " + status + " " + answer);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", StubServer.randomHex(8));
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    static class Part {
        String fileName;
        String contentType;
        byte[] data;
    }

    static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<String, Part>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int hdr = indexOf(body, headerEnd, start);
            if (next < 0 || hdr < 0 || hdr > next) {
                break;
            }
            String headers = new String(body, start, hdr - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, hdr + 4, Math.max(hdr + 4, next - 2));
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    part.fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                parts.put(name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String line, String param) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            if (p.startsWith(param + "=")) {
                String v = p.substring(param.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String sha1(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region 圈子和成员

    private Circle newCircle(int type, String name, String description) {
        Circle c = new Circle();
        c.circle_id = nextCircleId++;
        c.circle_type = type;
        c.circle_name = name;
        c.description = description == null ? "" : description;
        c.create_time = now();
        c.modify_time = c.create_time;
        if (type != TYPE_CLASS && type != TYPE_BRAND && type != TYPE_SHOW) {
            c.invitecode = newInviteCode();
        }
        circles.put(c.circle_id, c);
        return c;
    }

    /** Every baby of Profiles gets its circle, owned by the parent. */
    private void ensureBabyCircles() {
        Set<Long> have = new java.util.HashSet<Long>();
        for (Circle c : circles.values()) {
            if (c.circle_type == TYPE_BABY) {
                have.add(c.belong_id);
            }
        }
        for (Profiles.Baby b : profiles.allBabies()) {
            if (have.contains(b.baobaouid)) {
                continue;
            }
            long parent = profiles.parentOf(b.baobaouid);
            String name = b.name == null || b.name.isEmpty() ? "宝宝圈" : b.name + "的宝宝圈";
            Circle c = newCircle(TYPE_BABY, name, "记录" + (b.name == null ? "宝宝" : b.name) + "的成长");
            c.belong_id = b.baobaouid;
            c.create_uid = parent;
            Member owner = addMember(c, parent, ROLE_OWNER, 1);
            owner.gxid = 0;
        }
    }

    private Circle appCircle(Apps.App a, int funcId, int type) {
        for (Circle c : circles.values()) {
            if (c.appboxid == a.appboxid && c.func_id == funcId) {
                return c;
            }
        }
        String name = type == TYPE_CLASS ? "班级圈" : type == TYPE_BRAND ? "品牌圈" : "秀场";
        Circle c = newCircle(type, name, a.appname + "的" + name);
        c.appboxid = a.appboxid;
        c.belong_id = a.appboxid;
        c.func_id = funcId;
        c.create_uid = a.creator;
        return c;
    }

    private Member addMember(Circle c, long uid, int role, int status) {
        Member m = new Member();
        m.member_id = nextMemberId++;
        m.uid = uid;
        m.attention_type = role;
        m.status = status;
        m.join_time = tick();
        c.members.put(uid, m);
        return m;
    }

    /** The membership; for app circles one made from the app's members (not stored). */
    private Member member(Circle c, long uid) {
        if (c.isApp()) {
            Apps.App a = apps.app(c.appboxid);
            if (a == null || !a.members.containsKey(uid)) {
                return null;
            }
            Member m = new Member();
            m.member_id = c.circle_id * 100000 + uid;
            m.uid = uid;
            m.attention_type = a.creator == uid ? ROLE_OWNER
                    : Boolean.TRUE.equals(a.members.get(uid)) ? ROLE_MANAGER : ROLE_MEMBER;
            m.status = 1;
            return m;
        }
        return c.members.get(uid);
    }

    private List<Member> members(Circle c) {
        if (!c.isApp()) {
            return new ArrayList<Member>(c.members.values());
        }
        List<Member> list = new ArrayList<Member>();
        Apps.App a = apps.app(c.appboxid);
        if (a != null) {
            for (Long uid : a.members.keySet()) {
                list.add(member(c, uid));
            }
        }
        return list;
    }

    private boolean approved(Circle c, long uid) {
        Member m = member(c, uid);
        return m != null && m.status == 1;
    }

    /** The approved member's role, else -1. */
    private int roleOf(Circle c, long uid) {
        Member m = c == null ? null : member(c, uid);
        return m == null || m.status != 1 ? -1 : m.attention_type;
    }

    private boolean canRead(Circle c, long uid) {
        return c != null && (c.isPublic() || approved(c, uid));
    }

    private Object follow(Circle c, long uid, int userRole) {
        if (c.isApp()) {
            throw new StubServer.ApiError(107, "应用的圈子随应用加入和退出");
        }
        Member m = c.members.get(uid);
        if (m != null) {
            return objectCode("23", m.status == 1 ? "已关注" : "已申请，等待圈主审核");
        }
        boolean wait = c.circle_type == TYPE_BABY;
        m = addMember(c, uid, ROLE_MEMBER, wait ? 0 : 1);
        m.user_role = userRole;
        return objectCode("23", wait ? "已申请，等待圈主审核" : "关注成功");
    }

    private Object unfollow(Circle c, long uid) {
        if (c.isApp()) {
            throw new StubServer.ApiError(107, "应用的圈子随应用加入和退出");
        }
        Member m = c.members.get(uid);
        if (m != null && m.attention_type == ROLE_OWNER) {
            throw new StubServer.ApiError(107, "圈主不能取消关注");
        }
        c.members.remove(uid);
        return objectCode("23", "已取消关注");
    }

    /** Circle id to role of the circles the user is an approved member of (UserInfo.attentionType). */
    private JsonObject attentionTypes(long uid) {
        ensureBabyCircles();
        for (Apps.App a : apps.appsOf(uid)) {
            appCircles(a.appboxid);
        }
        JsonObject o = new JsonObject();
        for (Circle c : circles.values()) {
            Member m = member(c, uid);
            if (m != null && m.status == 1) {
                o.addProperty(String.valueOf(c.circle_id), m.attention_type);
            }
        }
        return o;
    }

    private Circle needCircle(StubServer.Request req) {
        Circle c = circles.get(longValue(req, "circle_id"));
        if (c == null) {
            throw new StubServer.ApiError(110, "圈子不存在");
        }
        return c;
    }

    private String newInviteCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(StubServer.randomInt(CODE_CHARS.length())));
            }
            String code = sb.toString();
            boolean taken = apps.appByInviteCode(code) != null;
            for (Circle c : circles.values()) {
                if (code.equals(c.invitecode)) {
                    taken = true;
                }
            }
            if (!taken) {
                return code;
            }
        }
    }

    // endregion

    // region 话题

    private Post livePost(StubServer.Request req) {
        Post p = posts.get(longValue(req, "tid"));
        if (p == null || p.deleted) {
            throw new StubServer.ApiError(110, "话题已删除");
        }
        return p;
    }

    private Post readablePost(StubServer.Request req, Accounts.User u) {
        Post p = livePost(req);
        if (!canRead(circles.get(p.circle_id), u.uid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        return p;
    }

    /** title, content and attachinfo of the request; attachments are URLs or keys of uploads. */
    private void fillPost(Post p, StubServer.Request req) {
        String title = nonNull(req.str("title")).trim();
        String content = nonNull(req.str("content"));
        List<Media> media = new ArrayList<Media>();
        JsonElement attach = req.json() == null ? null : req.json().get("attachinfo");
        if (attach != null && attach.isJsonArray()) {
            for (JsonElement e : attach.getAsJsonArray()) {
                Media m = StubServer.GSON.fromJson(e, Media.class);
                if (m == null || m.url == null || m.url.isEmpty()) {
                    continue;
                }
                if (!m.url.startsWith("http://") && !m.url.startsWith("https://") && !uploads.containsKey(m.url)) {
                    throw new StubServer.ApiError(105, "附件不存在: " + m.url);
                }
                media.add(m);
            }
        }
        if (title.isEmpty() && content.trim().isEmpty() && media.isEmpty()) {
            throw new StubServer.ApiError(105, "内容不能为空");
        }
        p.title = title;
        p.content = content;
        p.attachinfo.clear();
        p.attachinfo.addAll(media);
    }

    private void browse(Post p, long uid) {
        Browse b = p.browses.get(uid);
        if (b == null) {
            b = new Browse();
            b.uid = uid;
            p.browses.put(uid, b);
        }
        b.count++;
        b.time = now();
        p.browsecount++;
    }

    private JsonObject feedsPage(List<Post> list, int page, long uid) {
        JsonArray rows = new JsonArray();
        for (Post p : page(list, page, PAGE_SIZE)) {
            rows.add(feedsJson(p, uid));
        }
        return listAnswer(list.size(), rows);
    }

    private List<String> hotWordList() {
        return hotWordList(0);
    }

    private List<String> hotWordList(long uid) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            Circle c = circles.get(p.circle_id);
            if (!p.deleted && p.title != null && !p.title.isEmpty() && c != null
                    && (uid == 0 ? c.isPublic() : canRead(c, uid))) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                int ha = a.browsecount + a.likes.size() + a.comments.size();
                int hb = b.browsecount + b.likes.size() + b.comments.size();
                return ha != hb ? hb - ha : Long.compare(b.tid, a.tid);
            }
        });
        Set<String> words = new LinkedHashSet<String>();
        for (Post p : list) {
            if (words.size() >= 5) {
                break;
            }
            words.add(p.title);
        }
        for (String w : hotWords) {
            if (words.size() >= 10) {
                break;
            }
            words.add(w);
        }
        return new ArrayList<String>(words);
    }

    private static void sortByModifyTime(List<Post> list) {
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return a.modify_time != b.modify_time ? Long.compare(b.modify_time, a.modify_time)
                        : Long.compare(b.tid, a.tid);
            }
        });
    }

    // endregion

    // region JSON

    /** CircleListData as the viewer sees it. */
    private JsonObject circleJson(Circle c, long viewer) {
        Member m = member(c, viewer);
        int count = 0;
        for (Member x : members(c)) {
            if (x.status == 1) {
                count++;
            }
        }
        int topics = 0;
        int today = 0;
        long dayStart = dayStart();
        for (Post p : posts.values()) {
            if (!p.deleted && p.circle_id == c.circle_id) {
                topics++;
                if (p.create_time >= dayStart) {
                    today++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("circle_id", c.circle_id);
        o.addProperty("circle_name", c.circle_name);
        o.addProperty("belong_id", c.belong_id);
        o.addProperty("circle_type", c.circle_type);
        o.addProperty("is_public", c.isPublic() ? 1 : 0);
        o.addProperty("is_system", c.isPublic() ? 1 : 0);
        o.addProperty("description", c.description);
        o.addProperty("age_group", c.age_group);
        o.addProperty("circle_bg", c.circle_bg);
        o.addProperty("circle_photo", c.circle_photo);
        o.addProperty("topic_table", "");
        o.addProperty("create_uid", c.create_uid);
        o.addProperty("members_count", count);
        o.addProperty("topics_count", topics);
        o.addProperty("day_topics_count", today);
        o.addProperty("ext_is_attented", m != null && m.status == 1);
        o.addProperty("ext_attent_status", m == null ? -1 : m.status);
        o.addProperty("ext_attention_type", m == null ? 0 : m.attention_type);
        if (m != null && m.status == 1 && c.invitecode != null) {
            o.addProperty("invitecode", c.invitecode);
        } else {
            o.add("invitecode", JsonNull.INSTANCE);
        }
        o.addProperty("type", 0);
        o.addProperty("modify_time", c.modify_time);
        return o;
    }

    /** MineCircle: one circle of the viewer, or (withMember) one member of the circle. */
    private JsonObject mineCircleJson(Circle c, Member m, long viewer, boolean withMember) {
        JsonObject o = new JsonObject();
        o.addProperty("circle_id", c.circle_id);
        o.addProperty("circle_member_id", m == null ? 0 : m.member_id);
        o.addProperty("uid", m == null ? viewer : m.uid);
        o.addProperty("attention_type", m == null ? 0 : m.attention_type);
        o.addProperty("ext_attent_status", m == null ? -1 : m.status);
        o.add("ext_circle", circleJson(c, viewer));
        if (withMember && m != null) {
            JsonObject relation = new JsonObject();
            relation.addProperty("gxid", m.gxid);
            relation.addProperty("gxname", relationName(c, m));
            o.add("ext_relation", relation);
            int count = 0;
            long last = 0;
            for (Post p : posts.values()) {
                Browse b = p.circle_id == c.circle_id ? p.browses.get(m.uid) : null;
                if (b != null) {
                    count += b.count;
                    last = Math.max(last, b.time);
                }
            }
            if (count > 0) {
                JsonObject browse = new JsonObject();
                browse.addProperty("browse_count", count);
                browse.addProperty("create_time", last);
                o.add("ext_browse", browse);
            }
            o.add("ext_member", memberJson(c, m.uid));
        }
        return o;
    }

    /** The relation shown for a member: its gxname, else the owner's "家长", else its name. */
    private String relationName(Circle c, Member m) {
        if (m.gxname != null && !m.gxname.isEmpty()) {
            return m.gxname;
        }
        if (m.attention_type == ROLE_OWNER && c.circle_type == TYPE_BABY) {
            return "家长";
        }
        Accounts.User u = accounts.user(m.uid);
        return u == null ? "" : nonNull(u.realname);
    }

    /** CircleMember of the user in the circle (c may be null). */
    private JsonObject memberJson(Circle c, long uid) {
        Accounts.User u = accounts.user(uid);
        Member m = c == null ? null : member(c, uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("realname", u == null ? "" : nonNull(u.realname));
        o.addProperty("avatar", u == null ? "" : nonNull(u.avartar));
        o.addProperty("gxid", m == null ? 0 : m.gxid);
        o.addProperty("gxname", m == null ? "" : nonNull(m.gxname));
        o.addProperty("baobaorealname", babyName(c));
        o.addProperty("attention_type", m == null ? 0 : m.attention_type);
        return o;
    }

    private String babyName(Circle c) {
        if (c == null || c.circle_type != TYPE_BABY) {
            return "";
        }
        Profiles.Baby b = profiles.babyById(c.belong_id);
        return b == null ? "" : nonNull(b.name);
    }

    /** Feeds as the viewer sees it. */
    private JsonObject feedsJson(Post p, long viewer) {
        Circle c = circles.get(p.circle_id);
        Accounts.User author = accounts.user(p.creuid);
        Member am = c == null ? null : member(c, p.creuid);
        JsonObject o = new JsonObject();
        o.addProperty("tid", p.tid);
        o.addProperty("guid", p.guid);
        o.addProperty("circle_id", p.circle_id);
        o.addProperty("circle_name", c == null ? "" : c.circle_name);
        o.addProperty("title", p.title);
        o.addProperty("content", p.content);
        o.add("attachinfo", StubServer.GSON.toJsonTree(p.attachinfo));
        o.addProperty("create_time", p.create_time);
        o.addProperty("modify_time", p.modify_time);
        o.addProperty("creuid", p.creuid);
        o.addProperty("crerealname", author == null ? "" : nonNull(author.realname));
        o.addProperty("gxname", am == null ? "" : nonNull(am.gxname));
        o.addProperty("baobaorealname", babyName(c));
        o.add("ext_member", memberJson(c, p.creuid));
        o.add("ext_circle", c == null ? JsonNull.INSTANCE : circleJson(c, viewer));
        o.addProperty("ext_is_like", p.likes.contains(viewer) ? 1 : 0);
        o.addProperty("likecount", p.likes.size());
        o.addProperty("ext_is_collect", p.collects.containsKey(viewer) ? 1 : 0);
        o.addProperty("collectcount", p.collects.size());
        List<Comment> comments = comments(p.tid);
        o.addProperty("commentcount", comments.size());
        o.addProperty("browsecount", p.browsecount);
        JsonArray last = new JsonArray();
        for (Comment cm : comments.subList(Math.max(0, comments.size() - LIST_COMMENTS), comments.size())) {
            last.add(commentJson(cm, p));
        }
        o.add("ext_topic_comments", last);
        JsonArray praise = new JsonArray();
        for (Long uid : p.likes) {
            praise.add(memberJson(c, uid));
        }
        o.add("ext_praise_members", praise);
        o.addProperty("share_tid", p.share_tid);
        o.addProperty("appLocalid", p.creuid == viewer ? p.appLocalid : 0);
        return o;
    }

    private JsonObject commentJson(Comment cm, Post p) {
        Circle c = circles.get(p.circle_id);
        Accounts.User u = accounts.user(cm.comment_uid);
        Accounts.User reply = cm.reply_uid == 0 ? null : accounts.user(cm.reply_uid);
        Member m = c == null ? null : member(c, cm.comment_uid);
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", cm.comment_id);
        o.addProperty("tid", cm.tid);
        o.addProperty("localid", cm.localid);
        o.addProperty("flag", 0);
        o.addProperty("create_time", cm.create_time);
        o.addProperty("comment_uid", cm.comment_uid);
        o.addProperty("realname", u == null ? "" : nonNull(u.realname));
        o.addProperty("gxname", m == null ? "" : nonNull(m.gxname));
        o.addProperty("baobaorealname", babyName(c));
        o.addProperty("reply_uid", cm.reply_uid);
        o.addProperty("reply_realname", reply == null ? "" : nonNull(reply.realname));
        o.addProperty("content", cm.content);
        o.add("ext_member", memberJson(c, cm.comment_uid));
        return o;
    }

    // endregion

    // region 工具

    private static JsonObject listAnswer(int count, JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.add("list", rows);
        return o;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = (page - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** query_pager: "" or absent is page 1. */
    private static int pager(StubServer.Request req) {
        int p = req.intValue("query_pager", 1);
        return p < 1 ? 1 : p;
    }

    private static long longValue(StubServer.Request req, String name) {
        String s = req.str(name);
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(s.trim());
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

    /** Seconds, strictly increasing, so topics and comments keep their order. */
    private long tick() {
        long t = Math.max(now(), lastTick + 1);
        lastTick = t;
        return t;
    }

    private static long dayStart() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    private static JsonObject objectCode(String cmdcode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("cmdcode", cmdcode);
        o.addProperty("msg", msg);
        return o;
    }

    /** The "circles" and "circle_hot_words" sections of the catalogue file Catalogue reads. */
    private static SeedData loadSeed() {
        SeedData d = Catalogue.readData(SeedData.class);
        return d == null ? new SeedData() : d;
    }

    // endregion
}
