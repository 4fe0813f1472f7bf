// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The map fragment: its view is a plain View; getMapAsync hands over its GoogleMap on the main looper. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Without a view the callback is dropped, while the real fragment delivers it once the map is
     * ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getView() == null) return;
            if (map == null) map = new GoogleMap(requireContext(), getView());
            callback.onMapReady(map);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }
}
