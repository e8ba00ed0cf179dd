package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.List;

public class FindCallback<T> {
    /**
     * This is a method named like the class, not a constructor, and it does nothing.
     */
    void FindCallback() {

    }
    /**
     * Receives query results; the base body ignores both list and error.
     */
    protected void done(List<T> list, ParseException parseException){
    }
}
