// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps.model;

/** An image for a marker: here the drawable resource it was made from. */
public final class BitmapDescriptor {
    /**
     * The real BitmapDescriptor exposes no resource id.
     */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
