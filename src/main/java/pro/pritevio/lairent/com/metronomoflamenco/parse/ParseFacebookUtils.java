package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.Date;

public class ParseFacebookUtils {
    /**
     * No Facebook link exists here, so there is nothing to set up.
     */
    public static void initialize(String facebookAppId) {
    }
    /**
     * No Facebook link exists here: answers OBJECT_NOT_FOUND on the main thread.
     */
    public static void logIn(String facebookId, String accessToken, Date fbExpirationDate, final LogInCallback callBack) {
        ParseObject.post(() -> callBack.done(null,
                new ParseException(ParseException.OBJECT_NOT_FOUND, "facebook log-in is not available here")));
    }

}
