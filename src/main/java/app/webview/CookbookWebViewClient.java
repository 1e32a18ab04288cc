/*
 * Routes navigation inside an in-app WebView: each URL the page tries to open is tested against a
 * fixed sequence of host-and-path markers, and the first match becomes a native action, then is
 * consumed so the WebView never loads it. Actions include starting a screen, changing orientation,
 * sharing, opening an external viewer and toggling a favourite. Results go back to the page
 * through evaluateScript, which queues calls such as setFavStatus and loadItems on the WebView.
 * Favourites live in appState.favourites under upper-cased codes and are mirrored as JSON in the
 * package-named SharedPreferences, which also carry counters, flags and data handed between
 * branches. URLs that match no marker reach a connectivity check that either blocks them with a
 * retry dialog or lets the WebView load them.
 */
package app.webview;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newTracking.PremiumDialog;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.CategoryItem;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several branches cast the context to Activity or SecondMainActivity. When such a cast fails, the
 * exception is printed and the URL is still consumed. The one exception is the final in-app
 * branch, which then falls through to the network check.
 */
public class CookbookWebViewClient extends WebViewClient {
    /**
     * Used for preferences, strings, dialogs and starting most screens. The back, fullscreen,
     * premium and catch-all branches cast it to an activity type.
     */
    Context context;
    WebView webView;
    /**
     * Holds the last URL passed to shouldOverrideUrlLoading, or the starting URL from the
     * constructor. The retry button of the offline dialog reloads exactly this value.
     */
    String currentUrl;
    /**
     * Static, so every instance in the process shares it. The constructor and
     * shouldOverrideUrlLoading only ever set it to true, when a URL contains player/play.html.
     */
    static boolean playerPageOpened;
    /**
     * Used where a real Activity is needed: launching the in-app review flow, opening external
     * links and showing the share chooser.
     */
    Activity activity;
    ProgressWheel progressWheel;
    /**
     * Supplies the favourites collection, keyed by upper-cased codes, and the languageSet value
     * sent with the voice-search log.
     */
    ApiHelper appState;
    /**
     * When true, the offline check is bypassed both on navigation and on the dialog's retry
     * button, so URLs load even without a detected connection.
     */
    boolean skipNetworkCheck;

    /**
     * Stores the collaborators and marks the player page as opened when the starting URL is the
     * player page. A null URL simply skips that check.
     */
    public CookbookWebViewClient(Context context, Activity activity, String currentUrl, WebView webView, ProgressWheel progressWheel, boolean skipNetworkCheck, ApiHelper appState) {
        this.context = context;
        this.activity=activity;
        this.currentUrl = currentUrl;
        try {
            if(currentUrl!=null) {
                if(currentUrl.contains("player/play.html")) {
                    playerPageOpened=true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.skipNetworkCheck=skipNetworkCheck;
        this.appState=appState;
    }

    /**
     * Has no body, so a page start neither calls the base class nor shows the progress wheel. This
     * class only ever hides the wheel.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // Runs on every finished load, including redirects and failed pages. A null wheel
            // throws here, and the exception is only printed.
            progressWheel.setVisibility(View.INVISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the offline dialog but does not show it; callers call show() themselves. Because it
     * is not cancellable, the user can only leave it through one of its two buttons.
     */
    private AlertDialog createDialog(String message){
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.networkissue))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Connectivity is checked again at the moment of the tap.
                            // skipNetworkCheck forces the reload even when the device is still
                            // offline.
                            if(ApiHelper.isNetworkAvailable(context, true) || skipNetworkCheck) {
                                // The WebView was hidden when the dialog was raised, so it must be
                                // made visible again before the blocked URL is reloaded.
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(currentUrl);
                            }else {
                                // Still offline, so a fresh dialog is built and shown. Every
                                // failed retry therefore produces a new dialog instead of reusing
                                // this one.
                                createDialog(context.getString(R.string
                                        .please_check_your_connection)).show();
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaves the screen instead of loading. If context is not an Activity, the
                        // cast throws and is printed, and the button only dismisses the dialog.
                        try {
                            ((Activity)context).onBackPressed();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * Tells the page whether a video is a favourite by calling setFavStatus(code, bool). The
     * lookup upper-cases the code, so abc and ABC share one entry, while the page receives the
     * code as given. A null code throws inside the try, and no script is sent.
     */
    public void updateFavIcon(String title, String code){
        Log.d("checkFavs","code : "+code);
        try {
            if (!appState.favourites.contains(code.toUpperCase())) {
                // JSONObject.quote wraps the code in double quotes and escapes quotes and
                // backslashes. A code like it's therefore becomes setFavStatus("it's",false), with
                // the argument intact.
                evaluateScript("setFavStatus("+JSONObject.quote(code)+",false)");
                Log.d("checkFavs","setFavStatus('"+code+"',false)");
            } else {
                evaluateScript("setFavStatus("+JSONObject.quote(code)+",true)");
                Log.d("checkFavs","setFavStatus('"+code+"',true)");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Adds or removes one favourite and reports the new state back to the page. The first
     * favourite is always allowed and sets the firstfav flag. After that, each tap opens the
     * premium screen instead, and resets the page icon to false, while ApiHelper.premiumChecked is
     * false and a plan id other than empty or 0 is set. Every call, blocked or not, ends with a
     * favouriteClick analytics event.
     */
    public void toggleFavourite(String code, String title, String img){

        try {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setCode(code);
            categoryItem.setTitle(title);
            categoryItem.setThumbnailUrl(img);
            // All flags and lists use the preferences file named after the package. saveFavourites
            // and the URL branches read and write the same file.
            SharedPreferences sf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            try {
                // ask for an in-app review on the first favourite
                if(!sf.getBoolean("firstfav", false)){

                    // The review request is asynchronous. requestReviewFlow returns a task, and
                    // only a successful result is passed to launchReviewFlow, which needs the
                    // Activity rather than the plain context. The review check reads firstfav
                    // before the toggle sets it.
                    ReviewManager manager = ReviewManagerFactory.create(context);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {
                            });
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Worked trace: on the first tap firstfav is false, so this test fails and the else
            // branch stores the favourite and sets firstfav. On a later tap with premiumChecked
            // false and premiumPlanId 12, the test passes and the tap is blocked. With a plan id
            // that is null, empty or 0, the toggle always goes through.
            if(!ApiHelper.premiumChecked && sf.getBoolean("firstfav", false) && ApiHelper.premiumPlanId!=null && !ApiHelper.premiumPlanId.isEmpty() && !ApiHelper.premiumPlanId.equals("0")){
                Random rand=new Random();
                int num=rand.nextInt(3);
                ((SecondMainActivity)context).showPremium();
                SharedPreferences sf2=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
                // Overwritten on every blocked tap, so the most recent entry point wins.
                sf2.edit().putString("PremiumBuyFrom", "PremiumBuyFromFav").apply();
                try {
                    Bundle bundle=new Bundle();
                    bundle.putString("language", sf2.getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("favouriteSecondClickBlocked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sends false because nothing was stored, so the page icon matches the unchanged
                // favourites.
                evaluateScript("setFavStatus("+JSONObject.quote(code)+",false)");

            }else {
                // Set before the toggle, so from this tap on the premium test above can block
                // later taps.
                sf.edit().putBoolean("firstfav", true).apply();


                // Keys are upper-cased codes, while CategoryItem keeps the code as given. Every
                // lookup must therefore upper-case the code the same way updateFavIcon does.
                if (!appState.favourites.contains(categoryItem.getCode().toUpperCase())) {


                    appState.favourites.putItem(categoryItem.getCode().toUpperCase(), categoryItem);
                    Snackbar.make(webView, "Video added to your favourites", Snackbar.LENGTH_SHORT).show();
                    // The whole list is re-serialised after each change, so the stored JSON
                    // mirrors the in-memory collection.
                    saveFavourites(appState.favourites.getItems());
                    evaluateScript("setFavStatus("+JSONObject.quote(code)+",true)");


                } else {
                    appState.favourites.remove(categoryItem.getCode().toUpperCase(), categoryItem);
                    Snackbar.make(webView, "Video removed from your favourites", Snackbar.LENGTH_SHORT).show();
                    saveFavourites(appState.favourites.getItems());
                    evaluateScript("setFavStatus("+JSONObject.quote(code)+",false)");
                }

                try {
                    // videoWatchCount is incremented only while it is below 10, so it stops at 10
                    // and the equality check below can fire at most once. It counts adds and
                    // removes alike. For example, a stored 4 becomes 5 and triggers the review
                    // request, while 9 becomes 10 and stays there.
                    if (activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("videoWatchCount", 0)<10) {
                        // apply() updates the in-memory preferences at once. The re-read on the
                        // next line therefore already sees the incremented value, even though the
                        // disk write may still be pending.
                        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putInt("videoWatchCount", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("videoWatchCount", 0)+1).apply();
                        // ask for an in-app review once the count reaches five
                        if(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("videoWatchCount", 0)==5){
                            ReviewManager manager = ReviewManagerFactory.create(context);
                            Task<ReviewInfo> request = manager.requestReviewFlow();
                            request.addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    ReviewInfo reviewInfo = task.getResult();
                                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                                    flow.addOnCompleteListener(task2 -> {
                                    });
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Sits outside the main try, so favouriteClick is logged even when the toggle was blocked
        // or threw.
        try {
            Bundle bundle=new Bundle();
            bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(context).logEvent("favouriteClick", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Overwrites favourites_list with the Gson JSON of the given list, writing the entire list
     * each time. If serialisation throws, the error is only printed and the previously stored JSON
     * stays.
     */
    public void saveFavourites(ArrayList<CategoryItem> categoryItems) {

        try {
            SharedPreferences sf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sf.edit();
            editor.putString("favourites_list", new Gson().toJson(categoryItems));
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Runs a script in the page asynchronously. View.post queues the call, so it runs on the UI
     * thread after the current callback returns, which makes it usable from inside
     * shouldOverrideUrlLoading. The result callback is null, so any return value is dropped, and
     * errors show only in the log.
     */
    public void evaluateScript(String js) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("webview","webview js inserted"+"javascript:"+js);
                        // Callers quote their own arguments. setFavStatus and loadItems pass
                        // through JSONObject.quote, while loadCategoryImage data is inserted as it
                        // is.
                        webView.evaluateJavascript("javascript:" + js, null);
                    }catch (Exception e){
                        Log.d("fewafew","webview error:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides for each navigation whether the app handles the URL itself (return true, and the
     * WebView does not load it) or the WebView loads it (the base class returns false). Branches
     * are tested in order with substring checks, and the first match wins. For example, a URL
     * containing both /premium and /videoCategory/ opens the premium screen. The
     * sub.mainsite.example exclusion is needed because that host also contains mainsite.example.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Updated before any branch runs, so consumed command URLs replace it too, and the offline
        // retry reloads whatever was seen last.
        currentUrl=url;
        try {
            if(currentUrl!=null) {
                if(currentUrl.contains("player/play.html")) {
                    playerPageOpened=true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Voice-search links are only logged and consumed, so the page stays where it was.
            // Only this branch also excludes /openurl/. Like the checkVideoFav branch and the
            // final catch-all, it does not accept thirdsite.example.
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example") || url.contains("appscheme://app"))  && !url.contains("sub.mainsite.example") && !url.contains("/openurl/") &&(url.contains("/activatesearch") || url.contains("/activateVoiceSearch"))){
                try {
                    ApiHelper.logEvent("Voice assistant", " open deeplink- " + url, "Language- " + appState.languageSet + " Country- " + ApiHelper.country, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example") || url.contains("appscheme://app") || url.contains("thirdsite.example"))  && !url.contains("sub.mainsite.example") && url.contains("/lessonCompleted")){
                try {
                    Intent intent=new Intent(context, LessonFinishActivity.class);
                    // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP finishes any
                    // activities above an existing instance of the finish screen and brings that
                    // instance forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Most branches return true even when their action threw, so a malformed command
                // is swallowed rather than loaded as a page.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example") || url.contains("appscheme://app") || url.contains("thirdsite.example"))  && !url.contains("sub.mainsite.example") && url.contains("/workoutCompleted")){
                try {
                    Intent intent =new Intent(context, ExerciseFinishActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")|| url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/babyLedDetails/")){
                try {
                    String[] res = url.split("babyLedDetails/");
                    // A URL ending in babyLedDetails/ splits into a single element, because split
                    // drops trailing empty strings. Nothing is then stored or started, yet the URL
                    // is still consumed.
                    if (res.length > 1) {



                        String items = res[1];
                        SharedPreferences sf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

                        sf.edit().putString("babyLedDetailsList", items).apply();
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("babyLedDetails", true);
                        context.startActivity(intent);
                    }
                }catch (Exception e){

                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            // Second half of the babyLedDetails handoff: the page asks for the list and receives
            // the stored text through loadItems. When nothing was stored, the preference default
            // is sent.
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")|| url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/loadItems")){
                try {
                    final String items = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("babyLedDetailsList", "");

                    Log.d("loadItemse",webView.getOriginalUrl());
                    Log.d("loadItemse",webView.getUrl());
                    Log.d("loadItemse",items);
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("webview","webview top javascript:loadItems('" + items + "')");
                                // Unlike loadCategoryImage, the stored text goes through
                                // JSONObject.quote, so the page receives it as a single string
                                // literal.
                                webView.evaluateJavascript("javascript:loadItems(" + JSONObject.quote(items) + ")", null);
                                Log.d("webview","webview bottom javascript:loadItems('" + items + "')");
                            }catch (Exception e){
                                Log.d("fewafew","webview error:"+e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("fewafew","webview new error:"+e.getMessage());
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/openRecipe/")){
                try {


                    // The whole URL is decoded before splitting, so .../openRecipe/pan%20cake
                    // gives the recipe_code pan cake. URLDecoder also turns + into a space.
                    String[] res=URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("openRecipe/");
                    if (res.length > 1) {
                        Intent intent=new Intent(context, OnBoardingMainActivity.class);
                        intent.putExtra("fromBabyLedRecipe", true);
                        intent.putExtra("ItemPremium", false);
                        intent.putExtra("recipe_code", res[1]);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Matches any URL containing /premium anywhere, including longer paths such as
            // /premiumOffer, unless an earlier branch claimed it. Branches below never see such
            // URLs.
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/premium")){
                try {

                    Log.d("premiumclick","top");
                    Intent intent=new Intent(activity, OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/videoCategory/")){
                try {


                    // The category is decoded twice: once with the whole URL here, and again when
                    // it is put into the intent. %2520 becomes %20 after the first pass and a
                    // space after the second.
                    String[] res=URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("videoCategory/");
                    if (res.length > 1) {
                        Intent intent=new Intent(context, SecondMainActivity.class);
                        intent.putExtra("playerBabyLedfragment", true);
                        intent.putExtra("category", URLDecoder.decode(res[1], StandardCharsets.UTF_8.name()));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/showArticleUrl/")){
                try {

                    // The decoded remainder after showArticleUrl/ is handed to the reader screen
                    // as the article address. A URL with nothing after the marker opens nothing
                    // but is still consumed.
                    String[] res=URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("showArticleUrl/" );
                    if (res.length > 1) {
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("readerfragment", true);
                        intent.putExtra("articlereader", res[1]);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/openCommunity")){
                try {

                    final Intent i = new Intent(context, CommunityActivity.class);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Player-status and bottom-bar signals only reach the log. Returning true keeps the
            // WebView from navigating to them.
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/playerStatus")){
                try {

                    try {
                        Log.d("playerStatus", "url: "+url);
                        // A URL with nothing after playerStatus/ makes the [1] index throw. The
                        // inner catch logs the error, and the URL is still consumed.
                        String status=url.split("playerStatus/")[1];

                    } catch (Exception e) {
                        Log.d("workoutcomplete", "error: "+e.getMessage());
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/hideBottomBar")){
                try {

                    try {
                        Log.d("playerStatus", "url: "+url);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Lets the page trigger the host's back action. With a non-Activity context the cast
            // throws, and the URL is consumed with no effect.
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/goback")){
                try {

                    try {
                        Log.d("playerStatus", "url: "+url);
                        ((Activity) context).onBackPressed();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Forces landscape here, and /stopFullscreen sets portrait again. Both need a
            // SecondMainActivity host; otherwise the cast throws and the orientation stays
            // unchanged.
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/startFullscreen")){
                try {

                    try {
                        ((SecondMainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/stopFullscreen")){
                try {

                    try {
                        ((SecondMainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Matches on any host, but only URLs that no earlier branch claimed. The intent uses
            // NEW_TASK and is started from activity.
            if(url!=null && (url.contains("youtube.com") || url.contains("openurlexternally/"))){
                try {
                    // Only the othersite.example form is unwrapped: the URL is split with
                    // UrlPatterns.EXTERNAL_URL_PATTERN and the second piece is opened. Any other
                    // match, such as a mainsite.example/openurlexternally/ link or a youtube.com
                    // page, is opened whole.
                    if (url.contains("othersite.example/openurlexternally/")) {
                        String[] res = UrlPatterns.EXTERNAL_URL_PATTERN.split(url);
                        // If the pattern yields fewer than two pieces, nothing is opened, but the
                        // URL is still consumed.
                        if (res.length > 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(res[1]));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);

                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The segment after checkVideoFav/ must be URL-encoded JSON with title and id. A
            // missing segment or key throws and is printed, and the URL is still consumed.
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app")) && !url.contains("sub.mainsite.example") && url.contains("/checkVideoFav/")){
                try {

                    String encodedVideo=url.split("checkVideoFav/")[1];
                    JSONObject jsonObject=new JSONObject(URLDecoder.decode(encodedVideo, "UTF-8"));
                    Log.d("checkFavs",URLDecoder.decode(encodedVideo, "UTF-8"));
                    try {
                        // Only objects carrying lessonTitle record the current video id and title
                        // in preferences. Other videos leave the previous values in place.
                        if(jsonObject.has("lessonTitle")){
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoId",jsonObject.getString("id")).apply();
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle",jsonObject.getString("title")).apply();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    String title=jsonObject.getString("title");
                    String code=jsonObject.getString("id");
                    // For four hard-coded package names, the favourite icon is not updated, so on
                    // those builds this check never sends setFavStatus.
                    if(!context.getPackageName().equals("academy.learn.piano") && !context.getPackageName().equals("learn.crafts.diy.arts") && !context.getPackageName().equals("meditate.sleep.relax.app") && !context.getPackageName().equals("animedrawing.tutorial.stepbystep")){
                        updateFavIcon(title, code);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/toggleVideoFav/")){
                try {

                    Log.d("checkFavs",URLDecoder.decode(url, StandardCharsets.UTF_8.name()));
                    // The segment is decoded once. title is optional and defaults to empty, but id
                    // and high thumbnail are required; if either is missing, the branch stops
                    // before calling toggleFavourite.
                    String encodedVideo=url.split("toggleVideoFav/")[1];
                    JSONObject jsonObject=new JSONObject(URLDecoder.decode(encodedVideo, "UTF-8"));


                    String title="";
                    try {
                        title=jsonObject.getString("title");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    toggleFavourite(jsonObject.getString("id"),title,jsonObject.getString("high thumbnail"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/toggleShortsFav/")){
                try {

                    Log.d("checkFavs",URLDecoder.decode(url, StandardCharsets.UTF_8.name()));
                    String encodedVideo=url.split("toggleShortsFav/")[1];
                    JSONObject jsonObject=new JSONObject(URLDecoder.decode(encodedVideo, "UTF-8"));
                    String title="";
                    try {
                        title=jsonObject.getString("title");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    String category="";
                    if(jsonObject.has("category")){
                        category=jsonObject.getString("category");
                    }
                    // Shorts get their own favourite code. id abc with category Knots becomes
                    // abc_shortsVideo_Knots, stored under ABC_SHORTSVIDEO_KNOTS; without a
                    // category the code ends in _shortsVideo_. The same id therefore has separate
                    // entries as a regular video and as a short in each category.
                    toggleFavourite(jsonObject.getString("id")+"_shortsVideo_"+category,title,jsonObject.getString("high thumbnail"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/exitShorts")){
                try {

                    try {
                        Log.d("premiumclick","exitShorts");
                        PremiumDialog premiumDialog=new PremiumDialog(context,activity);
                        premiumDialog.create();
                        premiumDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/loadCategoryImage/")){
                try {

                    try {
                        // The stored shortsCategoryData is spliced into the call without quoting.
                        // It must already be a valid script expression such as JSON, or the page
                        // sees a script error.
                        evaluateScript("loadCategoryImage("+context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("shortsCategoryData", "")+")");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/shareAction")){
                try {

                    try {

                        // Shares a store listing address built from the app's package name through
                        // the system chooser, started from activity.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+activity.getPackageName());
                        activity.startActivity(Intent.createChooser(sendIntent, "Enjoy this awesome app"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/categoryFromSearch/")){
                try {

                    try {

                        String[] parts=url.split("categoryFromSearch/");
                        // The segment must be a URL-encoded JSON array. Each element starts its
                        // own SecondMainActivity with its name as the category, so an array of
                        // three names launches three screens in turn.
                        JSONArray jsonArray=new JSONArray(URLDecoder.decode(parts[1], "UTF-8"));
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            // A missing name throws inside the per-element try, and only that
                            // element is skipped. A missing img is caught separately and does not
                            // stop the launch.
                            try {
                                String name=jsonObject.getString("name");
                                String imageUrl=null;
                                try {
                                    imageUrl=jsonObject.getString("img");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final Intent intent=new Intent(context,SecondMainActivity.class);
                                intent.putExtra("playercategoryfragment",true);
                                intent.putExtra("category",name);
                                context.startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/learnVideos/")){
                try {
                    try {
                        // Here the try wraps the whole loop. An element missing id, channelname,
                        // title or medium thumbnail ends the loop: later elements are not started,
                        // while earlier ones have already been launched.
                        String encodedVideos = url.split("learnVideos/")[1];
                        JSONArray jsonArray = new JSONArray(URLDecoder.decode(encodedVideos, "UTF-8"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject video = jsonArray.getJSONObject(i);
                            final String code = video.getString("id");
                            String channel = video.getString("channelname");
                            String title = video.getString("title");
                            String thumb = video.getString("medium thumbnail");
                            final Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("playerfragment", true);
                            intent.putExtra("code", code);
                            intent.putExtra("title", title);
                            intent.putExtra("channel", channel);
                            context.startActivity(intent);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app") || url.contains("thirdsite.example")) && !url.contains("sub.mainsite.example") && url.contains("/viewStory/")){
                try {
                    // The id is taken raw, without URL decoding, and appended as the id query
                    // value of a fixed reading-room address opened in the reader screen. A URL
                    // ending in viewStory/ throws and is consumed.
                    String id=url.split("viewStory/")[1];
                    Intent intent=new Intent(context, SecondMainActivity.class);
                    intent.putExtra("readerfragment", true);
                    intent.putExtra("articlereader", "https://reader.example/play/readingRoom.html?id="+id);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Covers every remaining in-app URL not under sub.mainsite.example and not containing
        // /openurl/. thirdsite.example URLs are not included here and go on to the network check.
        try {
            // any other in-app link is opened by the activity
            if(url!=null && (url.contains("mainsite.example") || url.contains("othersite.example")  || url.contains("appscheme://app")) && !url.contains("sub.mainsite.example") && !url.contains("/openurl/")){

                try {
                    // The return sits inside the try. A null context, or a host that is not a
                    // SecondMainActivity, skips it, and the URL falls through to the network check
                    // instead of being consumed.
                    if(context!=null){
                        ((SecondMainActivity) context).openUrl(url,"",context);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only by URLs that no branch consumed. When offline and skipNetworkCheck is
        // false, the load is cancelled, the WebView is hidden and a retry dialog is shown; the
        // retry reloads currentUrl, which holds this URL.
        if (!ApiHelper.isNetworkAvailable(context,true) && !skipNetworkCheck) {
            progressWheel.setVisibility(View.INVISIBLE);
            createDialog(context.getString(R.string.please_check_your_connection)).show();
            webView.setVisibility(View.INVISIBLE);
            return true;
        } else {
            // The base implementation returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
