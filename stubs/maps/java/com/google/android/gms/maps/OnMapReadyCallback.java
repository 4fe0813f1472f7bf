// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
