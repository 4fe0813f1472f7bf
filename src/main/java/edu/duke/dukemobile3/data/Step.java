package edu.duke.dukemobile3.data;

/**
 * One turn-by-turn instruction of a leg (distance in meters), or the one summary step of a bus leg
 * (street name "BUS" with the agency, route and the stops).
 */
public class Step {
    /**
     * Held as a String. Gson reads a JSON number into it as text.
     */
    private String distance;
    private String relativeDirection;
    private String streetName;
    private String absoluteDirection;
    private String busAgencyName;
    private String busRoute;
    private From from;
    private To to;

    /**
     * Builds the bus summary step. distance and both directions stay null until set.
     */
    public Step(String streetName, String busAgencyName, String busRoute, From from, To to) {
        this.streetName = streetName;
        this.busAgencyName = busAgencyName;
        this.busRoute = busRoute;
        this.from = from;
        this.to = to;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getRelativeDirection() {
        return relativeDirection;
    }

    public void setRelativeDirection(String relativeDirection) {
        this.relativeDirection = relativeDirection;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getAbsoluteDirection() {
        return absoluteDirection;
    }

    public String getBusAgencyName() {
        return busAgencyName;
    }

    public String getBusRoute() {
        return busRoute;
    }

    public From getFrom() {
        return from;
    }

    public To getTo() {
        return to;
    }
}
