// Local stand-in for the OpenTripPlanner server (stubs/server): plans an itinerary from the request's
// coordinates and mode (walk/bike/car along an L-shaped path; transit = walk + bus along a route + walk).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers a trip-plan request with exactly one itinerary, computed from straight geometry instead
 * of the street or timetable search a real planner performs. Street legs follow a two-part path,
 * north/south then east/west, with the fixed street names road or path. A transit plan rides a
 * single route, choosing the boarding and alighting stops with the least walk-plus-ride time over
 * all stop pairs, with no waiting time or transfers. Durations come from one fixed speed per mode,
 * and withoutSteps empties the steps of the given map in place.
 */
final class Trips {
    static final double WALK_SPEED = 1.33;
    static final double BIKE_SPEED = 4.5;
    static final double CAR_SPEED = 11.0;

    private final Transit transit;

    Trips(Transit transit) {
        this.transit = transit;
    }

    /** The OTP response for fromPlace/toPlace ("lat,lng") and mode (WALK, CAR, BICYCLE or TRANSIT,WALK). */
    Map<String, Object> plan(String fromPlace, String toPlace, String mode) {
        double[] from = parse(fromPlace);
        double[] to = parse(toPlace);
        List<Map<String, Object>> legs = new ArrayList<>();
        double seconds;
        if (mode.toUpperCase().contains("TRANSIT")) {
            seconds = transitLegs(from, to, legs);
        } else {
            String m = mode.toUpperCase().contains("CAR") ? "CAR" : mode.toUpperCase().contains("BICYCLE") ? "BICYCLE" : "WALK";
            double speed = m.equals("CAR") ? CAR_SPEED : m.equals("BICYCLE") ? BIKE_SPEED : WALK_SPEED;
            Map<String, Object> leg = streetLeg(m, from, "Origin", to, "Destination");
            legs.add(leg);
            seconds = (Double) leg.get("distance") / speed;
        }
        Map<String, Object> itinerary = new LinkedHashMap<>();
        itinerary.put("duration", Math.round(seconds));
        itinerary.put("legs", legs);
        return Map.of("plan", Map.of("itineraries", List.of(itinerary)));
    }

    /** The same plan with every leg's steps emptied. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> withoutSteps(Map<String, Object> plan) {
        for (Object itinerary : (List<Object>) ((Map<String, Object>) plan.get("plan")).get("itineraries")) {
            for (Object leg : (List<Object>) ((Map<String, Object>) itinerary).get("legs")) {
                ((Map<String, Object>) leg).put("steps", List.of());
            }
        }
        return plan;
    }

    static double[] parse(String latLng) {
        String[] p = latLng.split(",");
        return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Walk to the best boarding stop, ride one route, walk from the alighting stop; returns total seconds. */
    private double transitLegs(double[] from, double[] to, List<Map<String, Object>> legs) {
        Transit.Route best = null;
        int bestA = 0;
        int bestB = 0;
        double bestCost = Double.MAX_VALUE;
        for (Transit.Route r : transit.routes) {
            for (int a = 0; a < r.stops.size(); a++) {
                for (int b = 0; b < r.stops.size(); b++) {
                    if (a == b) {
                        continue;
                    }
                    Transit.Stop sa = r.stops.get(a);
                    Transit.Stop sb = r.stops.get(b);
                    double cost = Geo.distance(from[0], from[1], sa.lat(), sa.lng()) / WALK_SPEED
                            + ride(r, a, b) / r.speed
                            + Geo.distance(sb.lat(), sb.lng(), to[0], to[1]) / WALK_SPEED;
                    if (cost < bestCost) {
                        bestCost = cost;
                        best = r;
                        bestA = a;
                        bestB = b;
                    }
                }
            }
        }
        Transit.Stop sa = best.stops.get(bestA);
        Transit.Stop sb = best.stops.get(bestB);
        legs.add(streetLeg("WALK", from, "Origin", new double[] {sa.lat(), sa.lng()}, sa.name()));
        List<double[]> path = new ArrayList<>();
        for (int i = bestA; ; i++) {
            Transit.Stop s = best.stopAt(i);
            path.add(new double[] {s.lat(), s.lng()});
            if (s == sb) {
                break;
            }
        }
        Map<String, Object> bus = new LinkedHashMap<>();
        bus.put("mode", "BUS");
        bus.put("distance", round(ride(best, bestA, bestB)));
        bus.put("legGeometry", Map.of("points", Geo.encode(path)));
        bus.put("from", Map.of("name", sa.name()));
        bus.put("to", Map.of("name", sb.name()));
        bus.put("agencyName", transit.agencyName);
        bus.put("route", best.longName);
        bus.put("steps", List.of());
        legs.add(bus);
        legs.add(streetLeg("WALK", new double[] {sb.lat(), sb.lng()}, sb.name(), to, "Destination"));
        return bestCost;
    }

    /** Distance along the route loop from stop index a forward to stop index b. */
    private static double ride(Transit.Route r, int a, int b) {
        double d = r.cum[b] - r.cum[a];
        return d >= 0 ? d : d + r.length;
    }

    /** A street leg along an L-shaped path: first north/south to the target latitude, then east/west. */
    private static Map<String, Object> streetLeg(String mode, double[] from, String fromName, double[] to, String toName) {
        double[] corner = {to[0], from[1]};
        String street = mode.equals("CAR") ? "road" : "path";
        List<double[]> path = new ArrayList<>();
        List<Map<String, Object>> steps = new ArrayList<>();
        path.add(from);
        double total = 0;
        Double lastBearing = null;
        for (double[][] part : new double[][][] {{from, corner}, {corner, to}}) {
            double d = Geo.distance(part[0][0], part[0][1], part[1][0], part[1][1]);
            if (d < 1.0) {
                continue;
            }
            double bearing = Geo.bearing(part[0][0], part[0][1], part[1][0], part[1][1]);
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("distance", round(d));
            step.put("relativeDirection", lastBearing == null ? "DEPART" : Geo.turn(lastBearing, bearing));
            step.put("streetName", street);
            step.put("absoluteDirection", Geo.compass(bearing));
            steps.add(step);
            path.add(part[1]);
            total += d;
            lastBearing = bearing;
        }
        if (steps.isEmpty()) {
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("distance", 0.0);
            step.put("relativeDirection", "DEPART");
            step.put("streetName", street);
            step.put("absoluteDirection", Geo.compass(Geo.bearing(from[0], from[1], to[0], to[1])));
            steps.add(step);
            path.add(to);
        }
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("mode", mode);
        leg.put("distance", round(total));
        leg.put("legGeometry", Map.of("points", Geo.encode(path)));
        leg.put("from", Map.of("name", fromName));
        leg.put("to", Map.of("name", toName));
        leg.put("steps", steps);
        return leg;
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
