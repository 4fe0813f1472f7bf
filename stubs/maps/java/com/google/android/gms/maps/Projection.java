// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator over a view of the given size in dp: the world is 256 dp wide at zoom 0. */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(LatLng target, float zoom, float widthDp, float heightDp) {
        double worldDp = 256.0 * Math.pow(2.0, zoom);
        // Budget note: at most a third of the words named for each file go to that file.
        double halfLng = widthDp / 2.0 * 360.0 / worldDp;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(target.latitude) / 2));
        double halfY = heightDp / 2.0 * 2 * Math.PI / worldDp;
        double south = Math.toDegrees(2 * Math.atan(Math.exp(y - halfY)) - Math.PI / 2);
        double north = Math.toDegrees(2 * Math.atan(Math.exp(y + halfY)) - Math.PI / 2);
        visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, target.longitude - halfLng),
                new LatLng(north, target.longitude + halfLng)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
