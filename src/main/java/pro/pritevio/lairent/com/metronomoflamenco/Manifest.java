/*
 * Declares one permission name as a string constant, nested under a permission class.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.examplestudio.pritevio.permission.C2D_MESSAGE";
    }
}
