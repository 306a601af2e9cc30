/*
 * Immutable latitude and longitude pair; the constructor does no range check, so any double,
 * including NaN, is kept as given.
 */
package com.garlano.mytuner.dataprovider.db.objects;

/**
 * The user's position in degrees, used to find the nearest cities and radios.
 */
public class UserLocation {
    private final double latitude;
    private final double longitude;

    public UserLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
