package com.obneno.ring.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone's geocoder, a network service that can't be had here (a Robolectric
 * shadow: @Config(shadows = GeocoderStandIn.class)). Robolectric's own shadow answers only on a
 * Geocoder instance the test holds, and the app makes its own; this one answers every Geocoder
 * from the places it knows, by coordinates to 0.01°, and finds nothing elsewhere.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
    private static final Map<String, String> localities = new ConcurrentHashMap<>();

    private static String key(double lat, double lon) {
        return String.format(Locale.US, "%.2f,%.2f", lat, lon);
    }

    /** Makes the place at lat,lon known by its town's name. */
    public static void name(double lat, double lon, String locality) {
        localities.put(key(lat, lon), locality);
    }

    /**
     * Geocoder throws IllegalArgumentException for latitude beyond ±90 or longitude beyond ±180;
     * this stub never checks.
     */
    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        String locality = localities.get(key(lat, lon));
        if (locality != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(lat);
            address.setLongitude(lon);
            address.setLocality(locality);
            addresses.add(address);
        }
        return addresses;
    }
}
