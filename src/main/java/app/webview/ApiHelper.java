package app.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Locale;

/**
 * What the screens share about the app and its server: the query parameters sent with each
 * request, the HTTP client, the network check, analytics, and the two keyed stores of items
 * (the cached category list, keyed by name, and the favourites, keyed by code, saved under
 * "favourites_list"), both kept in the app's preferences.
 */
public class ApiHelper {
    public static int versionCode = 0;
    public static String country = "";
    /** "t" on a tablet (smallest width of 600dp or more), else "p". */
    public static String deviceType = "p";
    /** Where the analytics events come from. */
    public static String analyticsSource = "app";
    /** True once the user is known to be premium (pref "premiumapp"). */
    public static boolean premiumChecked = false;
    /** The premium plan on offer (pref "monthly_premiumId", from the language screen's premium ids). */
    public static String premiumPlanId = null;
    private static Context appContext;
    private static AsyncHttpClient client;

    public String languageSet;
    public final ItemStore cache;
    public final ItemStore favourites;
    private final Context context;

    /**
     * @param language the language to send, or null for the saved one (pref "languageset", "en")
     * @param countryCode the country to send, or null for the device's
     */
    public ApiHelper(Context context, String language, String countryCode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = this.context;
        SharedPreferences prefs = prefs(this.context);
        languageSet = language != null ? language : prefs.getString("languageset", "en");
        country = countryCode != null ? countryCode : Locale.getDefault().getCountry();
        premiumChecked = prefs.getBoolean("premiumapp", false);
        premiumPlanId = prefs.getString("monthly_premiumId", null);
        try {
            versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Configuration conf = this.context.getResources().getConfiguration();
        deviceType = conf.smallestScreenWidthDp >= 600 ? "t" : "p";
        cache = new ItemStore(prefs, "cache", item -> item.getName().toUpperCase());
        favourites = new ItemStore(prefs, "favourites", item -> item.getCode().toUpperCase());
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** True when a network is connected; {@code whenUnknown} when the check itself fails. */
    public static boolean isNetworkAvailable(Context context, boolean whenUnknown) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return whenUnknown;
        }
    }

    /** Logs category, action and label as one analytics event named after the category. */
    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        if (appContext == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putBoolean("non_interaction", nonInteraction);
        FirebaseAnalytics.getInstance(appContext).logEvent(category.trim().replaceAll("\\W+", "_"), bundle);
    }

    public AsyncHttpClient getHttpClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    /** The parameters every request carries, as the start of a query ("?..."). */
    public String getQueryParams(Context context) {
        return "?" + getAppendParams(context).substring(1);
    }

    /** The same parameters, to append to a query that has begun ("&..."). */
    public String getAppendParams(Context context) {
        return "&lang=" + languageSet + "&appname=" + context.getPackageName() + "&country=" + country
                + "&device=" + deviceType;
    }
}
