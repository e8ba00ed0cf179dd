package pro.pritevio.lairent.com.metronomoflamenco.parse;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses;

public class FunctionCallback<T> {
    /**
     * The result is always typed as an AudioLoop regardless of T.
     */
    protected void done(JSONParseClasses.AudioLoop object, ParseException exception)  {
        // Stub method
    }

}
