package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.HashMap;

public class ParseCloud {
    /**
     * Does nothing, so the callback is never invoked.
     */
    public static void callFunctionInBackground(String nombreEventoCloud, HashMap<String, Object> eventParams, FunctionCallback callBack) {
        // Stub method
    }

}
