package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the ads SDK's internal helper that turns an IBinder into its {@link o0_2}
 * (play-services-ads is not served): the binder's own local o0_2 when it has one, otherwise a
 * plain wrapper whose asBinder() gives the binder back.
 */
public final class n0_2 {
    private n0_2() {
    }

    public static o0_2 zzd(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(o0_2.class.getName());
        if (local instanceof o0_2) {
            return (o0_2) local;
        }
        return () -> binder;
    }
}
