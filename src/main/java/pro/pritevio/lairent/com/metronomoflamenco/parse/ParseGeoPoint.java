/*
 * Mutable latitude and longitude pair, where the no-argument constructor leaves both at 0.0.
 * ParseObject converts it to and from a map whose __type is "GeoPoint".
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class ParseGeoPoint {
    private double mLatitude, mLongitude;

    public ParseGeoPoint() {
    }

    public ParseGeoPoint(double latitud, double longitud) {
        mLatitude = latitud;
        mLongitude = longitud;
    }

    public void setLatitude(double lat) {
        mLatitude = lat;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }
}
