/*
 * Base sign-up callback; subclasses override done to handle the exception.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class SignUpCallback {
    public void done(ParseException e){
    }
}
