// Stand-in for the support-annotations Nullable marker.
package android.support.annotation;

public @interface Nullable {
}
