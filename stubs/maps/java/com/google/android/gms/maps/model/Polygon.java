// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polygon on a GoogleMap; remove() takes it off the map it was added to. */
public final class Polygon {
    /**
     * Points, holes and clickable are fixed once made here; the real Polygon has setters for them.
     */
    private final Runnable onRemove;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final boolean clickable;
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;
    private Object tag;

    public Polygon(PolygonOptions options, Runnable onRemove) {
        points = new ArrayList<>(options.points);
        holes = new ArrayList<>(options.holes);
        clickable = options.clickable;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() { return points; }
    public List<List<LatLng>> getHoles() { return holes; }
    public boolean isClickable() { return clickable; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { strokeColor = color; }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float width) { strokeWidth = width; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { fillColor = color; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public void remove() {
        onRemove.run();
    }
}
