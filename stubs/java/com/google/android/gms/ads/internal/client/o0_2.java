package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

/**
 * Stand-in for an internal binder interface of the ads SDK (play-services-ads is not served):
 * an interface over an IBinder, nothing more.
 */
public interface o0_2 extends IInterface {
}
