/*
 * Collects filters, order keys, selected keys and includes through setters, then find runs them. A
 * backend find passes the class, optional id list, equality and substring filters and order keys
 * to Backend.find. Once the query is marked local, it runs Backend.filter over the pinned records
 * of that class instead. Each record becomes an object through create and fill, is trimmed to the
 * selected keys, and has its included pointers fetched from the same source. Background variants
 * run find on the calling thread and post only the callback.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * Finds objects of one class on the backend, or in the local datastore after fromLocalDatastore
 * or fromPin; background finds answer on the main thread.
 */
public class ParseQuery<T> {
    final String mClassName;
    /**
     * mIds is set only by ParseRelation.getQuery, and local finds pass null ids instead. mKeys
     * stays null to keep every field.
     */
    List<String> mIds, mKeys;
    final ArrayList<String> mIncludes = new ArrayList<>(), mOrder = new ArrayList<>();
    final HashMap<String, Object> mEqual = new HashMap<>();
    final HashMap<String, String> mContains = new HashMap<>();
    boolean mLocal;
    String mPin;

    public ParseQuery(String className) {
        mClassName = className;
    }

    public void selectKeys(List<String> keys) {
        mKeys = keys;
    }

    List<T> find() {
        List<Map<String, Object>> records = mLocal
                ? Backend.filter(ParseObject.pinned(mClassName, mPin), null, mEqual, mContains, mOrder)
                : Backend.find(mClassName, mIds, mEqual, mContains, mOrder);
        ArrayList<T> objects = new ArrayList<>();
        for (Map<String, Object> record : records) {
            ParseObject object = ParseObject.create(mClassName, (String) record.get("objectId")).fill(record);
            if (mKeys != null) {
                // Trims fields after fill; objectId is held apart from mFields, so it survives.
                object.mFields.keySet().retainAll(mKeys);
            }
            for (String key : mIncludes) {
                // Included pointers are fetched from pins when the query is local, otherwise from
                // the backend.
                object.include(key, mLocal);
            }
            objects.add((T) object);
        }
        return objects;
    }

    /**
     * Throws OBJECT_NOT_FOUND when nothing matches.
     */
    public T getFirst() throws ParseException {
        List<T> objects = find();
        if (objects.isEmpty()) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
        }
        return objects.get(0);
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        final List<T> objects = find();
        // An empty result gives null plus OBJECT_NOT_FOUND; otherwise the first object and a null
        // error.
        ParseObject.post(() -> callback.done(objects.isEmpty() ? null : objects.get(0), objects.isEmpty()
                ? new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query") : null));
    }

    public static ParseQuery getQuery(String className) {
        return new ParseQuery(className);
    }

    public static ParseQuery getQuery(Class myClass) {
        return new ParseQuery(ParseObject.className(myClass));
    }

    public void findInBackground(final FindCallback<T> callback) {
        final List<T> objects = find();
        // An empty result arrives as an empty list with a null error.
        ParseObject.post(() -> callback.done(objects, null));
    }

    public void include(String key) {
        mIncludes.add(key);
    }

    public void fromLocalDatastore() {
        mLocal = true;
    }

    public void whereEqualTo(String key, Object value) {
        mEqual.put(key, value);
    }

    public void whereContains(String key, String substring) {
        mContains.put(key, substring);
    }

    public void fromPin(String label) {
        // Limits a local find to one label, while fromLocalDatastore alone leaves mPin null, which
        // merges every label.
        mLocal = true;
        mPin = label;
    }
    public void orderByDescending(String key) {
        // Replaces any earlier order keys, whereas addDescendingOrder appends one after them.
        mOrder.clear();
        mOrder.add(key);
    }

    public void addDescendingOrder(String key) {
        mOrder.add(key);
    }

}
