/*
 * Base callback for cloud function calls; done receives the result or an error.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class FunctionCallback<T> {
    protected void done(T object, ParseException exception)  {
    }

}
