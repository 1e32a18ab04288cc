/*
 * Prepares the Robolectric application before any screen runs. It marks the active network as
 * having internet, gives Ion's HTTPS layer a Conscrypt-backed SSL context, and makes Retrofit
 * choose its main-thread platform.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.koushikdutta.ion.Ion;

import org.conscrypt.Conscrypt;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The application that Robolectric hosts the app in (robolectric.properties), for every test and
 * the start command: it gives the app what a device gives and the JVM lacks.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // A device on the internet reports that capability on its active network; Robolectric's
        // default network has none.
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capability is attached to whatever network is active at this moment.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        try {
            // Ion's own TLS layer stalls on the JVM's SSL engine (it runs no delegated tasks); on a
            // device it runs over Conscrypt, as here, trusting the build's trust store.
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the default trust store.
            trust.init((KeyStore) null);
            SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            ssl.init(null, trust.getTrustManagers(), null);
            // Set on Ion's default instance, so every later request through it uses this context.
            Ion.getDefault(this).getHttpClient().getSSLSocketMiddleware().setSSLContext(ssl);
            // Retrofit picks its platform by java.vm.name once: on a device ("Dalvik") it answers
            // on the main thread.
            String vm = System.getProperty("java.vm.name");
            // The property is changed only while Class.forName loads and initializes
            // retrofit2.Platform, and it is restored in finally; this works only if nothing loaded
            // that class earlier.
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform");
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        } catch (Exception e) {
            // Any setup failure aborts the application's creation rather than leaving a
            // half-prepared host.
            throw new IllegalStateException(e);
        }
    }
}
