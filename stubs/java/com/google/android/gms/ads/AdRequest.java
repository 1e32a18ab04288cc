package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK: a request for an ad. */
public class AdRequest {
    private AdRequest() {
    }

    /**
     * Builds an empty request; the SDK's builder also sets keywords and extras.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
