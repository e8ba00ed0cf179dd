/*
 * Base callback for unpinAllInBackground; subclasses override done, which receives null.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class DeleteCallback {
    protected void done(ParseException e) {
    }
}
