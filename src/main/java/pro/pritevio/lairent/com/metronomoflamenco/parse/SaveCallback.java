/*
 * Base callback for saves and pins; done receives null here.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class SaveCallback {
    protected void done(ParseException e){
    }
}
