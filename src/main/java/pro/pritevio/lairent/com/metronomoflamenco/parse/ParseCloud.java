package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.HashMap;

import backend.Backend;

public class ParseCloud {
    /**
     * Runs the function on the backend; an object it returns is handed over fetched. An unknown
     * function or argument gives OBJECT_NOT_FOUND.
     */
    public static void callFunctionInBackground(String nombreEventoCloud, HashMap<String, Object> eventParams, final FunctionCallback callBack) {
        final Object result = ParseObject.in(Backend.call(nombreEventoCloud, eventParams));
        if (result instanceof ParseObject) {
            ((ParseObject) result).fetch(false);
        }
        ParseObject.post(() -> callBack.done(result, result != null ? null
                : new ParseException(ParseException.OBJECT_NOT_FOUND, nombreEventoCloud + " failed")));
    }

}
