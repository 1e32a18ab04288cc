/*
 * Shows a fullscreen splash for about a second, then opens MainActivity and forwards any "link"
 * extra the splash was started with. Before the layout is set, onCreate picks the theme and locale
 * from the package's shared preferences, clears stored current-course entries and creates
 * notification channels. A background thread sleeps, starts MainActivity and then starts a timer
 * that finishes the splash two seconds later. The storage-permission helpers share retryCount and
 * request code 224: showPermissionRationale asks for the permission after a short delay, and
 * onRequestPermissionsResult either shows the rationale again or starts the splash thread.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixnonor.crafts.R;

import java.util.Locale;

public class SplashScreen extends Activity {
    Thread splashThread;
    /**
     * Counts calls to showPermissionRationale; onRequestPermissionsResult re-prompts only once
     * this reaches 2.
     */
    int retryCount = 0;
    /**
     * Starts empty so the splash thread can call isEmpty on it when the intent has no link extra.
     */
    String linkExtra = "";
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns the first locale of the configuration, or null if reading it throws; applyLocale
     * treats null as nothing to change.
     */
    private Locale getPrimaryLocale(Configuration config) {
        Locale locale = null;
        try {
            locale = config.getLocales().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }

    /**
     * Returns false at the first permission not granted. A null context, a null or empty array, or
     * an exception all yield true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            try {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Switches app resources to the given locale only when the current primary language is
     * English, and returns early for a null or equal current locale. For example, a current en-US
     * with target fr updates the configuration to fr, while a current de leaves it unchanged. A
     * copy of the configuration is changed and pushed back through updateConfiguration, and the
     * JVM default locale is set as well.
     */
    public void applyLocale(Context c, Locale locale) {
        try {
            Resources res = c.getResources();
            android.content.res.Configuration conf = res.getConfiguration();
            Locale baseLocale = getPrimaryLocale(conf);
            if (baseLocale == null || baseLocale.equals(locale)) {
                return;
            }
            if (baseLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(locale);
                conf = new android.content.res.Configuration(conf);
                conf.setLocale(locale);
                res.updateConfiguration(conf, res.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the font from the app's assets on every call, so each call creates a new Typeface.
     */
    public Typeface loadRobotoTypeface(Context c) {
        return Typeface.createFromAsset(c.getAssets(),
                "Roboto-Regular.ttf");
    }

    /**
     * Each call increments retryCount, then after an 800 ms timer shows a non-cancelable dialog.
     * The dialog's OK button requests the permissions with code 224, which is the code
     * onRequestPermissionsResult handles. The tick interval is longer than the countdown, so the
     * timer serves only as a delay.
     */
    void showPermissionRationale() {
        try {
            retryCount++;
            new CountDownTimer(800, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        new AlertDialog.Builder(SplashScreen.this)
                                .setCancelable(false)
                                .setMessage(R.string.storagemessage)
                                .setPositiveButton(R.string.ds_oKText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            ActivityCompat.requestPermissions(SplashScreen.this, permissions
                                                    , 224);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .create()
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // setTheme must run before super.onCreate and setContentView to affect the inflated
            // views.
            SharedPreferences mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            if (mPrefs.getBoolean("premiumapp", false)) {
                setTheme(R.style.AppTheme_Premium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d("afawefaw", "id: " + "dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""));
            Log.d("afawefaw", "dietListJson_ : " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""), ""));
            // The key is built from currentCourseId, so dietListJson_<id> is logged and removed
            // before currentCourseId itself; with id 42, the entry dietListJson_42 is removed. An
            // absent id gives the key dietListJson_.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", "")).apply();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseId").apply();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseName").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SharedPreferences mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // Defaults to en, in which case no locale change is made; a stored tag such as es is
            // parsed with Locale.forLanguageTag and passed to applyLocale.
            String language = mPrefs.getString("languageset", "en");
            Locale myLocale = Locale.forLanguageTag(language);
            if (!language.equals("en")) {
                applyLocale(this, myLocale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        // The channels that MyFirebaseMessagingService posts to.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Each channel uses the same string as its id and its visible name, at default
            // importance; NotificationChannel exists only from API 26, hence the version check.
            for (String channel : new String[]{"BeautyTips", "Others"}) {
                getSystemService(android.app.NotificationManager.class).createNotificationChannel(new android.app.NotificationChannel(
                        channel, channel, android.app.NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // requestWindowFeature has to come before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        try {
            // Premium installs recolor the footer and retitle the splash to PREMIUM.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
                findViewById(R.id.footerlinear).setBackgroundColor(Color.parseColor("#D6B47D"));
                ((TextView) findViewById(R.id.churningtexttitle)).setText("PREMIUM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // linkExtra keeps its empty default when the launching intent carries no link.
            if (getIntent().hasExtra("link")) {
                linkExtra = getIntent().getStringExtra("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TextView title = findViewById(R.id.churningtexttitle);
            TextView title2 = findViewById(R.id.churningtext);
            ImageView logoImg = findViewById(R.id.btn_home);
            ImageView drImg = findViewById(R.id.logodr);
            title.setTypeface(loadRobotoTypeface(getApplicationContext()));
            title2.setTypeface(loadRobotoTypeface(getApplicationContext()));
            title.setVisibility(View.VISIBLE);
            logoImg.setImageResource(R.drawable.splashicon2);
            drImg.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timer is constructed here on the UI thread, so its onFinish runs there even though
        // splashThread is the one that starts it; it finishes the splash two seconds after
        // MainActivity is launched.
        final CountDownTimer finishTimer = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        /**
         * Thread for displaying the SplashScreen
         **/
        splashThread = new Thread() {
            @Override
            public void run() {
                // The launch sits in finally so MainActivity still opens if the one-second sleep
                // is interrupted.
                try {
                    // Wait given period of time
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                } finally {
                    // Run next activity
                    Intent myIntent = new Intent(SplashScreen.this,
                            MainActivity.class);
                    try {
                        // The link is forwarded to MainActivity only when it is non-empty.
                        if (!linkExtra.isEmpty()) {
                            myIntent.putExtra("link", linkExtra);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SplashScreen.this.startActivity(myIntent);
                    try {
                        finishTimer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        splashThread.start();
        try {
            // Sets changeLogShown to true on every splash launch.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 224 is handled. The outcome is the same whether or not the first
        // result is granted: the rationale is shown again while the permission is still missing
        // and at least two prompts have run, and otherwise the splash thread is started.
        switch (requestCode) {
            case 224:
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!hasPermissions(this, this.permissions) && retryCount >= 2) {
                            showPermissionRationale();
                        } else {
                            splashThread.start();
                        }
                    } else {
                        if (!hasPermissions(this, this.permissions) && retryCount >= 2) {
                            showPermissionRationale();
                        } else {
                            splashThread.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
