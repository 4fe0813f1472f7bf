package edu.duke.dukemobile3.data;

import java.util.List;

/**
 * The trip plan: the itineraries found between the two places.
 */
public class Plan {
    /**
     * The field name must match the JSON key "itineraries" for Gson to fill it.
     */
    private List<itineraries> itineraries;

    public List<itineraries> getItineraries() {
        return itineraries;
    }
}
