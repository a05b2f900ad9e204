// Part of the backend stand-in: personal info, baby info and push tokens of the users.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves user.php modinfo and mod_token and my.php baobaoinfo. State is guarded by the Accounts
 * lock, see {@link Accounts.MemberFields}.
 */
public class Profiles implements StubServer.Handler {

    /** Serializes as BabyData. */
    public static class Baby {
        public long baobaouid;
        public String name;
        public String birthday;
        public long schoolid;
        public String classname;
        public String resideprovince;
        public String residecity;
        public String residedist;
    }

    public static class PushToken {
        public String token;
        public String appid;
    }

    private final Accounts accounts;
    private final Catalogue catalogue;
    /** uid to the user's baby. */
    private final Map<Long, Baby> babies = new HashMap<Long, Baby>();
    private final Map<Long, PushToken> tokens = new HashMap<Long, PushToken>();
    private long nextBabyUid = 900001;

    public Profiles(Accounts accounts, Catalogue catalogue) {
        this.accounts = accounts;
        this.catalogue = catalogue;
    }

    void install(StubServer server) {
        server.route("user.php", "modinfo", this);
        server.route("user.php", "mod_token", this);
        server.route("my.php", "baobaoinfo", this);
        accounts.addProfileFields(new Accounts.MemberFields() {
            @Override
            public void addTo(Accounts.User u, JsonObject member) {
                Baby b = babies.get(u.uid);
                if (b != null) {
                    member.add("baobaodata", StubServer.GSON.toJsonTree(b));
                }
            }
        });
    }

    @Override
    public Object handle(StubServer.Request req) {
        synchronized (accounts) {
            Accounts.User u = accounts.requireUser(req);
            String key = req.script() + "?" + req.mod();
            if ("user.php?modinfo".equals(key)) {
                return modinfo(req, u);
            } else if ("user.php?mod_token".equals(key)) {
                return modToken(req, u);
            } else if ("my.php?baobaoinfo".equals(key)) {
                return baobaoinfo(u);
            }
            throw new StubServer.ApiError(404, 404, "接口不存在: " + req.script() + "?mod=" + req.mod());
        }
    }

    // region 对测试和其他区域公开

    /** The user's baby, or null. */
    public Baby baby(long uid) {
        synchronized (accounts) {
            return babies.get(uid);
        }
    }

    /** The baby of the baobaouid, or null. */
    public Baby babyById(long baobaouid) {
        synchronized (accounts) {
            for (Baby b : babies.values()) {
                if (b.baobaouid == baobaouid) {
                    return b;
                }
            }
            return null;
        }
    }

    /** The uid of the user whose baby has the baobaouid, or 0. */
    public long parentOf(long baobaouid) {
        synchronized (accounts) {
            for (Map.Entry<Long, Baby> e : babies.entrySet()) {
                if (e.getValue().baobaouid == baobaouid) {
                    return e.getKey();
                }
            }
            return 0;
        }
    }

    public List<Baby> allBabies() {
        synchronized (accounts) {
            return new ArrayList<Baby>(babies.values());
        }
    }

    public String schoolName(long schoolid) {
        Catalogue.School school = catalogue.school(schoolid);
        return school == null ? "" : school.name;
    }

    /** The user's push token, or null. */
    public PushToken pushToken(long uid) {
        synchronized (accounts) {
            return tokens.get(uid);
        }
    }

    // endregion

    private Object modinfo(StubServer.Request req, Accounts.User u) {
        JsonObject body = req.json();
        if (body == null) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        if (body.has("baobaoname")) {
            return modBaby(req, u);
        }
        String realname = req.nonEmpty("realname");
        boolean hasGender = body.has("gender") && !body.get("gender").isJsonNull();
        if (realname == null && !hasGender) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        int gender = u.gender;
        if (hasGender) {
            gender = req.intValue("gender", -1);
            if (gender < 0 || gender > 2) {
                throw new StubServer.ApiError(105, "参数错误");
            }
        }
        if (realname != null) {
            u.realname = realname;
        }
        u.gender = gender;
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("cmdcode", "5");
        o.addProperty("msg", "修改成功");
        return o;
    }

    /** modinfo with baby fields: answers RspObject {list, baobaodata}. */
    private Object modBaby(StubServer.Request req, Accounts.User u) {
        String realname = req.nonEmpty("realname");
        if (realname == null) {
            throw new StubServer.ApiError(105, "请填写您的姓名");
        }
        String name = req.nonEmpty("baobaoname");
        if (name == null) {
            throw new StubServer.ApiError(105, "请填写宝宝姓名");
        }
        long schoolid = req.intValue("schoolid", 0);
        if (schoolid > 0 && catalogue.school(schoolid) == null) {
            throw new StubServer.ApiError(105, "学校不存在");
        }
        Baby b = babies.get(u.uid);
        if (b == null) {
            b = new Baby();
            b.baobaouid = nextBabyUid++;
            babies.put(u.uid, b);
        }
        b.name = name;
        b.birthday = req.str("birthday");
        b.schoolid = schoolid;
        b.classname = req.str("schoolname");
        b.resideprovince = req.str("resideprovince");
        b.residecity = req.str("residecity");
        b.residedist = req.str("residedist");
        u.realname = realname;
        JsonObject o = new JsonObject();
        o.add("list", new JsonArray());
        JsonArray list = new JsonArray();
        list.add(StubServer.GSON.toJsonTree(b));
        o.add("baobaodata", list);
        return o;
    }

    /** Keeps the newest token the app knows of; a token belongs to one user only. */
    private Object modToken(StubServer.Request req, Accounts.User u) {
        String token = req.nonEmpty("token_new");
        if (token == null) {
            token = req.nonEmpty("token_old");
        }
        if (token != null) {
            Iterator<Map.Entry<Long, PushToken>> it = tokens.entrySet().iterator();
            while (it.hasNext()) {
                if (token.equals(it.next().getValue().token)) {
                    it.remove();
                }
            }
            PushToken t = new PushToken();
            t.token = token;
            t.appid = req.str("appid");
            tokens.put(u.uid, t);
        }
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        return o;
    }

    private Object baobaoinfo(Accounts.User u) {
        List<Baby> list = new ArrayList<Baby>();
        Baby b = babies.get(u.uid);
        if (b != null) {
            list.add(b);
        }
        return Catalogue.listAnswer(list);
    }
}
