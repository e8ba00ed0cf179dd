/*
 * Base callback for getFirstInBackground; done receives the first match or OBJECT_NOT_FOUND.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class GetCallback<T> {

    protected void done(T obj, ParseException e) {
    }
}
