/*
 * Names a relation field of an owner object and turns it into a query over the ids listed in the
 * owner's backend record.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

public class ParseRelation<T> {
    final ParseObject mOwner;
    final String mKey;

    ParseRelation(ParseObject owner, String key) {
        mOwner = owner;
        mKey = key;
    }

    /**
     * Finds the objects the backend holds in this relation; none while the owner is unsaved.
     */
    public ParseQuery<T> getQuery() {
        // Reads the owner afresh from the backend, since fill never copies relation fields. When
        // the owner record or field is missing, the query keeps the owner's class with an empty id
        // list.
        Map<String, Object> owner = Backend.get(mOwner.mClassName, mOwner.getObjectId());
        Map<String, Object> relation = owner == null ? null : (Map<String, Object>) owner.get(mKey);
        ParseQuery<T> query = new ParseQuery<>(relation == null ? mOwner.mClassName : (String) relation.get("className"));
        query.mIds = relation == null ? new ArrayList<String>() : new ArrayList<>((List<String>) relation.get("objectIds"));
        return query;
    }
}
