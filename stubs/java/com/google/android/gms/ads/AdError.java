package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt): the
 * error an ad reports.
 */
public class AdError {
    private final int code;
    private final String message;

    /**
     * Two arguments only; the SDK's AdError constructor also takes a domain string.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ", " + message + ")";
    }
}
