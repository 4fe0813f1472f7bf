// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap; remove() takes it off the map it was added to. */
public final class Marker {
    private final Runnable onRemove;
    private LatLng position;
    /**
     * These three stay fixed once the marker is made. The real Marker also has setFlat,
     * setDraggable and setZIndex, so those values can change after the marker is added.
     */
    private final boolean flat;
    private final boolean draggable;
    private final float zIndex;
    private String title;
    private String snippet;
    private Object tag;
    private BitmapDescriptor icon;
    private float rotation;
    private float anchorU = 0.5f, anchorV = 1f;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Runnable onRemove) {
        if (options.position == null) throw new IllegalArgumentException("no position set in MarkerOptions");
        this.position = options.position;
        this.flat = options.flat;
        this.draggable = options.draggable;
        this.zIndex = options.zIndex;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isFlat() { return flat; }
    public boolean isDraggable() { return draggable; }
    public float getZIndex() { return zIndex; }
    /**
     * Sets the flag even when the marker is hidden. The real Marker shows its info window only
     * when isVisible() is true.
     */
    public void showInfoWindow() { infoWindowShown = true; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        infoWindowShown = false;
        onRemove.run();
    }
}
