// Stand-in for the app's backend server, which can't be had: in-memory classes of records seeded
// from /backend_seed.json, answering finds, saves and the cloud function likeLoop.
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {
    private static HashMap<String, LinkedHashMap<String, Map<String, Object>>> sClasses;

    private static LinkedHashMap<String, Map<String, Object>> table(String className) {
        if (sClasses == null) {
            sClasses = new HashMap<>();
            try (InputStream in = Backend.class.getResourceAsStream("/backend_seed.json")) {
                JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                    String name = it.next();
                    for (Object record : (List<Object>) plain(seed.get(name))) {
                        save(name, (Map<String, Object>) record);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("backend seed /backend_seed.json", e);
            }
        }
        LinkedHashMap<String, Map<String, Object>> table = sClasses.get(className);
        if (table == null) {
            sClasses.put(className, table = new LinkedHashMap<>());
        }
        return table;
    }

    /** JSON values as the records hold them: objects as maps, arrays as lists. */
    private static Object plain(Object v) {
        if (v instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, plain(((JSONObject) v).opt(key)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                list.add(plain(((JSONArray) v).opt(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }

    public static synchronized Map<String, Object> get(String className, String objectId) {
        return table(className).get(objectId);
    }

    public static synchronized List<Map<String, Object>> find(String className, Collection<String> ids,
            Map<String, Object> equal, Map<String, String> contains, List<String> descending) {
        return filter(table(className).values(), ids, equal, contains, descending);
    }

    /**
     * The records (with those ids when ids is not null) whose fields equal / contain the given
     * values, ordered by the descending keys in turn. The client's local datastore uses it too.
     */
    public static List<Map<String, Object>> filter(Collection<Map<String, Object>> records, Collection<String> ids,
            Map<String, Object> equal, Map<String, String> contains, List<String> descending) {
        ArrayList<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : records) {
            boolean match = ids == null || ids.contains(r.get("objectId"));
            for (Map.Entry<String, Object> e : equal.entrySet()) {
                match &= e.getValue().equals(r.get(e.getKey()));
            }
            for (Map.Entry<String, String> e : contains.entrySet()) {
                match &= r.get(e.getKey()) instanceof String && ((String) r.get(e.getKey())).contains(e.getValue());
            }
            if (match) {
                found.add(r);
            }
        }
        found.sort((a, b) -> {
            for (String key : descending) {
                int c = compare(b.get(key), a.get(key));
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        });
        return found;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** Stores a new record (given a new objectId) or updates the fields of a stored one. */
    public static synchronized String save(String className, Map<String, Object> record) {
        String id = (String) record.get("objectId");
        if (id == null) {
            record.put("objectId", id = UUID.randomUUID().toString().substring(0, 10));
        }
        Map<String, Object> stored = table(className).get(id);
        if (stored == null) {
            table(className).put(id, record);
        } else {
            stored.putAll(record);
        }
        return id;
    }

    /**
     * likeLoop {userId, objectId, likeIt}: adds or removes the loop in the user's "loopLikes"
     * relation, moving its likesCount by one, and returns a pointer to the loop. Null when the
     * function, the user or the loop is unknown.
     */
    public static synchronized Map<String, Object> call(String name, Map<String, Object> params) {
        Map<String, Object> user = table("_User").get(params.get("userId"));
        Map<String, Object> loop = table("AudioLoop").get(params.get("objectId"));
        if (!name.equals("likeLoop") || user == null || loop == null) {
            return null;
        }
        Map<String, Object> likes = (Map<String, Object>) user.get("loopLikes");
        if (likes == null) {
            user.put("loopLikes", likes = map("__type", "Relation", "className", "AudioLoop", "objectIds", new ArrayList<>()));
        }
        List<Object> ids = (List<Object>) likes.get("objectIds");
        Object id = loop.get("objectId");
        boolean likeIt = Boolean.TRUE.equals(params.get("likeIt"));
        if (likeIt != ids.contains(id)) {
            if (likeIt) {
                ids.add(id);
            } else {
                ids.remove(id);
            }
            Object count = loop.get("likesCount");
            loop.put("likesCount", (count instanceof Number ? ((Number) count).intValue() : 0) + (likeIt ? 1 : -1));
        }
        return map("__type", "Pointer", "className", "AudioLoop", "objectId", id);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
