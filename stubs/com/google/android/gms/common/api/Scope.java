/*
 * Stand-in for Google Play services, a host program on the device with sign-in, games and ad
 * services behind it; none is here. Nobody is signed in.
 */
package com.google.android.gms.common.api;

public class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
