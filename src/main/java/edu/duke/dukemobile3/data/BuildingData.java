package edu.duke.dukemobile3.data;

import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;

/**
 * A building drawn on the map: its metadata and the polygons drawn for it.
 */
public class BuildingData {
    public BuildingMetadata metadata;
    /**
     * One building can have several polygons, and each carries the metadata as its tag.
     */
    public ArrayList<Polygon> polygons;

    public BuildingData(BuildingMetadata metadata, ArrayList<Polygon> polygons) {
        this.metadata = metadata;
        this.polygons = polygons;
    }
}
