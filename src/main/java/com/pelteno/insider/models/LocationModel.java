/*
 * Plain mutable holder with a getter and setter per field and no checks on the values; a new
 * instance has a null identifier and zeros elsewhere.
 */
package com.pelteno.insider.models;

/**
 * A geofence: its identifier, centre, radius in metres and whether the device is inside it (1) or not (0).
 */
public class LocationModel {
    private String identifier;
    private int isEntered;
    private int radius;
    private double latitude;
    private double longitude;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Returns the int flag itself, so callers compare it with 1 rather than treating it as a
     * boolean.
     */
    public int isEntered() {
        return isEntered;
    }

    public void setIsEntered(int isEntered) {
        this.isEntered = isEntered;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
