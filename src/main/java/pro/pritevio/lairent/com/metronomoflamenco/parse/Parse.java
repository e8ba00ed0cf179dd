package pro.pritevio.lairent.com.metronomoflamenco.parse;

import android.app.Application;

public class Parse {
    /**
     * Does nothing, so no client configuration is stored or checked.
     */
    public static void initialize(Application app, String CLIENT_ID, String CLIENT_SECRET) {
        // Stub method
    }

    /**
     * Does nothing; pin and local datastore calls elsewhere have no store behind them.
     */
    public static void enableLocalDatastore(Application app) {
        // Stub method
    }
}
