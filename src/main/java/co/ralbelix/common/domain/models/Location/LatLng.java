/*
 * A coordinate pair with no setters that can also render each axis as text for query strings.
 */
package co.ralbelix.common.domain.models.Location;

import java.io.Serializable;

/**
 * A position; 0,0 stands for "no coordinates".
 */
public class LatLng implements Serializable {
    private double latitude;
    private double longitude;

    /**
     * Leaves both axes at 0, which hasNoCoordinates reports as having no position.
     */
    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Uses the Double.toString form: 37.5 gives "37.5", but 0.0005 gives "5.0E-4".
     */
    public String getLatString() {
        return String.valueOf(latitude);
    }

    public String getLonString() {
        return String.valueOf(longitude);
    }

    public boolean hasNoCoordinates() {
        return latitude == 0 && longitude == 0;
    }
}
