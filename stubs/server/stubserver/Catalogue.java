// Part of the backend stand-in: the fixed data (regions, schools, app types, modules, ads) read from catalogue.json.
package stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-only catalogue; serves user.php district, schoollist and ad, which need no session. Loaded from the path in the system property "stubserver.catalogue", else
 * from stubs/server/catalogue.json under the working directory, else from the class path resource
 * /catalogue.json.
 */
public class Catalogue implements StubServer.Handler {

    public static final String DEFAULT_PATH = "stubs/server/catalogue.json";

    /** Serializes as RegionData. */
    public static class Region {
        public String name;
        public int id;
        public int upid;
        public int level;
        public int displayorder;
    }

    public static class School {
        public long schoolid;
        public String name;
        /** Id of the level-3 region. */
        public int district;
    }

    /** Serializes as AppType. */
    public static class AppType {
        public int type;
        public String type_name;
        public String type_desc;
        public String type_pic;
        public String default_model;
    }

    /** Serializes as AppModule; f_type is a Model id, f_id a Function id. */
    public static class Module {
        public int f_id;
        public String f_name;
        public String f_desc;
        public int f_type;
        public String f_type_name;
    }

    /** One item of the ad answer {"list":[{id,title,imgurl,url}]}. */
    public static class Ad {
        public long id;
        public String title;
        public String imgurl;
        public String url;
    }

    private static class Data {
        List<Region> regions;
        List<School> schools;
        List<AppType> app_types;
        List<Module> modules;
        Map<String, List<Ad>> ads;
    }

    private final Map<Integer, Region> regions = new LinkedHashMap<Integer, Region>();
    private final List<School> schools;
    private final Map<Integer, AppType> appTypes = new LinkedHashMap<Integer, AppType>();
    private final Map<Integer, Module> modules = new LinkedHashMap<Integer, Module>();
    private final Map<String, List<Ad>> ads;

    private Catalogue(Data d) {
        if (d == null || d.regions == null || d.schools == null || d.app_types == null
                || d.modules == null || d.ads == null) {
            throw new IllegalStateException("catalogue.json: missing section");
        }
        for (Region r : d.regions) {
            if (regions.put(r.id, r) != null) {
                throw new IllegalStateException("catalogue.json: duplicate region " + r.id);
            }
        }
        for (Region r : d.regions) {
            if (r.upid != 0 && !regions.containsKey(r.upid)) {
                throw new IllegalStateException("catalogue.json: region " + r.id + " has unknown upid");
            }
        }
        for (School s : d.schools) {
            Region r = regions.get(s.district);
            if (r == null || r.level != 3) {
                throw new IllegalStateException("catalogue.json: school " + s.schoolid + " has unknown district");
            }
        }
        schools = d.schools;
        for (Module m : d.modules) {
            if (modules.put(m.f_id, m) != null) {
                throw new IllegalStateException("catalogue.json: duplicate module " + m.f_id);
            }
        }
        for (AppType t : d.app_types) {
            appTypes.put(t.type, t);
            for (int id : parseIds(t.default_model)) {
                if (!modules.containsKey(id)) {
                    throw new IllegalStateException("catalogue.json: type " + t.type + " has unknown module " + id);
                }
            }
        }
        ads = d.ads;
    }

    void install(StubServer server) {
        server.route("user.php", "district", this);
        server.route("user.php", "schoollist", this);
        server.route("user.php", "ad", this);
    }

    @Override
    public Object handle(StubServer.Request req) {
        String mod = req.mod();
        if ("district".equals(mod)) {
            return listAnswer(children(req.intValue("parentID", 0)));
        } else if ("schoollist".equals(mod)) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (School s : schools(req.str("resideprovince"), req.str("residecity"), req.str("residedist"))) {
                JsonObject o = new JsonObject();
                o.addProperty("schoolid", s.schoolid);
                o.addProperty("name", s.name);
                list.add(o);
            }
            return listAnswer(list);
        } else if ("ad".equals(mod)) {
            int position = req.intValue("advPosition", -1);
            if (position < 0) {
                throw new StubServer.ApiError(105, "参数错误");
            }
            return listAnswer(ads(position));
        }
        throw new StubServer.ApiError(404, 404, "接口不存在: user.php?mod=" + mod);
    }

    /** Loads the catalogue as described on the class; fails when it cannot be found or read. */
    public static Catalogue load() {
        return new Catalogue(readData(Data.class));
    }

    /**
     * The catalogue file, found as described on the class, parsed into type; sections that type
     * does not name are ignored. Other areas read their own sections with it.
     */
    public static <T> T readData(Class<T> type) {
        String path = System.getProperty("stubserver.catalogue", DEFAULT_PATH);
        File f = new File(path);
        InputStream in = null;
        try {
            if (f.isFile()) {
                in = new FileInputStream(f);
            } else {
                in = Catalogue.class.getResourceAsStream("/catalogue.json");
            }
            if (in == null) {
                throw new IllegalStateException("catalogue.json not found: " + f.getAbsolutePath());
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return StubServer.GSON.fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException("catalogue.json: " + e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

    /** Parses "1,2,3" (blanks ignored); throws 105 on a non-number. */
    public static List<Integer> parseIds(String csv) {
        List<Integer> ids = new ArrayList<Integer>();
        if (csv == null) {
            return ids;
        }
        for (String part : csv.split(",")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            try {
                ids.add(Integer.parseInt(p));
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(105, "参数错误");
            }
        }
        return ids;
    }

    // region 地区与学校

    public Region region(int id) {
        return regions.get(id);
    }

    /** The regions whose upid is parentId (0 = provinces), by displayorder. */
    public List<Region> children(int parentId) {
        List<Region> list = new ArrayList<Region>();
        for (Region r : regions.values()) {
            if (r.upid == parentId) {
                list.add(r);
            }
        }
        Collections.sort(list, new Comparator<Region>() {
            @Override
            public int compare(Region a, Region b) {
                return a.displayorder != b.displayorder ? a.displayorder - b.displayorder : a.id - b.id;
            }
        });
        return list;
    }

    public School school(long schoolid) {
        for (School s : schools) {
            if (s.schoolid == schoolid) {
                return s;
            }
        }
        return null;
    }

    /**
     * Schools filtered by province, city and district; each filter (null or empty = any) matches a
     * region by id or by name.
     */
    public List<School> schools(String province, String city, String district) {
        List<School> list = new ArrayList<School>();
        for (School s : schools) {
            Region dist = regions.get(s.district);
            Region c = regions.get(dist.upid);
            Region p = c == null ? null : regions.get(c.upid);
            if (matches(district, dist) && matches(city, c) && matches(province, p)) {
                list.add(s);
            }
        }
        return list;
    }

    private static boolean matches(String filter, Region r) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        String f = filter.trim();
        return r != null && (f.equals(String.valueOf(r.id)) || f.equals(r.name));
    }

    // endregion

    // region 应用类型与功能模块

    public List<AppType> appTypes() {
        return new ArrayList<AppType>(appTypes.values());
    }

    public AppType appType(int type) {
        return appTypes.get(type);
    }

    public List<Module> modules() {
        return new ArrayList<Module>(modules.values());
    }

    public Module module(int fId) {
        return modules.get(fId);
    }

    /** Function ids with duplicates dropped; throws 105 when one is not a known module. */
    public List<Integer> checkModules(List<Integer> ids) {
        Set<Integer> seen = new HashSet<Integer>();
        List<Integer> out = new ArrayList<Integer>();
        for (Integer id : ids) {
            if (id == null || !modules.containsKey(id)) {
                throw new StubServer.ApiError(105, "功能模块不存在");
            }
            if (seen.add(id)) {
                out.add(id);
            }
        }
        return out;
    }

    // endregion

    /** The ads of a position; empty for an unknown position. */
    public List<Ad> ads(int position) {
        List<Ad> list = ads.get(String.valueOf(position));
        return list == null ? new ArrayList<Ad>() : new ArrayList<Ad>(list);
    }

    /** {"list":[...]} of the given items, serialized with the stand-in's Gson. */
    public static JsonObject listAnswer(List<?> items) {
        JsonObject o = new JsonObject();
        o.add("list", StubServer.GSON.toJsonTree(items));
        return o;
    }
}
