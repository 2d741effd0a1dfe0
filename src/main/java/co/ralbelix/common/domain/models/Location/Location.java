/*
 * Holds one location fix in the form it is sent to the server: a LatLng plus bearing, speed,
 * altitude, accuracy and two flags. A fix from Android enters through the converting constructor.
 * copyFrom then moves every field, including the outdated flag, onto an existing object, so anyone
 * holding that object sees the new values.
 */
package co.ralbelix.common.domain.models.Location;

/**
 * A location fix as the app sends it to the server.
 */
public class Location {
    private LatLng position;
    private int bearing;
    private float speed;
    private float altitude;
    private float horizontalAccuracy;
    private boolean isMock;
    private boolean outdated;

    public Location() {
    }

    /**
     * An outdated location is one no fix has confirmed yet, such as the last one stored.
     */
    public Location(boolean outdated) {
        this.outdated = outdated;
    }

    /**
     * Takes Android's fix; a fix from a mock provider keeps that mark.
     */
    public Location(android.location.Location fix) {
        position = new LatLng(fix.getLatitude(), fix.getLongitude());
        // The bearing is cut to whole degrees, so 359.9 becomes 359, and the altitude narrows from
        // double to float.
        bearing = (int) fix.getBearing();
        speed = fix.getSpeed();
        altitude = (float) fix.getAltitude();
        horizontalAccuracy = fix.getAccuracy();
        isMock = fix.isFromMockProvider();
    }

    public void copyFrom(Location other) {
        // The LatLng reference is shared rather than copied; LatLng has no setters.
        position = other.position;
        bearing = other.bearing;
        speed = other.speed;
        altitude = other.altitude;
        horizontalAccuracy = other.horizontalAccuracy;
        isMock = other.isMock;
        outdated = other.outdated;
    }

    public boolean isOutdated() {
        return outdated;
    }

    public boolean hasPosition() {
        // False both when no position was ever set and when the position is exactly 0,0.
        return position != null && !position.hasNoCoordinates();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public boolean getIsMock() {
        return isMock;
    }
}
