// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a GoogleMap; remove() takes it off the map it was added to. */
public final class Polyline {
    /**
     * Nothing but remove changes this after creation; the real Polyline has setters for points,
     * width and color.
     */
    private final Runnable onRemove;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;

    public Polyline(PolylineOptions options, Runnable onRemove) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        geodesic = options.geodesic;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() { return points; }
    public float getWidth() { return width; }
    public int getColor() { return color; }
    public boolean isGeodesic() { return geodesic; }

    public void remove() {
        onRemove.run();
    }
}
