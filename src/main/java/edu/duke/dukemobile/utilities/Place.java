/*
 * A serializable bean for one listed place, filled through its setters, so an Intent can carry the
 * whole object to the details screen.
 */
package edu.duke.dukemobile.utilities;

import java.io.Serializable;

/**
 * One place of a listing; passed to PlaceDetailsActivity as the "place" extra together with the
 * title of the category it was listed under.
 */
public class Place implements Serializable {

    private String place_id;
    private String name;
    private String location;
    private String phone;
    /**
     * Stays false until setOpen runs, as any Java boolean field starts.
     */
    private boolean open;
    private String[] tags;
    /**
     * Not part of the place's own data: it stays null until setPlaceCategoryTitle runs, which in
     * the listing adapter happens only when the row is tapped.
     */
    private String placeCategoryTitle;

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getPlaceCategoryTitle() {
        return placeCategoryTitle;
    }

    public void setPlaceCategoryTitle(String placeCategoryTitle) {
        this.placeCategoryTitle = placeCategoryTitle;
    }
}
