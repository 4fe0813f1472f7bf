package edu.duke.dukemobile3.data;

import java.util.List;

/**
 * One leg of an itinerary: its mode (WALK, BUS, ...), distance in meters, encoded path, end points,
 * the bus agency and route of a transit leg, and its turn-by-turn steps.
 */
public class legs {
    private String mode;
    private double distance;
    private LegGeometry legGeometry;
    private From from;
    private To to;
    private String agencyName;
    private String route;
    private List<Step> steps;

    public String getMode() {
        return mode;
    }

    /**
     * Boxes a primitive, so this is never null. A missing JSON distance reads as 0.0.
     */
    public Double getDistance() {
        return distance;
    }

    public LegGeometry getLegGeometry() {
        return legGeometry;
    }

    public From getFrom() {
        return from;
    }

    public To getTo() {
        return to;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public String getRoute() {
        return route;
    }

    public List<Step> getSteps() {
        return steps;
    }
}
