/*
 * Gives the great-circle distance between two latitude/longitude points in degrees, using the
 * spherical law of cosines, with deg2rad and rad2deg doing the angle conversions.
 */
package it.ixdavia.doghealth.utils;

public class PlaceUtils {

    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can take the cosine of equal points just above 1, where acos gives NaN.
        dist = Math.acos(Math.min(dist, 1.0));
        dist = rad2deg(dist);
        // One degree of arc is 60 nautical miles, and multiplying by 1.1515 gives statute miles.
        // Two points one degree of latitude apart give 69.09 miles, or 111.19 with 'K'. Any unit
        // other than 'K' or 'N' returns miles.
        dist = dist * 60 * 1.1515;
        if (unit=='K') {
            dist = dist * 1.609344;
        } else if (unit=='N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
