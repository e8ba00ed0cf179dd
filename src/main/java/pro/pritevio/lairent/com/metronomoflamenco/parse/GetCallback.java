package pro.pritevio.lairent.com.metronomoflamenco.parse;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;

public class GetCallback<T> {

    /**
     * Always takes UserData regardless of T; the base body does nothing.
     */
    protected void done(UserData obj, ParseException e) {
        // Stub method
    }
}
