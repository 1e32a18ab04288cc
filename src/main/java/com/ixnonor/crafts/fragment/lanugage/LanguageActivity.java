/*
 * Lets the user pick the app language from a list the server returns, then moves on to the next
 * screen. onCreate wires the views and calls handleStartAction with "loadingLang". That call
 * refreshes stored premium configuration when needed and fetches the language list. With more than
 * one language, showLanguageOptions shows the matching radio buttons; with fewer, English is
 * stored and the screen leaves at once. Done stores the chosen code in "languageset", moves the
 * push topic subscription, applies the locale and calls handleStartAction with "doneClick", which
 * fetches the main content and opens the next activity. Any network failure shows a retry dialog
 * that reruns the same action string. These steps share the preferences, selectedLanguage,
 * fromOnboarding and apiHelper.languageSet.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import locale.LocaleHelper;
import prefs.PrefsProvider;
import app.webview.ApiHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen whose steps are joined by two action strings, "loadingLang" and "doneClick", which
 * every path, retry included, passes to handleStartAction or the dialog.
 */
public class LanguageActivity extends AppCompatActivity {
    /**
     * Returns the first entry of the configuration's locale list. If the lookup throws, the
     * exception is printed and null is returned, and setAppLocale reads null as "leave the locale
     * unchanged".
     */
    private Locale getFirstLocale(Configuration configuration) {
        Locale locale = null;
        try {
            locale = configuration.getLocales().get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return locale;
    }
    /**
     * Switches the context's resources and the JVM default locale to the given locale, but only
     * when the current first locale is English and differs from it. For example, a current locale
     * of en_GB and a target of "de" switches to German. A current "de" with a target of "fr"
     * changes nothing here; the stored "languageset" is then applied by attachBaseContext when
     * this activity is next created.
     */
    public void setAppLocale(Context context, Locale locale)
    {
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale currentLocale = getFirstLocale(config);
            // Only switch away from the default English locale
            if (currentLocale != null && !currentLocale.equals(locale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(locale);
                // A copy is edited so the configuration object held by the resources is not
                // changed until updateConfiguration applies the new one.
                config = new Configuration(config);
                config.setLocale(locale);
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Language codes parsed from the saved "appLanguages" JSON in showLanguageOptions. The field
     * stays null until that parse succeeds once.
     */
    JSONArray languages;
    /**
     * Preferences named after the package. All reads and writes here go to this store, except the
     * "languageset" copy written through PrefsProvider, which attachBaseContext reads.
     */
    SharedPreferences prefs;
    /**
     * Code picked in the radio group. It starts as "en" and reaches the preferences only when Done
     * is pressed.
     */
    String selectedLanguage = "en";
    ProgressWheel progressWheel;
    CardView doneButton;
    TextView loadingLabel;
    RadioGroup radioGroup;
    ApiHelper apiHelper;
    TextView statusText;
    ScrollView contentScroll;
    /**
     * Read from the "fromOnBoarding" extra. It decides whether the next screen is
     * NewOnboardingActivity, and whether cancelling the retry dialog sets "notLangLoaded".
     */
    boolean fromOnboarding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_language);
        // Must be assigned before handleStartAction below, which reads "premiumidJson" and
        // "PremiumIdSeed" from it.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try{
            fromOnboarding = getIntent().getBooleanExtra("fromOnBoarding",false);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Created before the first request, because every fetch on this screen goes through its
        // HTTP client and getAppendParams.
        apiHelper = new ApiHelper(LanguageActivity.this,null,null );
        progressWheel= findViewById(R.id.progress_wheel);
        // Waiting state: the spinner and loading label show and Done stays hidden until a list
        // with more than one language arrives.
        progressWheel.setVisibility(View.VISIBLE);
        doneButton = findViewById(R.id.done_btn);
        doneButton.setVisibility(View.INVISIBLE);
        loadingLabel =findViewById(R.id.lang_lbl);
        loadingLabel.setVisibility(View.VISIBLE);
        radioGroup = findViewById(R.id.radio_group);
        statusText = findViewById(R.id.status_text);
        contentScroll = findViewById(R.id.content_scroll);
        // Starts the first load. The same "loadingLang" string is handed to the retry dialog if
        // the network is down or the request fails.
        handleStartAction(LanguageActivity.this,"loadingLang");
        // Maps the checked radio id to the code saved on Done. These codes match the strings
        // showLanguageOptions looks for, for example "zh-CN" with a hyphen.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                try{
                    switch(checkedId){
                        case R.id.radio_de: selectedLanguage="de"; break;
                        case R.id.radio_pl: selectedLanguage="pl"; break;
                        case  R.id.radio_nl: selectedLanguage="nl";break;
                        case  R.id.radio_it: selectedLanguage="it";break;
                        case  R.id.radio_ru: selectedLanguage="ru";break;
                        case  R.id.radio_ja: selectedLanguage="ja";break;
                        case  R.id.radio_ko: selectedLanguage="ko";break;
                        case  R.id.radio_es: selectedLanguage="es";break;
                        case  R.id.radio_id: selectedLanguage="id";break;
                        case  R.id.radio_zh_cn: selectedLanguage="zh-CN";break;
                        case  R.id.radio_pt: selectedLanguage="pt";break;
                        case  R.id.radio_fr: selectedLanguage="fr";break;
                        case R.id.radio_ro: selectedLanguage="ro";break;
                        case R.id.radio_ar: selectedLanguage="ar";break;
                        case R.id.radio_vi : selectedLanguage= "vi";break;
                        case R.id.radio_tr: selectedLanguage="tr";break;
                        case R.id.radio_th : selectedLanguage="th";break;
                        case R.id.radio_hu: selectedLanguage="hu";break;
                        case R.id.radio_cs: selectedLanguage="cs";break;
                        case R.id.radio_iw: selectedLanguage="iw";break;
                        case R.id.radio_fa: selectedLanguage="fa";break;
                        case R.id.radio_da: selectedLanguage="da";break;
                        case R.id.radio_hi: selectedLanguage="hi";break;
                        case R.id.radio_hr: selectedLanguage="hr";break;
                        case R.id.radio_el: selectedLanguage="el";break;
                        case R.id.radio_fi: selectedLanguage="fi";break;
                        case R.id.radio_sv: selectedLanguage="sv";break;
                        case R.id.radio_bg: selectedLanguage="bg";break;
                        // Covers radio_en, any id not listed, and -1, which RadioGroup passes when
                        // the selection is cleared. Each of these gives English.
                        default: selectedLanguage="en"; break;
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    doneButton.setEnabled(false);
                    try{
                        // All cleared keys are removed before the new language is stored. If one
                        // removal throws, the rest are skipped, but the language change below
                        // still runs.
                        prefs.edit().remove("lastNumberOfDays").apply();
                        prefs.edit().remove("ketoGuideStories").apply();
                        prefs.edit().remove("OtherCategories").apply();
                        prefs.edit().remove("groupingDatas").apply();
                        prefs.edit().remove("jsonval").apply();
                        prefs.edit().remove("courseVisibility").apply();
                        prefs.edit().remove("festivalDatas").apply();
                        prefs.edit().remove("festivalCardShow").apply();
                        prefs.edit().remove("dietListJson").apply();
                        prefs.edit().remove("shortsCategoryData").apply();

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // The topic of the language being left, read before "languageset" changes.
                        String oldTopic = prefs.getString("subscribedTopic",getPackageName()+"_"+prefs.getString("languageset","en"));
                        // The new code is written first, so the topic and locale steps below read
                        // the new value back. apiHelper.languageSet is kept in step with the
                        // stored value.
                        prefs.edit().putString("languageset",selectedLanguage).apply();
                        apiHelper.languageSet = prefs.getString("languageset","en");
                        try{
                            // Topics are the package name joined to the language with "_"; for
                            // package p and "de" the topic is "p_de". With no subscribedTopic
                            // saved yet, the old topic is the one of the previous language.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(oldTopic);
                            // Subscribes to the new language's topic and records it, so the next
                            // change unsubscribes exactly this topic. Example: going from "de" to
                            // "fr" unsubscribes p_de, subscribes p_fr and saves p_fr.
                            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName()+"_"+prefs.getString("languageset","en"));
                            prefs.edit().putString("subscribedTopic",getPackageName()+"_"+prefs.getString("languageset","en")).apply();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try {
                            // Reads "languageset" back from the same package-named store and
                            // copies it into the PrefsProvider store. attachBaseContext reads that
                            // store, so this copy is what makes the choice apply when an activity
                            // of this class is next created.
                            android.content.SharedPreferences preferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                            String language = preferences.getString("languageset", "en");
                            SharedPreferences prefs = PrefsProvider.get(getApplicationContext());
                            prefs.edit().putString("languageset", language).apply();
                            // A tag such as "zh-CN" gives language zh with region CN, and "de"
                            // gives plain German.
                            Locale locale = Locale.forLanguageTag(language);
                            // Takes effect immediately only if the device's current first locale
                            // is English; see setAppLocale.
                            setAppLocale(LanguageActivity.this, locale);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Outside the outer try, so the next screen is still requested even if every
                // storage step above threw.
                handleStartAction(LanguageActivity.this,"doneClick");
            }
        });
    }
    /**
     * Moves on after Done. For four fixed package names it opens the next activity directly,
     * without a request. For any other package it GETs the url, caches the body under "main" when
     * it parses as a JSON array, and then navigates whether or not caching worked. A failed
     * request shows the retry dialog with "doneClick".
     */
    void openNextScreen(String url,Boolean isNeedReload){
        try{
            if(getPackageName().equals("academy.learn.piano")||getPackageName().equals("learn.crafts.diy.arts")|| getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                try{
                    Intent intent ;
                    // Coming from onboarding returns to NewOnboardingActivity; otherwise
                    // SplashScreen opens with target "none".
                    if(fromOnboarding){
                        intent = new Intent(LanguageActivity.this, NewOnboardingActivity.class);
                        // NEW_TASK with CLEAR_TOP, followed by finish(), keeps this screen off the
                        // back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }else{
                        intent = new Intent(LanguageActivity.this, SplashScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("target","none");
                    }
                    startActivity(intent);
                    finish();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                apiHelper.getHttpClient().get(LanguageActivity.this, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        try {
                            // Decodes the body with the platform's default charset.
                            String responseStr = new String(body);
                            // Only cache the response if it parses as a JSON array
                            new JSONArray(responseStr);
                            apiHelper.cache.saveJson(responseStr, "main");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // Runs after the caching step whatever its result, so a body that isn't a
                        // JSON array still leads on without being cached.
                        try{
                            Intent intent ;
                            if(fromOnboarding){
                                intent = new Intent(LanguageActivity.this, NewOnboardingActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }else{
                                intent = new Intent(LanguageActivity.this, SplashScreen.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("target","none");
                            }
                            startActivity(intent);
                            finish();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // A failure leaves the waiting view to the retry dialog, which tries again or closes
                    // the screen.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            createDialog(LanguageActivity.this, "doneClick").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();

        }
    }
    /**
     * Fetches the language list. The four fixed packages use the fixed server URL with an account
     * parameter, and their response may name the list "coursesSupported". Other packages use the
     * appLanguageUrl resource followed by the package name. Both branches store the raw body under
     * "appLanguages". If the "languages" array has more than one entry they show the options;
     * otherwise they store "en" and leave.
     */
    void loadLanguages() {
        try {
            if(getPackageName().equals("academy.learn.piano")||getPackageName().equals("learn.crafts.diy.arts")|| getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                String url = "https://app-server.example/RIA/grid.php?page=isLang&type=isLang" + apiHelper.getAppendParams(this);
                url +="&account=sampleaccount";
                Log.d("thepremiumval","5 url is: "+url);
                apiHelper.getHttpClient().get(LanguageActivity.this, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        try {
                            String premiumIdVal = new String(body);
                            // Textual replace of every occurrence anywhere in the body. For
                            // example {"coursesSupported":["en","de"]} becomes
                            // {"languages":["en","de"]} before parsing.
                            if(premiumIdVal.contains("coursesSupported")){
                                premiumIdVal =premiumIdVal.replace("coursesSupported","languages");
                            }
                            // Stored before parsing, so even a body that fails to parse overwrites
                            // the saved copy. showLanguageOptions reads the list from here, not
                            // from the local variable.
                            prefs.edit().putString("appLanguages",premiumIdVal).apply();
                            JSONObject object = new JSONObject(premiumIdVal);
                            JSONArray languages = object.getJSONArray("languages");
                            try{
                                // Only "true" sets the flag. Any other value stores false, and
                                // when the key is absent the stored flag is left as it was.
                                if(object.has("showSOTAAssistant")){
                                    if(object.getString("showSOTAAssistant").equals("true")){
                                        prefs.edit().putBoolean("showSOTAAssistant",true).apply();
                                    }else{
                                        prefs.edit().putBoolean("showSOTAAssistant",false).apply();
                                    }
                                }
                                if(object.has("urlSOTAAssistant")){
                                    prefs.edit().putString("urlSOTAAssistant",object.getString("urlSOTAAssistant")).apply();
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                            // Only a real choice shows the picker. Zero or one entry, for example
                            // ["en"], stores "en" and skips the screen.
                            if(languages.length() > 1) {
                                loadingLabel.setVisibility(View.GONE);
                                doneButton.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.INVISIBLE);
                                showLanguageOptions();
                                prefs.edit().putBoolean("multiplelanguages",true).apply();
                            } else{
                                prefs.edit().putBoolean("multiplelanguages",false).apply();
                                prefs.edit().putString("languageset","en").apply();
                                apiHelper.languageSet = prefs.getString("languageset","en");
                                if(fromOnboarding){
                                    Intent intent = new Intent(LanguageActivity.this, NewOnboardingActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // finish() comes before startActivity here. The activity can
                                    // still start the intent, and it is removed either way.
                                    finish();
                                    startActivity(intent);
                                }else {
                                    // Outside onboarding this branch opens MainActivity directly,
                                    // while openNextScreen goes through SplashScreen.
                                    Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("target", "none");
                                    finish();
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body without a languages list offers the retry dialog, as a failure does.
                            try {
                                createDialog(LanguageActivity.this, "loadingLang").show();
                            } catch (Exception f) {
                                f.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            createDialog(LanguageActivity.this, "loadingLang").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                // Same handling as the branch above, but the body is stored as is, with no key
                // rename and no assistant flags.
                String url = getString(R.string.appLanguageUrl) + getPackageName() + apiHelper.getAppendParams(this);
                Log.d("premiumidVals", "5 url is: " + url);
                apiHelper.getHttpClient().get(LanguageActivity.this, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        try {
                            String premiumIdVal = new String(body);
                            prefs.edit().putString("appLanguages", premiumIdVal).apply();
                            JSONObject object = new JSONObject(premiumIdVal);
                            JSONArray languages = object.getJSONArray("languages");
                            if (languages.length() > 1) {
                                loadingLabel.setVisibility(View.GONE);
                                doneButton.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.INVISIBLE);
                                showLanguageOptions();
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                            } else {
                                prefs.edit().putBoolean("multiplelanguages", false).apply();
                                prefs.edit().putString("languageset", "en").apply();
                                apiHelper.languageSet = prefs.getString("languageset", "en");
                                if (fromOnboarding) {
                                    Intent intent = new Intent(LanguageActivity.this, NewOnboardingActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    finish();
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("target", "none");
                                    finish();
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body without a languages list offers the retry dialog, as a failure does.
                            try {
                                createDialog(LanguageActivity.this, "loadingLang").show();
                            } catch (Exception f) {
                                f.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            createDialog(LanguageActivity.this, "loadingLang").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fetches the premium and configuration object, with versionCode in the URL, and spreads its
     * fields across many preference keys. Each group sits in its own try, so a missing key keeps
     * that key's previous value without stopping the others. The exception is "premiumIds",
     * described below.
     */
    void loadPremiumIds() {
        try {
            String url = "https://app-server.example/RIA/grid.php?page=isLang&type=isLang&versionCode="+ApiHelper.versionCode+apiHelper.getAppendParams(this);
            url+="&account=sampleaccount";
            Log.d("premiumidUrl", url);
            apiHelper.getHttpClient().get(LanguageActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    try {
                        String premiumIdVal = new String(body);
                        Log.d("thepremiumval", "success val: " + premiumIdVal);
                        JSONObject premiumObject = new JSONObject(premiumIdVal);
                        try{
                            if(premiumObject.has("showSOTAAssistant")){
                                if(premiumObject.getString("showSOTAAssistant").equals("true")){
                                    prefs.edit().putBoolean("showSOTAAssistant",true).apply();
                                }else{
                                    prefs.edit().putBoolean("showSOTAAssistant",false).apply();
                                }
                            }
                            if(premiumObject.has("urlSOTAAssistant")){
                                prefs.edit().putString("urlSOTAAssistant",premiumObject.getString("urlSOTAAssistant")).apply();
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }

                        // Stored under a different key name, "newOnboardingURL", from the one in
                        // the response.
                        if(premiumObject.has("onboardingURL"))
                            prefs.edit().putString("newOnboardingURL", premiumObject.getString("onboardingURL")).apply();
                        try{
                            if(premiumObject.has("playerReferralUrl"))
                                prefs.edit().putString("playerReferralUrl", premiumObject.getString("playerReferralUrl")).apply();
                        }catch(JSONException e){
                            e.printStackTrace();
                        }

                        if(premiumObject.has("luckyPremiumURL"))
                            prefs.edit().putString("luckyPremiumURL", premiumObject.getString("luckyPremiumURL")).apply();
                        // If "premiumIds" is missing, this throws into the outer catch.
                        // "premiumidJson", the onboarding flags and every id below are then left
                        // unwritten, and because "premiumidJson" stays empty the next
                        // handleStartAction fetches again.
                        JSONObject premium_my = premiumObject.getJSONObject("premiumIds");
                        try {
                            if (!premiumIdVal.equals("")) {
                                prefs.edit().putString("premiumidJson", premiumIdVal).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            // Key "onboarding" equal to "true" sets "onboardingskip". If the key
                            // is missing, the exception is caught and the old flag stays.
                            if(premiumObject.getString("onboarding").equals("true")){
                                prefs.edit().putBoolean("onboardingskip",true).apply();
                            }else{
                                prefs.edit().putBoolean("onboardingskip",false).apply();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            // Reads the key "indtroductory" as spelled and stores the result under
                            // "introductoryshow".
                            if(premiumObject.getString("indtroductory").equals("true")){
                                prefs.edit().putBoolean("introductoryshow",true).apply();
                            }else{
                                prefs.edit().putBoolean("introductoryshow",false).apply();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try {
                            // The trial ids are written only when present. The other three ids are
                            // attempted one by one, and a missing one leaves its stored value.
                            if(premium_my.has("monthlyTrial"))
                                prefs.edit().putString("monthlyTrialId", premium_my.getString("monthlyTrial")).apply();
                            if(premium_my.has("annualTrial"))
                                prefs.edit().putString("annualTrialId",premium_my.getString("annualTrial")).apply();
                            try {
                                prefs.edit().putString("six_month_premiumId", premium_my.getString("sixMonth")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("monthly_premiumId", premium_my.getString("monthly")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("lifeTime_premiumId", premium_my.getString("lifetime")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A missing "premiumIdsIntroductory" skips the three intro ids only.
                            // The regular ids saved above remain.
                            JSONObject premium = premiumObject.getJSONObject("premiumIdsIntroductory");
                            try {
                                prefs.edit().putString("six_month_premiumId_intro", premium.getString("sixMonth")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("monthly_premiumId_intro", premium.getString("monthly")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("lifeTime_premiumId_intro", premium.getString("lifetime")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Nothing is stored on failure and no dialog is shown. The language load runs
                // independently of this request. "PremiumIdSeed" may already hold today's date
                // string, so in that case the refresh waits until the next day.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * True when an active network reports connected, and false when there is no active network. If
     * the lookup itself throws, the initial true is returned, so the request is attempted anyway.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }
    /**
     * Static route to createDialog, used by the retry button to show a fresh dialog when the
     * network is still down.
     */
    static AlertDialog buildErrorDialog(LanguageActivity languageActivity,Context context, String action){
        return languageActivity.createDialog(context,action);
    }
    /**
     * Builds the retry dialog for the given action. Retry repeats handleStartAction's steps and
     * also enables Done. Cancel finishes the screen and, when it came from onboarding, records
     * "notLangLoaded". Returns null if building throws, and every caller calls show() inside a
     * try.
     */
    private AlertDialog createDialog(Context context,String action){
        AlertDialog alertDialog = null;
        try {
            // Not cancelable, so back or an outside touch can't dismiss it. The user must choose
            // retry or cancel, which keeps the screen from sitting in its waiting state.
            alertDialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.alert_title)).setMessage(getString(R.string.netAvailable))
                    .setPositiveButton(getString(R.string.retry_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    // Same refresh rule as handleStartAction: fetch when nothing
                                    // is stored, otherwise at most once per new date string.
                                    if(prefs.getString("premiumidJson", "").equals("")) {
                                        loadPremiumIds();
                                    }else{
                                        try {
                                            Calendar cal = Calendar.getInstance();
                                            Date currentLocalTime = cal.getTime();
                                            // The day, short month name and year, so the string
                                            // changes once a day. Month names follow the default
                                            // locale, so a locale switch can change the string and
                                            // trigger one extra refresh on the same day.
                                            DateFormat date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                            String localTime = date.format(currentLocalTime);
                                            if(!prefs.getString("PremiumIdSeed", "").equals(localTime)) {
                                                prefs.edit().putString("PremiumIdSeed", localTime).apply();
                                                loadPremiumIds();
                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    // Enabled again before the retry runs, because the failed Done
                                    // attempt left the button disabled.
                                    doneButton.setEnabled(true);
                                    if(action.equals("loadingLang")){
                                        loadLanguages();
                                    }else if(action.equals("doneClick")){
                                        try{
                                            statusText.setText(getString(R.string.git_starting_giving_gift));
                                            progressWheel.setVisibility(View.VISIBLE);
                                            contentScroll.setVisibility(View.INVISIBLE);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        try{
                                            openNextScreen(getString(R.string.appUrlNew)+"?versionCode="+ApiHelper.versionCode+apiHelper.getAppendParams(LanguageActivity.this),false);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Still offline, so another copy of the dialog is shown with
                                    // the same action. The one just clicked closes on its own.
                                    buildErrorDialog(LanguageActivity.this,context,action).show();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if(fromOnboarding){
                                    prefs.edit().putBoolean("notLangLoaded",true).apply();
                                }
                                ((Activity) context).finish();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }
    /**
     * Entry point for both actions. When a network is available, it first refreshes premium data
     * if "premiumidJson" is empty or the saved date string differs from today's. Then
     * "loadingLang" loads the language list and "doneClick" switches to the waiting view and
     * requests the main content. Any other string does only the refresh. When offline, it enables
     * Done and shows the retry dialog for the same action.
     */
    public void handleStartAction(Context context,String action) {
        try {
            if (isNetworkAvailable(context)) {
                if(prefs.getString("premiumidJson", "").equals("")) {
                    loadPremiumIds();
                }else{
                    try {
                        Calendar cal = Calendar.getInstance();
                        Date currentLocalTime = cal.getTime();
                        DateFormat date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        String localTime = date.format(currentLocalTime);
                        // Refresh the premium ids at most once per day
                        if(!prefs.getString("PremiumIdSeed", "").equals(localTime)) {
                            // The date is saved before the request, so a failed refresh is not
                            // retried until the date string changes.
                            prefs.edit().putString("PremiumIdSeed", localTime).apply();
                            loadPremiumIds();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                if(action.equals("loadingLang")){
                    loadLanguages();
                }else if(action.equals("doneClick")){
                    try{
                        // The waiting view stays up until openNextScreen navigates or its failure
                        // brings up the retry dialog.
                        statusText.setText(getString(R.string.git_starting_giving_gift));
                        progressWheel.setVisibility(View.VISIBLE);
                        contentScroll.setVisibility(View.INVISIBLE);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // The URL is the appUrlNew resource with versionCode and apiHelper's
                        // parameters appended. The second argument is false.
                        openNextScreen(getString(R.string.appUrlNew)+"?versionCode="+ApiHelper.versionCode+apiHelper.getAppendParams(LanguageActivity.this),false);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                // Enabled again so a Done attempt made while offline can be repeated after the
                // dialog.
                doneButton.setEnabled(true);
               createDialog(context,action).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the picker from the saved "appLanguages" JSON. Each radio button whose code appears
     * in the list becomes visible, and unknown codes are ignored. Then the button for the saved
     * "languageset" is checked, or English when none is saved. If the saved JSON fails to parse,
     * the field keeps its previous value. When that value is null, the loop throws, is caught, and
     * no button is made visible.
     */
    public void showLanguageOptions(){
        String savedLanguages = prefs.getString("appLanguages", "");
        if (!savedLanguages.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(savedLanguages);
                languages = jsonObject.getJSONArray("languages");
                Log.d("thepremiumval","lang: "+languages);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        try {
            RadioButton englishLabel = findViewById(R.id.radio_en);
            RadioButton germanLabel = findViewById(R.id.radio_de);
            RadioButton polishLabel = findViewById(R.id.radio_pl);
            RadioButton spanishLabel = findViewById(R.id.radio_es);
            RadioButton dutchLabel = findViewById(R.id.radio_nl);
            RadioButton italianLabel = findViewById(R.id.radio_it);
            RadioButton russianLabel = findViewById(R.id.radio_ru);
            RadioButton japaneseLabel = findViewById(R.id.radio_ja);
            RadioButton portugueseLabel = findViewById(R.id.radio_pt);
            RadioButton frenchLabel = findViewById(R.id.radio_fr);
            RadioButton arabicLabel = findViewById(R.id.radio_ar);
            RadioButton koreanLabel = findViewById(R.id.radio_ko);
            RadioButton indonesianLabel = findViewById(R.id.radio_id);
            RadioButton chineseLabel = findViewById(R.id.radio_zh_cn);
            RadioButton romanianLabel = findViewById(R.id.radio_ro);
            RadioButton vietnameseLabel = findViewById(R.id.radio_vi);
            RadioButton turkishLabel = findViewById(R.id.radio_tr);
            RadioButton thaiLabel = findViewById(R.id.radio_th);
            RadioButton hungarianLabel = findViewById(R.id.radio_hu);
            RadioButton czechLabel = findViewById(R.id.radio_cs);
            RadioButton danishLabel = findViewById(R.id.radio_da);
            RadioButton persianLabel = findViewById(R.id.radio_fa);
            RadioButton hebrewLabel = findViewById(R.id.radio_iw);
            RadioButton hindiLabel = findViewById(R.id.radio_hi);
            RadioButton croatianLabel = findViewById(R.id.radio_hr);
            RadioButton greekLabel = findViewById(R.id.radio_el);
            RadioButton finnishLabel = findViewById(R.id.radio_fi);
            RadioButton swedishLabel = findViewById(R.id.radio_sv);
            RadioButton bulgarianLabel = findViewById(R.id.radio_bg);
            try{
                // Example: ["en","de","zh-CN"] makes exactly the English, German and Chinese
                // buttons visible.
                for(int i = 0; i < languages.length(); i++){
                    String languageCode =languages.getString(i);
                    RadioButton label = null;
                    switch(languageCode){
                        case "en": label = englishLabel; break;
                        case "de": label = germanLabel; break;
                        case "pl": label = polishLabel; break;
                        case "es": label = spanishLabel; break;
                        case "nl": label = dutchLabel; break;
                        case "it": label = italianLabel; break;
                        case "ru": label = russianLabel; break;
                        case "ja": label = japaneseLabel; break;
                        case "pt": label = portugueseLabel; break;
                        case "fr": label = frenchLabel; break;
                        case "ar": label = arabicLabel; break;
                        case "ko": label = koreanLabel; break;
                        case "id": label = indonesianLabel; break;
                        case "zh-CN": label = chineseLabel; break;
                        case "ro": label = romanianLabel; break;
                        case "vi" : label = vietnameseLabel; break;
                        case "tr": label = turkishLabel; break;
                        case "th" : label = thaiLabel; break;
                        case "hu": label = hungarianLabel; break;
                        case "cs": label = czechLabel; break;
                        case "da" : label = danishLabel; break;
                        case "fa": label = persianLabel; break;
                        case "iw" : label = hebrewLabel; break;
                        case "hi": label = hindiLabel; break;
                        case "hr": label= croatianLabel; break;
                        case "el" : label = greekLabel; break;
                        case "fi": label = finnishLabel; break;
                        case "sv": label = swedishLabel; break;
                        case "bg": label = bulgarianLabel; break;
                    }
                    if(label != null){
                        label.setVisibility(View.VISIBLE);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Checking a button fires the radio group listener, so selectedLanguage takes the
            // saved code and Done without a tap keeps the current language. A saved code with no
            // branch here checks nothing, and selectedLanguage stays "en".
            if(!prefs.getString("languageset","").equals("")){
                String language = prefs.getString("languageset","");
                if(language.equals("en")){
                    englishLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("de")){
                    germanLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("pl")){
                    polishLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("nl")){
                    dutchLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("it")){
                    italianLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("ru")){
                    russianLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("ja")){
                    japaneseLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("ko")){
                    koreanLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("es")){
                    spanishLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("id")){
                    indonesianLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("zh-CN")){
                    chineseLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("pt")){
                    portugueseLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("fr")){
                    frenchLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("ro")){
                    romanianLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("ar")){
                    arabicLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("vi")){
                    vietnameseLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("tr")){
                    turkishLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("th")){
                    thaiLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("hu")){
                    hungarianLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("cs")){
                    czechLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("iw")){
                    hebrewLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("fa")){
                    persianLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("da")){
                    danishLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("hi")){
                    hindiLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("hr")){
                    croatianLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("el")){
                    greekLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("fi")){
                    finnishLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("sv")){
                    swedishLabel.setChecked(true);
                }else if(prefs.getString("languageset","").equals("bg")){
                    bulgarianLabel.setChecked(true);
                }
            }else{
                englishLabel.setChecked(true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Wraps the base context in the locale saved as "languageset" in the PrefsProvider store,
     * defaulting to "en", before this activity's resources are set up. The Done handler writes
     * that copy.
     */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            SharedPreferences prefs = PrefsProvider.get(base);
            String language = prefs.getString("languageset", "en");
            // Locale.forLanguageTag turns codes such as "pt" or "zh-CN" into the locale that
            // LocaleHelper.wrap applies.
            Context context = LocaleHelper.wrap(base, Locale.forLanguageTag(language));
            super.attachBaseContext(context);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
