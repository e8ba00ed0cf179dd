/*
 * Base callback for log-in and become calls; done receives the user or an error.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class LogInCallback {
    public void done(ParseUser parseUser, ParseException e) {
    }
}
