package pro.pritevio.lairent.com.metronomoflamenco.parse;

import android.app.Application;

public class Parse {
    /**
     * The backend stand-in takes no keys, so there is nothing to configure.
     */
    public static void initialize(Application app, String CLIENT_ID, String CLIENT_SECRET) {
    }

    /**
     * The local datastore is always on, kept in memory for the life of the process.
     */
    public static void enableLocalDatastore(Application app) {
    }
}
