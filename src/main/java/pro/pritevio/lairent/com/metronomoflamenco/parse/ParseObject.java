/*
 * Holds one backend object as a field map plus a class name and objectId, and converts between
 * client values and stored records. put and fill pass values through in, which turns JSON, pointer
 * maps and geo point maps into maps, lists, ParseObject and ParseGeoPoint. record and save pass
 * values through out, which turns objects back into pointer maps. Saves go to Backend.save, and
 * fetches read Backend.get or the in-memory pins in sPins, which pin writes and pinned reads under
 * the class lock. The "InBackground" methods do their work on the calling thread and post only the
 * callback to the main looper.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.internal.zzbjp;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParsePalo;

/**
 * An object of the backend, kept field by field; saves and finds copy its record to and from the
 * backend stand-in. As a FirebaseUser its uid is the objectId; the other auth members hold nothing.
 */
public class ParseObject extends FirebaseUser {
    /**
     * Class name (as produced by className) to registered class; create consults it so stored
     * records come back as the right subclass.
     */
    static final HashMap<String, Class> sSubclasses = new HashMap<>();
    /** The local datastore: label -> key() -> record. */
    static final HashMap<String, LinkedHashMap<String, Map<String, Object>>> sPins = new HashMap<>();
    /**
     * Derived from the runtime class at construction; create overwrites it, so an unregistered
     * name still yields a plain ParseObject carrying that name.
     */
    String mClassName = className(getClass());
    /**
     * Null until the first save; key and out both branch on this.
     */
    String mObjectId;
    /**
     * Holds client-form values (already passed through in); record converts them to stored form.
     */
    final HashMap<String, Object> mFields = new HashMap<>();

    /**
     * Any ParseUser or subclass maps to "_User", ParsePalo to "Palos", and anything else to its
     * simple name. registerSubclass, createWithoutData and getQuery(Class) all key on this.
     */
    static String className(Class myClass) {
        return ParseUser.class.isAssignableFrom(myClass) ? "_User"
                : myClass == ParsePalo.class ? "Palos" : myClass.getSimpleName();
    }

    /** An object of that class (its registered subclass) holding no fields yet. */
    static ParseObject create(String className, String objectId) {
        ParseObject object;
        try {
            // An unregistered name falls back to plain ParseObject; a registered class needs an
            // invocable no-argument constructor, or the reflective failure is rethrown as
            // IllegalStateException.
            Class myClass = sSubclasses.get(className);
            object = myClass == null ? new ParseObject() : (ParseObject) myClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        object.mClassName = className;
        object.mObjectId = objectId;
        return object;
    }

    /**
     * Queues on the main looper, so the runnable runs later even when called from the main thread.
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Client value of a stored one: JSON as maps and lists, pointers as objects to fetch. */
    static Object in(Object v) {
        // JSONObject and JSONArray are first flattened one level into a map or list. They then
        // fall through to the generic branches below, which recurse into each element.
        if (v instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, ((JSONObject) v).opt(key));
            }
            v = map;
        }
        if (v instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                list.add(((JSONArray) v).opt(i));
            }
            v = list;
        }
        // Lists are copied element by element, so nested pointers and points are converted at
        // every depth.
        if (v instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List) v) {
                list.add(in(o));
            }
            return list;
        }
        if (!(v instanceof Map)) {
            // Scalars and objects pass through unchanged, except JSONObject.NULL, which becomes
            // Java null.
            return v == JSONObject.NULL ? null : v;
        }
        Map<String, Object> map = (Map<String, Object>) v;
        // A pointer becomes an empty object of its class holding only the objectId; callers fetch
        // it to get its fields.
        if ("Pointer".equals(map.get("__type"))) {
            return create((String) map.get("className"), (String) map.get("objectId"));
        }
        if ("GeoPoint".equals(map.get("__type"))) {
            // Both coordinates must be present and numeric; a missing one ends in a
            // NullPointerException.
            return new ParseGeoPoint(((Number) map.get("latitude")).doubleValue(), ((Number) map.get("longitude")).doubleValue());
        }
        // Any other map, including one with an unknown __type, is copied with its values
        // converted.
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            copy.put(e.getKey(), in(e.getValue()));
        }
        return copy;
    }

    /**
     * Stored value of a client one: objects become pointers, saved first when new (label null)
     * or pinned too when they hold fields (pinning under label).
     */
    static Object out(Object v, String label) {
        // A null label means a save, so an unsaved referenced object is saved first and the
        // pointer carries its new objectId.
        if (v instanceof ParseObject) {
            ParseObject object = (ParseObject) v;
            if (label == null && object.mObjectId == null) {
                object.save();
            }
            // Under a label, a referenced object with fields is pinned too, so its pointer
            // resolves locally. An object without fields, such as an unfetched pointer, is not
            // pinned, and an unsaved one is not saved, leaving objectId null in the pointer.
            if (label != null && !object.mFields.isEmpty()) {
                pin(label, object);
            }
            // Only className and objectId are kept, and the referenced object's fields are not
            // embedded.
            HashMap<String, Object> pointer = new HashMap<>();
            pointer.put("__type", "Pointer");
            pointer.put("className", object.mClassName);
            pointer.put("objectId", object.mObjectId);
            return pointer;
        }
        if (v instanceof ParseGeoPoint) {
            HashMap<String, Object> point = new HashMap<>();
            point.put("__type", "GeoPoint");
            point.put("latitude", ((ParseGeoPoint) v).getLatitude());
            point.put("longitude", ((ParseGeoPoint) v).getLongitude());
            return point;
        }
        // Lists and maps are rebuilt recursively with the same label, so nested objects get the
        // same save-or-pin handling as top-level ones.
        if (v instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List) v) {
                list.add(out(o, label));
            }
            return list;
        }
        if (v instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                map.put(e.getKey(), out(e.getValue(), label));
            }
            return map;
        }
        // Strings, numbers, booleans and null pass through unchanged.
        return v;
    }

    Map<String, Object> record(String label) {
        // out returns a fresh HashMap for a map, so adding objectId here leaves mFields untouched;
        // objectId is null for an unsaved object.
        Map<String, Object> record = (Map<String, Object>) out(mFields, label);
        record.put("objectId", mObjectId);
        return record;
    }

    /** Takes the fields of a record; relations stay on the backend. */
    ParseObject fill(Map<String, Object> record) {
        // Merges the record into the fields, and fields already held but absent from the record
        // are kept.
        for (Map.Entry<String, Object> e : record.entrySet()) {
            Object v = e.getValue();
            // objectId is skipped because it lives in mObjectId. Relation fields are skipped so
            // getRelation reads them from the backend.
            if (!e.getKey().equals("objectId") && !(v instanceof Map && "Relation".equals(((Map) v).get("__type")))) {
                mFields.put(e.getKey(), in(v));
            }
        }
        return this;
    }

    void fetch(boolean fromLocalDatastore) {
        // The local path looks up key() under any label, and the remote path looks up class and
        // objectId. When nothing is found, the current fields stay and no error is raised.
        Map<String, Object> record = fromLocalDatastore ? pinned(key()) : Backend.get(mClassName, mObjectId);
        if (record != null) {
            fill(record);
        }
    }

    /** Fetches the object (or each object of the list) under key. */
    void include(String key, boolean fromLocalDatastore) {
        Object v = mFields.get(key);
        // A missing key yields a singleton list holding null; that null and any non-object
        // elements are skipped by the instanceof check.
        for (Object o : v instanceof List ? (List) v : Collections.singletonList(v)) {
            if (o instanceof ParseObject) {
                ((ParseObject) o).fetch(fromLocalDatastore);
            }
        }
    }

    void save() {
        // Converting with label null saves referenced unsaved objects first, and the objectId
        // returned by Backend.save replaces the current one.
        mObjectId = Backend.save(mClassName, record(null));
    }

    String key() {
        // An unsaved object is keyed by identity hash, like "Palos/@123", so it can be pinned
        // before it has an id; after saving, the key becomes "Palos/" plus its objectId.
        return mClassName + "/" + (mObjectId == null ? "@" + System.identityHashCode(this) : mObjectId);
    }

    static synchronized void pin(String label, ParseObject object) {
        LinkedHashMap<String, Map<String, Object>> pins = sPins.get(label);
        if (pins == null) {
            sPins.put(label, pins = new LinkedHashMap<>());
        }
        // Drops the entry this instance held under its identity key before saving, so pinning
        // again after a save replaces that entry instead of leaving two.
        pins.remove(object.mClassName + "/@" + System.identityHashCode(object));
        // record(label) also pins referenced objects. Putting an existing key into the
        // LinkedHashMap keeps its first position, so local result order follows first-pin order.
        pins.put(object.key(), object.record(label));
    }

    /** The pinned record with that key, under any label. */
    static synchronized Map<String, Object> pinned(String key) {
        // Labels are visited in HashMap order, so for a key pinned under several labels, which
        // record is returned is not fixed.
        for (LinkedHashMap<String, Map<String, Object>> pins : sPins.values()) {
            if (pins.containsKey(key)) {
                return pins.get(key);
            }
        }
        return null;
    }

    /** The pinned records of a class, under that label or (label null) any. */
    static synchronized List<Map<String, Object>> pinned(String className, String label) {
        // Merging by key removes duplicates across labels, and a later label's record for the same
        // key replaces an earlier one.
        LinkedHashMap<String, Map<String, Object>> all = new LinkedHashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, Map<String, Object>>> e : sPins.entrySet()) {
            if (label == null || label.equals(e.getKey())) {
                all.putAll(e.getValue());
            }
        }
        ArrayList<Map<String, Object>> records = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : all.entrySet()) {
            // Matching "className/" rather than the bare name keeps "Palo" from also matching
            // "Palos/...".
            if (e.getKey().startsWith(className + "/")) {
                records.add(e.getValue());
            }
        }
        return records;
    }

    public ParseRelation getRelation(String key) {
        // Only pairs this object with the key; the relation's contents are read from the backend
        // when getQuery runs.
        return new ParseRelation(this, key);
    }

    public static void pinAllInBackground(String label, List list, final SaveCallback callback) {
        // Pins on the calling thread, and each element must be a ParseObject or the cast throws
        // ClassCastException.
        for (Object object : list) {
            pin(label, (ParseObject) object);
        }
        // The two-argument overload passes null, so no callback is posted.
        if (callback != null) {
            post(() -> callback.done(null));
        }
    }

    public static void pinAllInBackground(String label, List list) {
        pinAllInBackground(label, list, null);
    }

    public static void unpinAllInBackground(String label, final DeleteCallback callback) {
        // Drops the label with every record under it, while records pinned under other labels
        // remain; the callback is posted unconditionally.
        synchronized (ParseObject.class) {
            sPins.remove(label);
        }
        post(() -> callback.done(null));
    }

    public void pinInBackground(String label) {
        // Pins at once on the calling thread, with no callback.
        pin(label, this);
    }

    public void unpin(String label) throws ParseException {
        synchronized (ParseObject.class) {
            LinkedHashMap<String, Map<String, Object>> pins = sPins.get(label);
            if (pins != null) {
                // Both keys this instance may have used are removed, so unpinning works whether
                // the object was pinned before or after its first save.
                pins.remove(mClassName + "/@" + System.identityHashCode(this));
                pins.remove(key());
            }
        }
    }

    public static void saveAllInBackground(List setOfObjects) {
        // Saves one at a time in list order on the calling thread; saveInBackground and
        // saveEventually below also save immediately.
        for (Object object : setOfObjects) {
            ((ParseObject) object).save();
        }
    }

    public void saveInBackground() {
        save();
    }

    public void saveInBackground(final SaveCallback callback) {
        save();
        // done receives null here, after save has already returned.
        post(() -> callback.done(null));
    }

    public void saveEventually() {
        save();
    }

    public static ParseObject createWithoutData(Class myClass, String id) {
        // For example, createWithoutData(ParseUser.class, id) gives a "_User" object holding only
        // that id, built from the class registered under "_User" if any.
        return create(className(myClass), id);
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void put(String field, Object value) {
        // Values go through in, so JSON and pointer maps are stored in client form, and a passed
        // list is copied, so later changes to it don't show here.
        mFields.put(field, in(value));
    }

    public boolean getBoolean(String key) {
        // Only a stored Boolean.TRUE gives true; a missing or non-Boolean value gives false.
        return Boolean.TRUE.equals(mFields.get(key));
    }

    public int getInt(String key) {
        Object v = mFields.get(key);
        // A missing or non-numeric value gives 0, and intValue truncates, e.g. 3.9 gives 3.
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String key) {
        Object v = mFields.get(key);
        // A missing or non-numeric value gives 0.
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public String getString(String key) {
        // A missing key gives null, and a value that is not a String throws ClassCastException.
        return (String) mFields.get(key);
    }

    public JSONArray getJSONArray(String key) {
        List list = getList(key);
        // Wraps the stored list in a new JSONArray, so edits to it are not written back; a missing
        // key gives null.
        return list == null ? null : new JSONArray(list);
    }

    public HashMap<String,Object> getMap(String key) {
        return (HashMap<String, Object>) mFields.get(key);
    }

    public List getList(String key) {
        return (List) mFields.get(key);
    }

    public ParseObject getParseObject(String key) {
        return (ParseObject) mFields.get(key);
    }

    public ParseGeoPoint getParseGeoPoint(String key) {
        return (ParseGeoPoint) mFields.get(key);
    }

    public List get(String key) {
        // Same as getList: whatever the key holds is cast to List.
        return (List) mFields.get(key);
    }

    public static void registerSubclass(Class myClass) {
        // Keyed through className, so registering ParsePalo fills "Palos", and the latest
        // ParseUser subclass registered takes "_User".
        sSubclasses.put(className(myClass), myClass);
    }

    @Override
    @NonNull
    public String getUid() {
        // The objectId serves as the uid, so it is null until the first save.
        return mObjectId;
    }

    @Override
    @NonNull
    public String getProviderId() {
        // This and each remaining FirebaseUser override hold no data: they return null or false,
        // or do nothing.
        return null;
    }

    @Override
    public boolean isAnonymous() {
        return false;
    }

    @Override
    @Nullable
    public List<String> getProviders() {
        return null;
    }

    @Override
    @NonNull
    public List<? extends UserInfo> getProviderData() {
        return null;
    }

    @Override
    @NonNull
    public FirebaseUser zzR(@NonNull List<? extends UserInfo> list) {
        return null;
    }

    @Override
    public FirebaseUser zzaT(boolean b) {
        return null;
    }

    @Override
    @NonNull
    public FirebaseApp zzTV() {
        return null;
    }

    @Override
    @Nullable
    public String getDisplayName() {
        return null;
    }

    @Override
    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }

    @Override
    @Nullable
    public String getEmail() {
        return null;
    }

    @Override
    public boolean isEmailVerified() {
        return false;
    }

    @Override
    @NonNull
    public zzbjp zzTW() {
        return null;
    }

    @Override
    public void zza(@NonNull zzbjp data) {
    }

    @Override
    @NonNull
    public String zzTX() {
        return null;
    }

    @Override
    @NonNull
    public String zzTY() {
        return null;
    }

}
