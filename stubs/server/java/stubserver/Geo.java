// Local stand-in for the campus servers (stubs/server): small geometry helpers (haversine distance,
// bearings, compass/turn names, Google encoded polylines) used by the transit and trip-planner parts.
package stubserver;

import java.util.List;

final class Geo {
    static final double EARTH_RADIUS_M = 6371000.0;

    private Geo() {
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** Initial bearing from point 1 to point 2, degrees 0..360 (0 = north, 90 = east). */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    /** Eight-point compass name of a bearing (NORTH, NORTHEAST, ...). */
    static String compass(double bearing) {
        String[] names = {"NORTH", "NORTHEAST", "EAST", "SOUTHEAST", "SOUTH", "SOUTHWEST", "WEST", "NORTHWEST"};
        return names[(int) Math.round(bearing / 45.0) % 8];
    }

    /** Turn name for going from heading {@code from} to heading {@code to}. */
    static String turn(double from, double to) {
        double d = ((to - from) % 360 + 540) % 360 - 180; // -180..180, positive = clockwise = right
        double a = Math.abs(d);
        String side = d > 0 ? "RIGHT" : "LEFT";
        if (a < 15) {
            return "CONTINUE";
        }
        if (a < 45) {
            return "SLIGHTLY_" + side;
        }
        if (a < 120) {
            return side;
        }
        if (a < 165) {
            return "HARD_" + side;
        }
        return "UTURN_" + side;
    }

    /** Google encoded polyline of points given as {lat, lng} pairs. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long prevLat = 0;
        long prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - prevLat, out);
            encodeValue(lng - prevLng, out);
            prevLat = lat;
            prevLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        long s = v < 0 ? ~(v << 1) : (v << 1);
        while (s >= 0x20) {
            out.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        out.append((char) (s + 63));
    }
}
