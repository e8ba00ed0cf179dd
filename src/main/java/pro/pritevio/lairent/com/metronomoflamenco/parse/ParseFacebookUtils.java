package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.Date;

public class ParseFacebookUtils {
    /**
     * Does nothing with the id.
     */
    public static void initialize(String facebookAppId) {
        // Stub method
    }
    /**
     * Does nothing, so the login callback is never reached.
     */
    public static void logIn(String permissions, String fbActivity, Date fbExpirationDate, LogInCallback callBack) {
        // Stub method
    }

}
