/*
 * Base callback for password resets; done receives null or EMAIL_NOT_FOUND.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class RequestPasswordResetCallback {

    protected void done(ParseException e){
    }

}
