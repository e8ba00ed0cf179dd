// Stand-in for the support-annotations NonNull marker.
package android.support.annotation;

public @interface NonNull {
}
