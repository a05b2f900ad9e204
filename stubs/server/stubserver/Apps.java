// Part of the backend stand-in: the users' apps (app boxes), their members and modules.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves user.php createapp, intoapp, appmemberlist, applist, delapp, delappmember, modappname and
 * my.php addmodel, changeapp; puts app_type, app_model, app_cur and app_list into the login
 * member. State is guarded by the Accounts lock, see {@link Accounts.MemberFields}.
 */
public class Apps implements StubServer.Handler {

    public static class App {
        public long appboxid;
        public String appname;
        public int apptype;
        public String memo;
        public String invitecode;
        /** 1 = 已停用 */
        public int flag;
        public long creator;
        /** Function ids, in the order chosen. */
        public final List<Integer> modules = new ArrayList<Integer>();
        /** Member uid to whether it manages the app, in join order. */
        public final Map<Long, Boolean> members = new LinkedHashMap<Long, Boolean>();
    }

    private static final String[] USER_MODS = {
            "createapp", "intoapp", "appmemberlist", "applist", "delapp", "delappmember", "modappname"
    };
    private static final String[] MY_MODS = {"addmodel", "changeapp"};
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Accounts accounts;
    private final Catalogue catalogue;
    private final Map<Long, App> apps = new LinkedHashMap<Long, App>();
    /** uid to the ids of the user's apps, in join order. */
    private final Map<Long, List<Long>> userApps = new HashMap<Long, List<Long>>();
    /** uid to the id of the user's current app. */
    private final Map<Long, Long> current = new HashMap<Long, Long>();
    private long nextAppId = 5001;

    public Apps(Accounts accounts, Catalogue catalogue) {
        this.accounts = accounts;
        this.catalogue = catalogue;
    }

    void install(StubServer server) {
        for (String mod : USER_MODS) {
            server.route("user.php", mod, this);
        }
        for (String mod : MY_MODS) {
            server.route("my.php", mod, this);
        }
        accounts.addMemberFields(new Accounts.MemberFields() {
            @Override
            public void addTo(Accounts.User u, JsonObject member) {
                member.add("app_type", StubServer.GSON.toJsonTree(catalogue.appTypes()));
                member.add("app_model", StubServer.GSON.toJsonTree(catalogue.modules()));
                member.add("app_cur", appCur(u.uid));
                member.add("app_list", appList(u.uid));
            }
        });
    }

    @Override
    public Object handle(StubServer.Request req) {
        synchronized (accounts) {
            Accounts.User u = accounts.requireUser(req);
            String key = req.script() + "?" + req.mod();
            if ("user.php?createapp".equals(key)) {
                return createapp(req, u);
            } else if ("user.php?intoapp".equals(key)) {
                return intoapp(req, u);
            } else if ("user.php?appmemberlist".equals(key)) {
                return appmemberlist(req, u);
            } else if ("user.php?applist".equals(key)) {
                JsonObject o = new JsonObject();
                o.add("applist", appList(u.uid));
                return o;
            } else if ("user.php?delapp".equals(key)) {
                return delapp(req, u);
            } else if ("user.php?delappmember".equals(key)) {
                return delappmember(req, u);
            } else if ("user.php?modappname".equals(key)) {
                return modappname(req, u);
            } else if ("my.php?addmodel".equals(key)) {
                return addmodel(req, u);
            } else if ("my.php?changeapp".equals(key)) {
                return changeapp(req, u);
            }
            throw new StubServer.ApiError(404, 404, "接口不存在: " + req.script() + "?mod=" + req.mod());
        }
    }

    // region 对测试和其他区域公开

    public App app(long appboxid) {
        synchronized (accounts) {
            return apps.get(appboxid);
        }
    }

    /** The app with the invite code (case ignored), or null. */
    public App appByInviteCode(String code) {
        synchronized (accounts) {
            if (code == null) {
                return null;
            }
            for (App a : apps.values()) {
                if (a.invitecode.equalsIgnoreCase(code.trim())) {
                    return a;
                }
            }
            return null;
        }
    }

    /** The user's current app, or null. */
    public App currentApp(long uid) {
        synchronized (accounts) {
            Long id = current.get(uid);
            return id == null ? null : apps.get(id);
        }
    }

    /** The user's apps, in join order. */
    public List<App> appsOf(long uid) {
        synchronized (accounts) {
            List<App> list = new ArrayList<App>();
            List<Long> ids = userApps.get(uid);
            if (ids != null) {
                for (Long id : ids) {
                    list.add(apps.get(id));
                }
            }
            return list;
        }
    }

    public boolean isMember(long appboxid, long uid) {
        synchronized (accounts) {
            App a = apps.get(appboxid);
            return a != null && a.members.containsKey(uid);
        }
    }

    public boolean isManager(long appboxid, long uid) {
        synchronized (accounts) {
            App a = apps.get(appboxid);
            return a != null && manages(a, uid);
        }
    }

    /** The app as the user sees it (AppData). */
    public JsonObject appData(App a, long uid) {
        synchronized (accounts) {
            JsonObject o = new JsonObject();
            o.addProperty("appboxid", a.appboxid);
            o.addProperty("appname", a.appname);
            o.add("apptype", StubServer.GSON.toJsonTree(catalogue.appType(a.apptype)));
            o.addProperty("ismanager", manages(a, uid) ? 1 : 0);
            o.addProperty("iscreater", a.creator == uid ? 1 : 0);
            o.addProperty("invitecode", a.invitecode);
            o.addProperty("memo", a.memo);
            StringBuilder ids = new StringBuilder();
            JsonArray modules = new JsonArray();
            for (Integer id : a.modules) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(id);
                modules.add(StubServer.GSON.toJsonTree(catalogue.module(id)));
            }
            o.addProperty("modellist", ids.toString());
            o.addProperty("flag", a.flag);
            o.add("modelname", modules);
            return o;
        }
    }

    // endregion

    private Object createapp(StubServer.Request req, Accounts.User u) {
        int typeId = req.intValue("apptype", 0);
        Catalogue.AppType type = catalogue.appType(typeId);
        if (type == null) {
            throw new StubServer.ApiError(105, "应用类型不存在");
        }
        List<Integer> ids = Catalogue.parseIds(req.str("modellist"));
        if (ids.isEmpty()) {
            ids = Catalogue.parseIds(type.default_model);
        }
        ids = catalogue.checkModules(ids);
        App a = new App();
        a.appboxid = nextAppId++;
        String name = req.nonEmpty("appname");
        if (name == null) {
            String owner = u.realname == null || u.realname.isEmpty() ? "我" : u.realname;
            name = owner + "的" + type.type_name;
        }
        a.appname = name;
        a.apptype = typeId;
        a.memo = req.str("memo");
        a.invitecode = newInviteCode();
        a.creator = u.uid;
        a.modules.addAll(ids);
        apps.put(a.appboxid, a);
        addMember(a, u.uid, true);
        current.put(u.uid, a.appboxid);
        JsonObject o = new JsonObject();
        o.add("app_data", appData(a, u.uid));
        return o;
    }

    private Object intoapp(StubServer.Request req, Accounts.User u) {
        App a = appByInviteCode(req.nonEmpty("invitecode"));
        if (a == null) {
            throw new StubServer.ApiError(106, "邀请码不存在");
        }
        if (!a.members.containsKey(u.uid)) {
            addMember(a, u.uid, false);
        }
        current.put(u.uid, a.appboxid);
        return appState(u.uid);
    }

    private Object appmemberlist(StubServer.Request req, Accounts.User u) {
        App a = needApp(req);
        if (!a.members.containsKey(u.uid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        JsonArray list = new JsonArray();
        for (Long uid : a.members.keySet()) {
            Accounts.User m = accounts.user(uid);
            if (m != null) {
                list.add(accounts.profile(m));
            }
        }
        JsonObject o = new JsonObject();
        o.add("memberlist", list);
        return o;
    }

    private Object delapp(StubServer.Request req, Accounts.User u) {
        App a = needApp(req);
        if (a.creator != u.uid) {
            throw new StubServer.ApiError(107, "无权限");
        }
        for (Long uid : new ArrayList<Long>(a.members.keySet())) {
            removeMember(a, uid);
        }
        apps.remove(a.appboxid);
        return objectCode("151", "删除成功");
    }

    /** flag 1: a manager removes the member uid; flag 0: the session user leaves. */
    private Object delappmember(StubServer.Request req, Accounts.User u) {
        App a = needApp(req);
        long target = req.intValue("uid", 0);
        boolean byManager = req.intValue("flag", 0) == 1;
        if (byManager) {
            if (!manages(a, u.uid)) {
                throw new StubServer.ApiError(107, "无权限");
            }
        } else {
            if (target != 0 && target != u.uid) {
                throw new StubServer.ApiError(107, "无权限");
            }
            target = u.uid;
        }
        if (!a.members.containsKey(target)) {
            throw new StubServer.ApiError(105, "该用户不是应用成员");
        }
        if (target == a.creator) {
            throw new StubServer.ApiError(107, byManager ? "不能移除应用创建者" : "创建者不能退出应用，请删除应用");
        }
        removeMember(a, target);
        return objectCode("152", byManager ? "移除成功" : "已退出应用");
    }

    private Object modappname(StubServer.Request req, Accounts.User u) {
        App a = needApp(req);
        if (!manages(a, u.uid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        String name = req.nonEmpty("appname");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.ApiError(105, "请输入应用名称");
        }
        a.appname = name.trim();
        return objectCode("160", "修改成功");
    }

    private Object addmodel(StubServer.Request req, Accounts.User u) {
        App a = currentApp(u.uid);
        if (a == null) {
            throw new StubServer.ApiError(108, "应用不存在");
        }
        if (!manages(a, u.uid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        JsonElement e = req.json() == null ? null : req.json().get("func_list");
        if (e == null || !e.isJsonArray()) {
            throw new StubServer.ApiError(105, "参数错误");
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement x : e.getAsJsonArray()) {
            try {
                ids.add(x.isJsonNull() ? null : Integer.valueOf(x.getAsInt()));
            } catch (RuntimeException ex) {
                throw new StubServer.ApiError(105, "参数错误");
            }
        }
        ids = catalogue.checkModules(ids);
        if (ids.isEmpty()) {
            throw new StubServer.ApiError(105, "请至少选择一个功能");
        }
        a.modules.clear();
        a.modules.addAll(ids);
        return appState(u.uid);
    }

    private Object changeapp(StubServer.Request req, Accounts.User u) {
        App a = needApp(req);
        if (!a.members.containsKey(u.uid)) {
            throw new StubServer.ApiError(107, "无权限");
        }
        current.put(u.uid, a.appboxid);
        return appState(u.uid);
    }

    // region 工具

    private App needApp(StubServer.Request req) {
        App a = apps.get((long) req.intValue("appboxid", 0));
        if (a == null) {
            throw new StubServer.ApiError(108, "应用不存在");
        }
        return a;
    }

    private static boolean manages(App a, long uid) {
        return a.creator == uid || Boolean.TRUE.equals(a.members.get(uid));
    }

    private void addMember(App a, long uid, boolean manager) {
        a.members.put(uid, manager);
        List<Long> ids = userApps.get(uid);
        if (ids == null) {
            ids = new ArrayList<Long>();
            userApps.put(uid, ids);
        }
        ids.add(a.appboxid);
    }

    private void removeMember(App a, long uid) {
        a.members.remove(uid);
        List<Long> ids = userApps.get(uid);
        if (ids != null) {
            ids.remove(Long.valueOf(a.appboxid));
        }
        Long cur = current.get(uid);
        if (cur != null && cur == a.appboxid) {
            current.remove(uid);
        }
    }

    private String newInviteCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(StubServer.randomInt(CODE_CHARS.length())));
            }
            String code = sb.toString();
            if (appByInviteCode(code) == null) {
                return code;
            }
        }
    }

    private JsonElement appCur(long uid) {
        App a = currentApp(uid);
        return a == null ? JsonNull.INSTANCE : appData(a, uid);
    }

    private JsonArray appList(long uid) {
        JsonArray list = new JsonArray();
        for (App a : appsOf(uid)) {
            list.add(appData(a, uid));
        }
        return list;
    }

    /** {app_list, app_cur}: the answer of intoapp, addmodel and changeapp. */
    private JsonObject appState(long uid) {
        JsonObject o = new JsonObject();
        o.add("app_list", appList(uid));
        o.add("app_cur", appCur(uid));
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
