// Stand-in for the app's backend, kept in memory for development and tests; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Users, third-party identities, SMS codes and sessions; serves user.php. */
public class Accounts implements StubServer.Handler {

    public static final int AUTH_WECHAT = 1;
    public static final int AUTH_QQ = 2;

    /**
     * Adds fields to a user's JSON. Called with the Accounts lock held; other areas guard their
     * state with the same lock (synchronized on this Accounts) so the order of locks stays one.
     */
    public interface MemberFields {
        void addTo(User u, JsonObject member);
    }

    /** Adds fields to the login answer (beside member). Called with the Accounts lock held. */
    public interface AnswerFields {
        void addTo(User u, StubServer.Request req, JsonObject answer);
    }

    public static class User {
        public long uid;
        public String username;
        public String passwordMd5;
        public String realname;
        public String avartar;
        /** 1 男，2 女，0 未设置 */
        public int gender;
        public int isbind;
        public int wxbind;
        public int qqbind;
    }

    private static final String[] MODS = {
            "smsyzcode", "register", "login", "login3", "bind", "createuser",
            "cancelbind", "modbind", "changepass_yzcode"
    };

    private final Map<Long, User> users = new HashMap<Long, User>();
    /** "authtype:openid" to uid. */
    private final Map<String, Long> identities = new HashMap<String, Long>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private long nextUid = 10001;
    private final List<MemberFields> profileFields = new ArrayList<MemberFields>();
    private final List<MemberFields> memberFields = new ArrayList<MemberFields>();
    private final List<AnswerFields> answerFields = new ArrayList<AnswerFields>();

    void install(StubServer server) {
        for (String mod : MODS) {
            server.route("user.php", mod, this);
        }
    }

    @Override
    public synchronized Object handle(StubServer.Request req) {
        String mod = req.mod();
        if ("smsyzcode".equals(mod)) {
            return smsyzcode(req);
        } else if ("register".equals(mod)) {
            return register(req);
        } else if ("login".equals(mod)) {
            return login(req);
        } else if ("login3".equals(mod)) {
            return login3(req);
        } else if ("bind".equals(mod)) {
            return req.isJson() ? bindMobile(req) : bindRaw(req);
        } else if ("createuser".equals(mod)) {
            return createuser(req);
        } else if ("cancelbind".equals(mod)) {
            return cancelbind(req);
        } else if ("modbind".equals(mod)) {
            return modbind(req);
        } else if ("changepass_yzcode".equals(mod)) {
            return changepass(req);
        }
        throw new StubServer.ApiError(404, 404, "接口不存在: user.php?mod=" + mod);
    }

    // region 对测试和其他区域公开

    /** The last SMS code sent to the mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized User findByUsername(String username) {
        if (username == null) {
            return null;
        }
        for (User u : users.values()) {
            if (username.equals(u.username)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User findByIdentity(int authtype, String openid) {
        Long uid = identities.get(authtype + ":" + openid);
        return uid == null ? null : users.get(uid);
    }

    public synchronized User user(long uid) {
        return users.get(uid);
    }

    /** The user of the request's sessid cookie, or null. */
    public synchronized User currentUser(StubServer.Request req) {
        String sid = req.cookie("sessid");
        Long uid = sid == null ? null : sessions.get(sid);
        return uid == null ? null : users.get(uid);
    }

    /** The session user; answers 401 / 501 请先登录 when there is none. */
    public synchronized User requireUser(StubServer.Request req) {
        User u = currentUser(req);
        if (u == null) {
            throw new StubServer.ApiError(501, "请先登录");
        }
        return u;
    }

    /** Fields seen by anyone who sees the user (member lists and the login answer). */
    public synchronized void addProfileFields(MemberFields f) {
        profileFields.add(f);
    }

    /** Fields only the user sees, in the login answer's member. */
    public synchronized void addMemberFields(MemberFields f) {
        memberFields.add(f);
    }

    /** Fields of the login answer itself, e.g. qndns and qntoken. */
    public synchronized void addAnswerFields(AnswerFields f) {
        answerFields.add(f);
    }

    /** The user as others see it: a UserInfo without the app fields. */
    public synchronized JsonObject profile(User u) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", u.uid);
        m.addProperty("username", u.username == null ? "" : u.username);
        m.addProperty("realname", u.realname == null ? "" : u.realname);
        m.addProperty("avartar", u.avartar == null ? "" : u.avartar);
        m.addProperty("gender", u.gender);
        m.addProperty("isbind", u.isbind);
        m.addProperty("wxbind", u.wxbind);
        m.addProperty("qqbind", u.qqbind);
        m.addProperty("groupkey", 0);
        for (MemberFields f : profileFields) {
            f.addTo(u, m);
        }
        return m;
    }

    /** The login answer's member (UserInfo) of the user. */
    public synchronized JsonObject member(User u) {
        JsonObject m = profile(u);
        m.add("app_cur", JsonNull.INSTANCE);
        m.add("app_list", new JsonArray());
        for (MemberFields f : memberFields) {
            f.addTo(u, m);
        }
        return m;
    }

    public static String md5(String plain) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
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

    private Object smsyzcode(StubServer.Request req) {
        String mobile = need(req, "mobile");
        String code = String.format("%06d", StubServer.randomInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("短信 " + mobile + ": 您的验证码是 " + code);
        return objectCode("6", "验证码已发送");
    }

    private Object register(StubServer.Request req) {
        String username = need(req, "username");
        String password = need(req, "password");
        checkCode(username, req.str("yzcode"));
        if (findByUsername(username) != null) {
            throw new StubServer.ApiError(103, "用户已存在");
        }
        User u = newUser(username);
        u.username = username;
        u.passwordMd5 = md5(password);
        u.isbind = 1;
        return objectCode("1", "注册成功");
    }

    private Object login(StubServer.Request req) {
        String username = need(req, "username");
        String password = need(req, "password");
        User u = findByUsername(username);
        if (u == null) {
            throw new StubServer.ApiError(101, "用户不存在");
        }
        if (u.passwordMd5 == null || !u.passwordMd5.equalsIgnoreCase(password)) {
            throw new StubServer.ApiError(102, "密码错误");
        }
        return startSession(req, u);
    }

    private Object login3(StubServer.Request req) {
        User u = identityUser(req);
        return startSession(req, u);
    }

    /** bind, JSON form: attach the identity to the mobile's account (or give it that mobile). */
    private Object bindMobile(StubServer.Request req) {
        int authtype = authtype(req);
        String openid = need(req, "openid");
        String mobile = need(req, "mobile");
        checkCode(mobile, req.str("yzcode"));
        User owner = findByUsername(mobile);
        User idUser = findByIdentity(authtype, openid);
        User target;
        if (owner != null) {
            identities.put(authtype + ":" + openid, owner.uid);
            refreshFlags(owner);
            if (idUser != null && idUser != owner) {
                refreshFlags(idUser);
            }
            target = owner;
        } else {
            target = idUser != null ? idUser : identityUser(req);
            target.username = mobile;
        }
        target.isbind = 1;
        return startSession(req, target);
    }

    /** bind, raw form: the body is a WeChat code or a QQ openid for the session user. */
    private Object bindRaw(StubServer.Request req) {
        User u = requireUser(req);
        String raw = req.body().trim();
        if (raw.length() > 1 && raw.startsWith("\"") && raw.endsWith("\"")) {
            raw = raw.substring(1, raw.length() - 1);
        }
        if (raw.isEmpty()) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        int authtype = raw.matches("[0-9A-F]{32}") ? AUTH_QQ : AUTH_WECHAT;
        String key = authtype + ":" + raw;
        Long other = identities.get(key);
        if (other != null && other != u.uid) {
            throw new StubServer.ApiError(103, "该账号已被其他用户绑定");
        }
        identities.put(key, u.uid);
        refreshFlags(u);
        return res1();
    }

    private Object createuser(StubServer.Request req) {
        User u = identityUser(req);
        u.isbind = 1;
        return startSession(req, u);
    }

    private Object cancelbind(StubServer.Request req) {
        User u = requireUser(req);
        int authtype = req.intValue("authtype", 0);
        String prefix = authtype + ":";
        Iterator<Map.Entry<String, Long>> it = identities.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            if (e.getValue() == u.uid && e.getKey().startsWith(prefix)) {
                it.remove();
            }
        }
        refreshFlags(u);
        return res1();
    }

    private Object modbind(StubServer.Request req) {
        User u = requireUser(req);
        String mobile = need(req, "mobile");
        checkCode(mobile, req.str("yzm"));
        User owner = findByUsername(mobile);
        if (owner != null && owner != u) {
            throw new StubServer.ApiError(103, "手机号已被绑定");
        }
        u.username = mobile;
        u.isbind = 1;
        return objectCode("16", "绑定成功");
    }

    private Object changepass(StubServer.Request req) {
        String mobile = need(req, "mobile");
        String p1 = need(req, "newpassword");
        String p2 = need(req, "newpassword2");
        checkCode(mobile, req.str("yzcode"));
        User u = findByUsername(mobile);
        if (u == null) {
            throw new StubServer.ApiError(101, "用户不存在");
        }
        if (!p1.equals(p2)) {
            throw new StubServer.ApiError(105, "两次输入的密码不一致");
        }
        u.passwordMd5 = md5(p1);
        return objectCode("7", "密码修改成功");
    }

    // region 工具

    private static String need(StubServer.Request req, String field) {
        String v = req.nonEmpty(field);
        if (v == null) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        return v;
    }

    private static int authtype(StubServer.Request req) {
        int t = req.intValue("authtype", 0);
        if (t != AUTH_WECHAT && t != AUTH_QQ) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        return t;
    }

    private void checkCode(String mobile, String code) {
        String expected = smsCodes.get(mobile);
        if (code == null || expected == null || !expected.equals(code.trim())) {
            throw new StubServer.ApiError(104, "验证码错误");
        }
    }

    private User newUser(String realname) {
        User u = new User();
        u.uid = nextUid++;
        u.realname = realname;
        users.put(u.uid, u);
        return u;
    }

    /** The user of the request's authtype + openid, created (isbind 0) when unknown. */
    private User identityUser(StubServer.Request req) {
        int authtype = authtype(req);
        String openid = need(req, "openid");
        User u = findByIdentity(authtype, openid);
        if (u == null) {
            u = newUser(req.str("nickname"));
            u.avartar = req.str("avartarurl");
            identities.put(authtype + ":" + openid, u.uid);
            refreshFlags(u);
        }
        return u;
    }

    private void refreshFlags(User u) {
        u.wxbind = 0;
        u.qqbind = 0;
        for (Map.Entry<String, Long> e : identities.entrySet()) {
            if (e.getValue() == u.uid) {
                if (e.getKey().startsWith(AUTH_WECHAT + ":")) {
                    u.wxbind = 1;
                } else if (e.getKey().startsWith(AUTH_QQ + ":")) {
                    u.qqbind = 1;
                }
            }
        }
    }

    private JsonObject startSession(StubServer.Request req, User u) {
        String sid = StubServer.randomHex(16);
        sessions.put(sid, u.uid);
        req.setCookie("sessid", sid);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("access_token", StubServer.randomHex(16));
        rsp.addProperty("sessid", sid);
        rsp.addProperty("ec_url", "");
        rsp.addProperty("qndns", "");
        rsp.addProperty("qntoken", "");
        rsp.addProperty("open_statistics", 0);
        rsp.add("member", member(u));
        for (AnswerFields f : answerFields) {
            f.addTo(u, req, rsp);
        }
        return rsp;
    }

    private static JsonObject objectCode(String cmdcode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("cmdcode", cmdcode);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject res1() {
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        return o;
    }

    // endregion
}
