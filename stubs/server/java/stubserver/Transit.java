// Local stand-in for the transit-tracking server (stubs/server): routes as loops through their stops,
// vehicles whose positions are a function of the clock, and arrival estimates derived from them.
package stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds its stops and routes once from the campus data, resolving each route's stop ids and
 * precomputing the cumulative loop distances that at, busDistance and the arrival math share. The
 * three result methods then return maps shaped like the tracking service's routes, vehicles and
 * arrival-estimates replies, filtered by a comma list of ids or unfiltered when that list is null
 * or blank. Unlike a live tracking service, nothing is observed: each bus moves at its route's
 * constant speed from a starting fraction of the loop, always reports tracking status up, and its
 * arrival time ignores dwell and traffic.
 */
final class Transit {
    static final ZoneId ZONE = ZoneId.of("America/New_York");
    static final DateTimeFormatter ARRIVAL_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZONE);
    static final DateTimeFormatter STAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").withZone(ZONE);

    record Stop(String stopId, String name, double lat, double lng) {
    }

    record Bus(String vehicleId, String callName, double offset) {
    }

    /** A route: closed loop stops[0] → … → stops[n-1] → stops[0]; cum[i] = distance along the loop to stops[i]. */
    static final class Route {
        final String routeId;
        final String longName;
        final String shortName;
        final String type;
        final String color;
        final double speed;
        final List<Stop> stops = new ArrayList<>();
        final List<Bus> buses = new ArrayList<>();
        double[] cum;
        double length;

        Route(Map<String, Object> m) {
            routeId = Campus.str(m, "routeId");
            longName = Campus.str(m, "longName");
            shortName = Campus.str(m, "shortName");
            type = Campus.str(m, "type");
            color = Campus.str(m, "color");
            speed = ((Number) m.get("speed")).doubleValue();
        }

        Stop stopAt(int i) {
            return stops.get(((i % stops.size()) + stops.size()) % stops.size());
        }

        /** Position along the loop at distance d: {lat, lng, heading, segment index}. */
        double[] at(double d) {
            d = ((d % length) + length) % length;
            int i = 0;
            while (i < stops.size() - 1 && cum[i + 1] <= d) {
                i++;
            }
            Stop a = stopAt(i);
            Stop b = stopAt(i + 1);
            double segLen = (i + 1 < stops.size() ? cum[i + 1] : length) - cum[i];
            double f = segLen <= 0 ? 0 : (d - cum[i]) / segLen;
            return new double[] {a.lat + (b.lat - a.lat) * f, a.lng + (b.lng - a.lng) * f, Geo.bearing(a.lat, a.lng, b.lat, b.lng), i};
        }

        /** Distance along the loop of a bus at clock time (seconds). */
        double busDistance(Bus bus, double nowSeconds) {
            return ((bus.offset * length + speed * nowSeconds) % length + length) % length;
        }
    }

    final String agencyId;
    final String agencyName;
    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<Route> routes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    Transit(Campus campus) {
        agencyId = Campus.str(campus.raw, "agencyId");
        agencyName = Campus.str(campus.raw, "agencyName");
        for (Map<String, Object> s : campus.list("stops")) {
            stops.put(Campus.str(s, "stopId"), new Stop(Campus.str(s, "stopId"), Campus.str(s, "name"),
                    ((Number) s.get("lat")).doubleValue(), ((Number) s.get("lng")).doubleValue()));
        }
        for (Map<String, Object> m : campus.list("routes")) {
            Route r = new Route(m);
            for (String id : (List<String>) m.get("stops")) {
                r.stops.add(stops.get(id));
            }
            for (Map<String, Object> v : (List<Map<String, Object>>) m.get("vehicles")) {
                r.buses.add(new Bus(Campus.str(v, "vehicleId"), Campus.str(v, "callName"), ((Number) v.get("offset")).doubleValue()));
            }
            r.cum = new double[r.stops.size()];
            double total = 0;
            for (int i = 0; i < r.stops.size(); i++) {
                r.cum[i] = total;
                Stop a = r.stopAt(i);
                Stop b = r.stopAt(i + 1);
                total += Geo.distance(a.lat, a.lng, b.lat, b.lng);
            }
            r.length = total;
            routes.add(r);
        }
    }

    static double nowSeconds() {
        return System.currentTimeMillis() / 1000.0;
    }

    static List<String> ids(String commaList) {
        if (commaList == null || commaList.isBlank()) {
            return null;
        }
        return Arrays.stream(commaList.split(",")).map(String::trim).toList();
    }

    /** translocRoutes: the named routes (all when routes is null) with segments and stops. */
    Map<String, Object> routesResult(String routeIds) {
        List<String> wanted = ids(routeIds);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Route r : routes) {
            if (wanted != null && !wanted.contains(r.routeId)) {
                continue;
            }
            List<Map<String, Object>> segments = new ArrayList<>();
            List<Map<String, Object>> stopsData = new ArrayList<>();
            for (int i = 0; i < r.stops.size(); i++) {
                Stop a = r.stopAt(i);
                Stop b = r.stopAt(i + 1);
                Map<String, Object> seg = new LinkedHashMap<>();
                seg.put("id", r.routeId + "-" + i);
                seg.put("value", Geo.encode(List.of(new double[] {a.lat, a.lng}, new double[] {b.lat, b.lng})));
                segments.add(seg);
                Map<String, Object> stop = new LinkedHashMap<>();
                stop.put("stopId", a.stopId);
                stop.put("name", a.name);
                stop.put("locationType", "stop");
                stop.put("location", latLng(a.lat, a.lng));
                stopsData.add(stop);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("routeId", r.routeId);
            m.put("agencyId", agencyId);
            m.put("longName", r.longName);
            m.put("shortName", r.shortName);
            m.put("type", r.type);
            m.put("color", r.color);
            m.put("segmentsData", segments);
            m.put("stopsData", stopsData);
            data.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("apiVersion", "1.2");
        out.put("error", null);
        out.put("generatedOn", STAMP_FORMAT.format(Instant.now()));
        out.put("data", data);
        return out;
    }

    /** translocVehicles: current vehicles of the named routes. */
    Map<String, Object> vehiclesResult(String routeIds) {
        List<String> wanted = ids(routeIds);
        double now = nowSeconds();
        String stamp = STAMP_FORMAT.format(Instant.now());
        List<Map<String, Object>> data = new ArrayList<>();
        for (Route r : routes) {
            if (wanted != null && !wanted.contains(r.routeId)) {
                continue;
            }
            for (Bus bus : r.buses) {
                double[] p = r.at(r.busDistance(bus, now));
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("vehicleId", bus.vehicleId);
                v.put("callName", bus.callName);
                v.put("routeId", r.routeId);
                v.put("segmentId", r.routeId + "-" + (int) p[3]);
                v.put("location", latLng(p[0], p[1]));
                v.put("heading", Math.round(p[2] * 10) / 10.0);
                v.put("speed", r.speed);
                v.put("trackingStatus", "up");
                v.put("lastUpdatedOn", stamp);
                data.add(v);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("generatedOn", stamp);
        out.put("data", data);
        return out;
    }

    /** translocArrivalEstimates: per stop, when each vehicle of each route serving it gets there next. */
    Map<String, Object> arrivalsResult(String stopIds) {
        List<String> wanted = ids(stopIds);
        double now = nowSeconds();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Stop stop : stops.values()) {
            if (wanted != null && !wanted.contains(stop.stopId)) {
                continue;
            }
            List<Object[]> arrivals = new ArrayList<>();
            for (Route r : routes) {
                int index = r.stops.indexOf(stop);
                if (index < 0) {
                    continue;
                }
                for (Bus bus : r.buses) {
                    // Each estimate is plain remaining distance over constant speed, so each bus
                    // gives exactly one arrival, at the first listed occurrence of the stop, and a
                    // bus exactly at the stop (ahead 0) is reported arriving now.
                    double ahead = ((r.cum[index] - r.busDistance(bus, now)) % r.length + r.length) % r.length;
                    long at = (long) Math.ceil(now + ahead / r.speed);
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("arrivalAt", ARRIVAL_FORMAT.format(Instant.ofEpochSecond(at)));
                    a.put("routeId", r.routeId);
                    a.put("routeName", r.longName);
                    a.put("routeColor", r.color);
                    a.put("type", "vehicle-based");
                    a.put("vehicleId", bus.vehicleId);
                    arrivals.add(new Object[] {at, a});
                }
            }
            arrivals.sort((x, y) -> Long.compare((Long) x[0], (Long) y[0]));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("agencyId", agencyId);
            m.put("stopId", stop.stopId);
            m.put("stopName", stop.name);
            m.put("arrivals", arrivals.stream().map(x -> x[1]).toList());
            data.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("generatedOn", STAMP_FORMAT.format(Instant.now()));
        out.put("data", data);
        return out;
    }

    static Map<String, Object> latLng(double lat, double lng) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lat", Math.round(lat * 1e6) / 1e6);
        m.put("lng", Math.round(lng * 1e6) / 1e6);
        return m;
    }
}
