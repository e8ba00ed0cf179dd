package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class ParseRelation<T> {
    /**
     * Always null; callers must check before using the query.
     */
    public ParseQuery getQuery() {
        // Stub method
        return null;
    }
}
