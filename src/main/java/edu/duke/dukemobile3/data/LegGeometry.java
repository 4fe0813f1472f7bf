package edu.duke.dukemobile3.data;

/**
 * A leg's path as an encoded polyline.
 */
public class LegGeometry {
    /**
     * An encoded polyline string. Decode it before drawing the path.
     */
    private String points;

    public String getPoints() {
        return points;
    }
}
