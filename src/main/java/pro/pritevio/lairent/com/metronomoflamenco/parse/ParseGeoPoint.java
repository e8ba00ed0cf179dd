package pro.pritevio.lairent.com.metronomoflamenco.parse;

/**
 * Holds no state: setters discard values and getters always return 0.
 */
public class ParseGeoPoint {
    public ParseGeoPoint() {
        // Stub method
    }

    /**
     * Coordinates passed here are discarded.
     */
    public ParseGeoPoint(double latitud, double longitud) {
        // Stub method
    }

    public void setLatitude(double lat) {
        // Stub method
    }

    public void setLongitude(double longitude) {
        // Stub method
    }

    public double getLongitude() {
        // Always 0 whatever was set.
        return 0;
    }

    public double getLatitude() {
        return 0;
    }
}
