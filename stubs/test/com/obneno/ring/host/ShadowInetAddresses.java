package com.obneno.ring.host;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host correction: under Robolectric, InetAddresses.isNumericAddress answers true for any name that
 * resolves (its getaddrinfo does not keep to AI_NUMERICHOST), so "localhost" passes for an IP
 * address; on a device only an address literal does. The OSS SDK builds its URLs from that answer
 * (for an IP endpoint it leaves the bucket to a Host header and starts object paths with "//").
 * Tests that reach a local server by name through the SDK use this shadow.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
    }
}
