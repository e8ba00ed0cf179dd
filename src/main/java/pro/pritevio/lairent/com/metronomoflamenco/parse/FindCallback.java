/*
 * Base callback for findInBackground; done receives the result list and null.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

import java.util.List;

public class FindCallback<T> {
    protected void done(List<T> list, ParseException parseException){
    }
}
