/*
 * Stand-in for the legacy AdMob SDK's com.google.ads.AdRequest (not the real library; ads are an
 * outside service): a request that only remembers its test flag.
 */
package com.google.ads;

public class AdRequest {

    private boolean testing;

    public AdRequest setTesting(boolean testing) {
        this.testing = testing;
        return this;
    }
}
