package edu.duke.dukemobile3.data;

import java.util.List;

/**
 * One itinerary of a plan: its duration in seconds and its legs.
 */
public class itineraries {
    /**
     * In seconds: for example, 1500 is a 25-minute trip.
     */
    private long duration;
    private List<legs> legs;

    public long getDuration() {
        return duration;
    }

    public List<legs> getLegs() {
        return legs;
    }
}
