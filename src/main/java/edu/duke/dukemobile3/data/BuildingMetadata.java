/*
 * A plain holder whose public fields the constructor sets once, in parameter order, and which
 * callers may change directly afterward.
 */
package edu.duke.dukemobile3.data;

import com.google.android.gms.maps.model.LatLng;

import edu.duke.dukemobile3.InitialDataQuery;

import java.util.List;

/**
 * What the map knows about one building; it rides on the building's polygons as their tag.
 */
public class BuildingMetadata {
    public String name;
    public String subId;
    public String id;
    public String type;
    public String address;
    public LatLng centroid;
    public String description;
    public List<InitialDataQuery.Medium> media;

    /**
     * Values are stored as given with no checks; media keeps the caller's list object, so later
     * changes to that list show here.
     */
    public BuildingMetadata(String name, String subId, String id, String type, String address, LatLng centroid,
                            String description, List<InitialDataQuery.Medium> media) {
        this.name = name;
        this.subId = subId;
        this.id = id;
        this.type = type;
        this.address = address;
        this.centroid = centroid;
        this.description = description;
        this.media = media;
    }
}
