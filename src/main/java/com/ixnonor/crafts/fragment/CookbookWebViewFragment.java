/*
 * Hosts one web page or bundled video player in a WebView, shaping the URL from fragment arguments
 * before loading it. onViewCreated reads the arguments and appends query parameters. For player
 * pages it also updates a once-per-day video streak in the package-named shared preferences. It
 * sets flags from markers in the URL, then either loads the URL directly or loads a bundled asset
 * page with a rewritten base URL. With no network, a retry dialog repeats the same load choice.
 * Back presses go through handleBackPress, where tryGoBack lets the page's own history go first;
 * otherwise the navigation back stack is popped or the activity finished. Pause and destroy tell
 * the host activity the view is hidden and ask the page's script to stop playback.
 */
package com.ixnonor.crafts.fragment;

import app.webview.ApiHelper;
import app.webview.CookbookWebViewClient;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SecondMainActivity;

import androidx.activity.OnBackPressedCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Calendar;

public class CookbookWebViewFragment extends Fragment {
    /**
     * Set true only when the final URL contains "backstack=true"; tryGoBack steps back through web
     * history only while this is true.
     */
    public boolean backStackEnabled = false;
    /**
     * Taken from the "cookingmode" argument in onViewCreated; it stays false when the argument is
     * absent.
     */
    public boolean cookingMode = false;
    /**
     * This and the next two flags are switched on by the URL markers "saveinstance=true",
     * "hidetoolbar=true" and "bannerad=true" in onViewCreated.
     */
    boolean saveInstance = false;
    boolean hideToolbar = false;
    /**
     * Not assigned in this class; while false, a missing network blocks loading. It is also passed
     * to the web client.
     */
    boolean offlineAccessible = false;
    /**
     * Boxed flags from the "video" and "tabbed" arguments, kept at false when the keys are absent.
     * When tabbed is true, the offline dialog is not shown.
     */
    Boolean videoFlag = false;
    Boolean tabbed = false;
    /**
     * Cleared at the start of every handleBackPress call and never set back to true here.
     */
    public boolean backPressEnabled = true;
    boolean bannerAd = false;
    /**
     * Shared with the web client and hidden when the page cannot load for lack of network.
     */
    ProgressWheel progressWheel;
    /**
     * url is rebuilt step by step in onViewCreated. title comes from the "title" argument or the
     * home string, and is used for the activity title and the nameinapp parameter.
     */
    String title, url;
    WebView webView;
    /**
     * The host activity's helper when the host is a SecondMainActivity, otherwise a new ApiHelper
     * built with null arguments.
     */
    ApiHelper urlParamsHelper;
    private SharedPreferences sharedPreferences;

    /**
     * Keeps the view's left and right padding and replaces top and bottom with the system bars'
     * top and bottom insets, then returns the same insets unchanged.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Returning the insets unconsumed lets the view's children still receive them after the
        // padding is applied.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), systemBars.top, view.getPaddingRight(), systemBars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Enabled from the start. Registering it with this fragment as lifecycle owner limits
            // it to times when the fragment is started, and removes it when the fragment is
            // destroyed.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        // Exceptions are caught here so a failed back press never reaches the
                        // dispatcher.
                        CookbookWebViewFragment.this.handleBackPress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Runs for each system back press. When tryGoBack returns false, the web view has already
     * moved back in its history and nothing else happens. When it returns true, the fragment is
     * left: the player is stopped, then navigation pops or the activity finishes.
     */
    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");
            backPressEnabled = false;
            if (tryGoBack()) {
                Log.e("webviewbackpress", "backpress 1");
                try {
                    // A null host or a wrong cast here throws into the catch below, which finishes
                    // the activity instead.
                    NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
                    // Stopping the player has its own try, so a failure there still lets the
                    // navigation step run.
                    try {
                        ((SecondMainActivity) getActivity()).player.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Entries on the nav host's child back stack mean there is a screen to return
                    // to. At zero, this screen is the root and the activity is closed.
                    int backStackCount = navHostFragment.getChildFragmentManager().getBackStackEntryCount();
                    if (backStackCount > 0) {
                        ((SecondMainActivity) getActivity()).navController.popBackStack();
                    } else {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getActivity().finish();
                }
            }
        } catch (Exception e2) {
            Log.e("webviewbackpress", "error is : " + e2.getMessage());
            e2.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alt_layout_webview_fragment, container, false);

        // Apply window insets to handle status bar overlay
        RelativeLayout toolbar_root = view.findViewById(R.id.toolbar_root);
        // The listener sits on the toolbar root only, so only that view is padded for the status
        // and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar_root, (v, insets) -> applyWindowInsets(v, insets));

        return view;
    }

    /**
     * Enables DOM storage, file and content access, and default cache use on top of the JavaScript
     * setting made by the caller. Any exception is swallowed, leaving the settings applied so far.
     */
    private void configureWebSettings(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);
        } catch (Exception e) {
        }
    }

    /**
     * The same calendar day: year and day of the year, in the default time zone and calendar.
     */
    private boolean isSameDay(long lastStreakTime) {
        // One Calendar is reused: it is read for "now" first, then moved to the stored time. Both
        // the day of the year and the year must match, so day 40 of one year and day 40 of the
        // next count as different days.
        Calendar calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(lastStreakTime);
        int lastStreakDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        return currentDayOfYear == lastStreakDayOfYear && currentYear == calendar.get(Calendar.YEAR);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tells the host the web view is showing. With any other host the cast fails and the
        // failure is only logged.
        try {
            ((SecondMainActivity) getActivity()).onWebViewShown();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getActivity() instanceof SecondMainActivity) {
                urlParamsHelper = ((SecondMainActivity) getActivity()).apiHelper;
            } else {
                urlParamsHelper = new ApiHelper(getActivity(), null, null);
            }
        } catch (Exception e) {
            urlParamsHelper = new ApiHelper(getActivity(), null, null);
        }

        try {
            // url stays null when the argument is missing. The later contains calls then throw,
            // and each surrounding catch skips its step.
            url = getArguments().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cookingMode = getArguments().getBoolean("cookingmode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parameters are added only when the "params" argument is true and the package name lacks
        // "thaiRecipesNew". A URL that already has "?" gets the append form, for example
        // "a.html?x=1", while "a.html" gets the query form.
        try {
            boolean params = getArguments().getBoolean("params");

            String appname = getContext().getPackageName();
            if ((!appname.contains("thaiRecipesNew"))) {
                if (params) {
                    if (url.contains("?")) {
                        url = url + urlParamsHelper.getAppendParams(getActivity());
                    } else {
                        url = url + urlParamsHelper.getQueryParams(getActivity());
                    }
                }
            }

            try {
                // Each marker is checked on its own, so a URL carrying several markers gets
                // several appname parameters, in this order.
                if (url.contains("&aerobicdanceforlearn")) {
                    url = url + "&appname=aerobics.workout.weightloss";
                }

                if (url.contains("&babyLedRecipeVideo")) {
                    url = url + "&appname=baby.led.weaning.cookbook_ingredients";
                }

                if (url.contains("fromVideoPlan")) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    // A missing currentAppName still appends "&appname=" with an empty value. The
                    // lesson branch below skips the parameter when its value is empty.
                    String appNameOfVideoPlan = sharedPreferences.getString("currentAppName", "");
                    url = url + "&appname=" + appNameOfVideoPlan;
                }
                if (url.contains("fromLessonModule")) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    String appNameOfLessonModule = sharedPreferences.getString("currentCourseId", "");
                    if (!appNameOfLessonModule.equals("")) {
                        url = url + "&appname=" + appNameOfLessonModule;
                    }
                }

                // Count at most one streak step per calendar day a video player is opened
                if (url.contains("playVertical.html") || url.contains("playUnified.html") || url.contains("playRstream.html")) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    // Example: a stored count of 3 last stamped on an earlier day becomes 4 and
                    // sets streakIncreased; a second open the same day leaves 3. The count is
                    // never lowered here, so a gap of several days still adds just one.
                    int streakCount = sharedPreferences.getInt("VideoStreakCount", 0);
                    long lastStreakTime = sharedPreferences.getLong("StreakLastClickTime", 0);

                    // A missing timestamp reads as 0 (in 1970), which counts as a new day.
                    boolean isNewDay = !isSameDay(lastStreakTime);

                    if (isNewDay) {
                        streakCount++;
                        // Written in its own edit and never cleared in this class. Whatever reads
                        // it must reset it.
                        sharedPreferences.edit().putBoolean("streakIncreased", true).apply();
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("VideoStreakCount", streakCount);
                    // Written with the current count on every open, without comparing it to the
                    // value already stored.
                    editor.putInt("HighestVideoStreakCount", streakCount);
                    // The timestamp is refreshed even when the count did not change, so the
                    // same-day check always compares against the most recent open.
                    editor.putLong("StreakLastClickTime", System.currentTimeMillis());
                    editor.apply();
                }

                // This runs after the streak check, so the added suffix cannot affect it. For
                // package com.ixnonor.crafts it appends "&appname=com.ixnonor.crafts_shorts".
                if (url.contains("playVertical.html")) {
                    url = url + "&appname=" + getActivity().getPackageName() + "_shorts";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("afewfawaw", "url_passed: " + url);

        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = view.findViewById(R.id.custom_webview);

        // Local hours 19 through 23 and 0 through 5 get the night background, for example 22 and
        // 3, but not 6 or 18.
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            if (hour >= 19 || hour < 6) {
                webView.setBackgroundColor(getResources().getColor(R.color.nightmode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressWheel = view.findViewById(R.id.progress_wheel);
        try {
            sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e4) {
            e4.printStackTrace();
        }

        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // This client is replaced further down, so its empty onProgressChanged only applies
            // until then. Returning true from onConsoleMessage marks page console messages as
            // handled.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    return true;
                }
            });

            configureWebSettings(webView);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Read after the URL work, so the nameinapp value below uses this title or the home
            // string.
            if (getArguments().containsKey("title")) {
                title = getArguments().getString("title");
            } else {
                title = getString(R.string.home);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            if (getArguments().containsKey("video")) {
                videoFlag = getArguments().getBoolean("video");
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            if (getArguments().containsKey("tabbed")) {
                tabbed = getArguments().getBoolean("tabbed");
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            // The flag markers are searched in the URL after all parameters above were appended,
            // so appended values are included in the search.
            if (url.contains("saveinstance=true")) {
                saveInstance = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            try {
                if (url.contains("hidetoolbar=true")) {
                    hideToolbar = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (url.contains("backstack=true")) {
                    backStackEnabled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (url.contains("bannerad=true")) {
                    bannerAd = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The client receives url as it stands here, before "&nameinapp" is added below. The
            // client and the load calls can therefore see different URLs.
            webView.setWebViewClient(
                    new CookbookWebViewClient(
                            getActivity(),
                            getActivity(),
                            url,
                            webView,
                            progressWheel,
                            offlineAccessible,
                            urlParamsHelper
                    )
            );

            try {
                // Replaces the earlier chrome client, keeping only the console override.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cmsg) {
                        return true;
                    }
                });
                // Lets page media start without a tap, which the player pages rely on to autoplay.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Added only when the URL already contains "&", meaning it has at least two
                // parameters. For example, title "My Recipes" becomes "&nameinapp=My+Recipes"
                // because URLEncoder encodes spaces as plus signs.
                String extra = "&nameinapp=" + URLEncoder.encode(title);
                if (url.contains("&")) {
                    url += extra;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When offline and tabbed, nothing is loaded or shown and the progress wheel keeps its
            // state. Otherwise the wheel is hidden and the retry dialog appears.
            if (!ApiHelper.isNetworkAvailable(getActivity(), true) && !offlineAccessible) {
                if (tabbed) {

                } else {
                    progressWheel.setVisibility(View.INVISIBLE);
                    createErrorDialog(getString(R.string.no_internet)).show();
                }
            } else {
                webView.setVisibility(View.VISIBLE);
                // Bundled player pages are loaded with the referral URL as their base URL
                if (url.contains("playUnified.html")) {
                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("playerReferralUrl", "https://referral.example");
                    Log.d("playerReferralUrl14", playerReferralUrl);
                    String baseUrl = url.replace("file:///android_asset/player/playUnified.html?", playerReferralUrl + "?");
                    String webViewData = readAsset("player/playUnified.html");
                    webView.loadDataWithBaseURL(baseUrl, webViewData, "text/html", "UTF-8", url);
                } else if (url.contains("playLoop.html")) {
                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("playerReferralUrl", "https://referral.example");
                    Log.d("playerReferralUrl3", playerReferralUrl);
                    String baseUrl = url.replace("file:///android_asset/player/playLoop.html?", playerReferralUrl + "?");
                    String webViewData = readAsset("player/playLoop.html");
                    webView.loadDataWithBaseURL(baseUrl, webViewData, "text/html", "UTF-8", url);
                } else if (url.contains("playVertical.html")) {
                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("playerReferralUrl", "https://referral.example");
                    Log.d("playerReferralUrl", playerReferralUrl);
                    String baseUrl = url.replace("file:///android_asset/reel/playVertical.html?", playerReferralUrl + "?");
                    String webViewData = readAsset("reel/playVertical.html");
                    webView.loadDataWithBaseURL(baseUrl, webViewData, "text/html", "UTF-8", url);
                } else {
                    // Any other URL, remote or local, is loaded directly and the web client
                    // handles it from here.
                    webView.loadUrl(url);
                }
            }
        } catch (Exception e) {
            // Any unexpected failure while setting up the page triggers the activity's back
            // handling, which leaves this screen through handleBackPress.
            try {
                getActivity().onBackPressed();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }

    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it as UTF-8.
     * On an IOException it returns an empty string, so the caller loads an empty page.
     */
    private String readAsset(String path) {
        String contents;
        try {
            InputStream fileContents = getActivity().getAssets().open(path);
            int size = fileContents.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            fileContents.read(buffer);
            fileContents.close();
            contents = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return contents;
    }

    @Override
    public void onPause() {
        // Both calls share one try, so when the host is not a SecondMainActivity the cast fails
        // and stopPlayback is skipped too.
        try {
            ((SecondMainActivity) getActivity()).onWebViewHidden();
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            ((SecondMainActivity) getActivity()).onWebViewHidden();
            // stopPlayback only posts a script call. It is queued before the view is destroyed
            // below.
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.destroy();
            // Nulling the field makes the later null checks in stopPlayback and tryGoBack skip the
            // view. The other methods here use it without checking.
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be dismissed without a choice. Retry checks the network again; if it is
     * still missing, another dialog is opened on top, otherwise the same load choice as
     * onViewCreated is repeated with the current url. Cancel routes through the activity's back
     * handling and so reaches handleBackPress.
     */
    private AlertDialog createErrorDialog(String msg) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.error))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (!ApiHelper.isNetworkAvailable(getActivity(), true) && !offlineAccessible) {
                                createErrorDialog(getString(R.string.no_internet)).show();
                            } else {
                                webView.setVisibility(View.VISIBLE);
                                if (url.contains("playUnified.html")) {
                                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("playerReferralUrl", "https://referral.example");

                                    Log.d("playerReferralUrl", playerReferralUrl);
                                    String baseUrl = url.replace("file:///android_asset/player/playUnified.html?", playerReferralUrl + "?");
                                    String webViewData = readAsset("player/playUnified.html");
                                    webView.loadDataWithBaseURL(baseUrl, webViewData, "text/html", "UTF-8", url);
                                } else if (url.contains("playLoop.html")) {
                                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("playerReferralUrl", "https://referral.example");

                                    Log.d("playerReferralUrl3", playerReferralUrl);
                                    String baseUrl = url.replace("file:///android_asset/player/playLoop.html?", playerReferralUrl + "?");
                                    String webViewData = readAsset("player/playLoop.html");
                                    webView.loadDataWithBaseURL(baseUrl, webViewData, "text/html", "UTF-8", url);
                                } else if (url.contains("playVertical.html")) {
                                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("playerReferralUrl", "https://referral.example");

                                    Log.d("playerReferralUrl", playerReferralUrl);
                                    String baseUrl = url.replace("file:///android_asset/reel/playVertical.html?", playerReferralUrl + "?");
                                    String webViewData = readAsset("reel/playVertical.html");
                                    webView.loadDataWithBaseURL(baseUrl, webViewData, "text/html", "UTF-8", url);
                                } else {
                                    webView.loadUrl(url);
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

    }

    @Override
    public void onResume() {
        try {
            // Resumes the web view on every resume. The page and its timers keep running in this
            // fragment.
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing title argument leaves the home string from onViewCreated; a title argument
            // without a value sets a null title.
            getActivity().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoFlag) {

        }
        super.onResume();
        try {
            Log.e("onResume", "webviewfragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the view's drawing cache into a new bitmap before the cache is turned off, so the
     * returned bitmap outlives the cache.
     */
    private Bitmap captureWebViewBitmap(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);
        return bitmap;
    }


    @SuppressLint({"SetWorldReadable"})
    public void shareImage() {
        // The view is captured twice: this first capture is only a null check, and the second one
        // below is what gets written.
        if (captureWebViewBitmap(webView) != null) {
            try {
                Bitmap bitmap = captureWebViewBitmap(webView);
                // Each share writes to the same file in the external cache, replacing the previous
                // image.
                File cachePath = new File(getContext().getExternalCacheDir(), "my_images/");
                cachePath.mkdirs(); // Create directory if not exists
                File newFile = new File(cachePath, "Image_123.png");
                FileOutputStream fOut = new FileOutputStream(newFile);
                if (bitmap != null) {
                    // PNG is lossless, so the quality value of 90 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                }
                fOut.flush();
                fOut.close();
                newFile.setReadable(true, false);

                // The authority must match a FileProvider declared for this package; otherwise
                // getUriForFile throws and the share is only logged.
                Uri imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", newFile);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the app picked in the chooser open the content URI without
                // storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intent, "Share via"));

            } catch (Exception e) {
                Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * The shortLink argument is not passed on. The page is only told, through its shortLinkCreated
     * function, that a link exists. Posting to the view runs the script on the view's thread
     * whatever thread calls this method.
     */
    public void onShortLinkCreated(Uri shortLink) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);
                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the page that speech finished by calling its speechComplete function on the view's
     * thread.
     */
    public void onSpeechComplete() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:speechComplete()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the page's own stop function to end playback, and does nothing once onDestroy has
     * cleared the view.
     */
    public void stopPlayback() {
        try {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.evaluateJavascript("javascript:stop()", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The return value reads inverted: false means the back press was used to go back in web
     * history, and true means the caller should leave the screen. History is used only when
     * backStackEnabled is set, the view is shown and it has a page to return to.
     */
    public boolean tryGoBack() {
        try {
            if (backStackEnabled) {
                if (webView != null && webView.isShown() && webView.canGoBack()) {
                    webView.goBack();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


}
