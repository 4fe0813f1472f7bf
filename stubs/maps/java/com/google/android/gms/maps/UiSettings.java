// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps;

/**
 * Only two settings are kept here; the real UiSettings has many more.
 */
public final class UiSettings {
    private boolean gesturesEnabled = true;
    private boolean myLocationButtonEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) { gesturesEnabled = enabled; }
    public boolean isAllGesturesEnabled() { return gesturesEnabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
}
