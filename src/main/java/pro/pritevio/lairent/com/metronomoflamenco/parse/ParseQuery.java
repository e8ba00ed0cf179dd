package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.List;

public class ParseQuery<T> {
    public ParseQuery() {
        // Stub method
    }

    public ParseQuery(String classUserLoops) {
        // Stub method
    }

    public void selectKeys(List<String> arrayTrackIds) {
        // Stub method
    }

    /**
     * Always throws, so the synchronous path never yields an object.
     */
    public ParseObject getFirst() throws ParseException{
        throw new ParseException();
    }

    public void getFirstInBackground(GetCallback callback) {
        // Stub method
    }

    public static ParseQuery getQuery(String classUserLoops) {
        // Returns a new query, unlike the Class overload, which returns null.
        return new ParseQuery();
    }

    public static ParseQuery getQuery(Class myClass) {
        // Always null; any chained call throws NullPointerException.
        return null;
    }

    /**
     * Does nothing, so the callback's done is never invoked.
     */
    public void findInBackground(FindCallback callback) {
        // Stub method
    }

    public void include(String audioLoop) {
        // Stub method
    }

    public void fromLocalDatastore() {
        // Stub method
    }

    public void whereEqualTo(String owner, String uid) {
        // Stub method
    }

    public void whereEqualTo(String trackId, int i) {
        // Stub method
    }

    public void whereEqualTo(String isPublic, boolean b) {
        // Stub method
    }

    public void whereContains(String fileURL, String activeUserId) {
        // Stub method
    }

    public void fromPin(String classUserLoops) {
        // Stub method
    }
    public void orderByDescending(String addedAt) {
        // Stub method
    }

    public void addDescendingOrder(String addedAt) {
        // Stub method
    }

}
