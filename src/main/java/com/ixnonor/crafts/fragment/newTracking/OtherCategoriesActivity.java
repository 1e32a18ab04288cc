/*
 * Shows the categories and related articles of one app, named by the package_name extra, under a
 * header built from the name, image and desc extras. onCreate stores the header values in shared
 * preferences for CategoryAdapter. It then shows categories from a preference cache keyed by
 * package and language, or shows a spinner while they download. Categories and articles come from
 * separate asynchronous requests: categories build the adapter in showCategories, and articles are
 * parsed into an extra row that waits in pendingArticles if the adapter does not exist yet.
 * Without a network, a non-cancelable retry dialog repeats the fetches or closes the screen.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import article.ArticleItem;
import category.CategoryItem;
import app.webview.ApiHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.R;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherCategoriesActivity extends AppCompatActivity {

    SharedPreferences prefs;
    ApiHelper apiHelper;
    boolean isLargeScreen = true;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    /**
     * Row kinds and category indexes shared with CategoryAdapter; showCategories fills them and
     * parseArticles appends the articles row.
     */
    ArrayList< String>  sectionTypes;
    ArrayList< Integer>  sectionIndexes;
    /**
     * Null until showCategories runs; parseArticles checks it to decide whether to defer.
     */
    CategoryAdapter adapter = null;
    /**
     * Raw article JSON kept when articles arrive before the adapter exists; showCategories parses
     * it again.
     */
    String pendingArticles = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again and the large-screen flag reread because
        // R.bool.isLargeScreen can resolve to a different value after a rotation or size change.
        // The fields then name the new list, which takes the adapter, and the new spinner, which
        // takes the old one's state.
        try {
            int spinner = progressBar.getVisibility();
            setContentView(R.layout.activity_other_categories);
            recyclerView = findViewById(R.id.recyclerview);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(spinner);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Reattaching the same adapter keeps the rows already built; if the adapter is still
            // null, the new list stays empty until showCategories sets one.
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e){e.printStackTrace();}
        try
        {
            isLargeScreen = getResources().getBoolean(R.bool.isLargeScreen);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_categories);
        // This private preferences file is named after the package. CategoryAdapter opens
        // the same file, which is how the header keys below reach it.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        apiHelper = new ApiHelper(this, null, null);

        try
        {
            isLargeScreen = getResources().getBoolean(R.bool.isLargeScreen);
        }
        catch (Exception e){e.printStackTrace();}

        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);

        sectionTypes = new ArrayList<>();
        sectionIndexes = new ArrayList<>();


        String name =  "";

        try
        {
            // getStringExtra gives null for an absent extra, which replaces the empty default.
            name = getIntent().getStringExtra("name");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        
        String image =  "";
        try {
            image = getIntent().getStringExtra("image");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String desc =  "";
        try {
            desc = getIntent().getStringExtra("desc");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        String package_name =  "";
        try {
            package_name = getIntent().getStringExtra("package_name");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // On Android, putString with a null value removes the key, so an absent extra makes
        // CategoryAdapter read its empty default.
        prefs.edit().putString("otherCatTopImage", image).apply();
        prefs.edit().putString("otherCatTopName", name).apply();
        prefs.edit().putString("currentAppName", package_name).apply();
        prefs.edit().putString("otherCatTopDesc", desc).apply();


        // loadData fetches categories only when nothing is cached, so the cached branch below
        // starts its own refresh.
        loadData(OtherCategoriesActivity.this, package_name, name);
        // show progress bar only when categories are not loaded
        if(prefs.getString(package_name + "_" + prefs.getString("languageset", "en") + "_cat", "")
                .equals("")) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else // else show categories screen
        {
            // Cached categories are drawn at once. The refresh below stores the new list for the
            // next visit without redrawing, because fetchCategories draws only when the cache was
            // empty.
            showCategories(prefs.getString(package_name + "_" + prefs.getString("languageset", "en") + "_cat",""));
            if(isNetworkAvailable(OtherCategoriesActivity.this))
                fetchCategories(package_name);
        }

        Log.d("safefa", "name: " + name);
        Log.d("safefa", "package_name: " + package_name);


    }

    /**
     * Builds, without showing, a dialog whose retry button rechecks the network, refetches
     * categories only if none are cached, and reloads articles; if the network is still down, it
     * opens a new copy of itself. The negative button finishes the context, so context must be an
     * Activity.
     */
    private AlertDialog createRetryDialog(final Context context, final String package_name, final String name) {
        //display alert/confirmation dialog to retry
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context) //not cancelable, with retry and cancel buttons
                    .setCancelable(false)
                    .setTitle(getString(R.string.network_error))
                    .setMessage(getString(R.string.check_network_settings))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        //listener for retry button in network error dialog
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    if (prefs.getString(package_name + "_" + prefs.getString("languageset", "en") + "_cat","")
                                            .equals("")) {

                                        fetchCategories(package_name);
                                    }

                                    loadArticles(name);

                                }
                                else
                                {
                                    createRetryDialog(context, package_name, name).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        //listener for cancel button in when the user refuses to retry when network is unavailabble
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();//finish the activity
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            alertDialog = builder.create();
            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }


    /**
     * Turns the article search response, a JSON array, into ArticleItems and hands them to the
     * adapter as a final row. Each field falls back to 0 or an empty string when it is absent or
     * of the wrong type, and an empty array changes nothing. Here isPremium marks an article as
     * unlocked for the user.
     */
    public void parseArticles(String articles) {

        try {

            JSONArray allArticlesDetailsArr = new JSONArray(articles);


            // loadOrder always equals i, so each item is appended in response order.
            int loadOrder = 0;

            int elementCount = allArticlesDetailsArr.length();
            if (elementCount > 0) {

                ArrayList<ArticleItem> articlesDetailsList = new ArrayList<ArticleItem>();
                for (int i = 0; i < elementCount; i++) {
                    JSONObject articleObject = allArticlesDetailsArr.getJSONObject(i);
                    int id = 0;
                    try {
                        if (articleObject.has("id"))
                            id = articleObject.getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        id = 0;
                    }
                    String title = "";
                    try {
                        if (articleObject.has("title"))
                            title = articleObject.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        title = "";
                    }
                    String child_title = "";
                    String img = "";
                    try {
                        if (articleObject.has("image")) {

                            img = articleObject.getString("image");
                            // Only the first of several comma-separated images is kept, e.g.
                            // "a.jpg,b.jpg" becomes "a.jpg".
                            if (img.contains(",")) {
                                String[] tempImgArray = img.split(",");
                                if (tempImgArray[0] != null) {
                                    img = tempImgArray[0];
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String desc = "";
                    try {

                        // The description is the first element of an array stored under the key as
                        // spelled here; a plain string there throws and leaves desc empty.
                        if (articleObject.has("decsription")) {
                            desc = articleObject.getJSONArray("decsription").getString(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        desc = "";
                    }


                    //whether the article is unlocked for the user
                    boolean isPremium;


                    // Any one of the four purchase flags unlocks every article.
                    if (prefs.getBoolean("purchased", false) ||
                            prefs.getBoolean("monthlySubscribed", false) ||
                            prefs.getBoolean("sixMonthSubscribed", false)
                            || prefs.getBoolean("ConsumablePremiumFullApp",false)
                    ) {
                        //set all articles as free
                        isPremium = true;
                    }
                    else
                    {
                        isPremium = false;
                    }
                    try {
                        // While articleClickNumber is 0 or 1, every article is unlocked whatever
                        // the purchase flags say.
                        if ( prefs.getInt("articleClickNumber", 0) < 2)
                            isPremium = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    //check if user bought then enable card for 14 days
                    try {
                        // A stored purchase date unlocks articles for 14 days after it. Integer
                        // division counts the gap in whole days, e.g. 13 days and 23 hours gives
                        // 13 and unlocks, while exactly 14 days does not. A date not in the
                        // yyyy-MM-dd HH:mm:ss form throws, is caught, and leaves isPremium as set
                        // above.
                        String articlePurchaseDate = prefs.getString("articlePurchaseDate", "");
                        //check if already purchased articles
                        if (!articlePurchaseDate.equals("")) {
                            //covert date
                            Date formatedDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(articlePurchaseDate);
                            long articlePurchaseDateInMilis = formatedDate1 != null ? formatedDate1.getTime() : 0;
                            long currentDateInMilis = System.currentTimeMillis();
                            long diffDays = (currentDateInMilis - articlePurchaseDateInMilis) / (24 * 60 * 60 * 1000);
                            if (diffDays < 14) {
                                isPremium = true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    //create articleItem
                    articlesDetailsList.add(loadOrder, new ArticleItem(child_title, title, id, img, desc, isPremium));


                    //increment iterator
                    loadOrder++;

                }

                // The articles row is appended after the header and category rows, so it is always
                // last, and the adapter ignores its index entry. Articles that arrive before the
                // categories wait for showCategories, which makes the adapter.
                if (adapter == null) {
                    pendingArticles = articles;
                    return;
                }
                sectionTypes.add("articles");
                sectionIndexes.add(0);

                //update articles data in card list div
                adapter.updateArticles(articlesDetailsList, sectionTypes, sectionIndexes);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the row lists and a new CategoryAdapter from a JSON array of categories, each giving
     * its name under "category" and its icon under "imgurl", with missing keys becoming empty
     * strings. The header row goes first with index 0, then one catName row per category with its
     * array index. Three categories give types [topImage, catName, catName, catName] and indexes
     * [0, 0, 1, 2].
     */
    public void showCategories(String categoriesList)
    {
        try {


            progressBar.setVisibility(View.GONE);

            DisplayMetrics metrics = new DisplayMetrics();
            // The width passed to the adapter is the current display width in pixels.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            sectionTypes.add("topImage");
            sectionIndexes.add(0);

            JSONArray categoriesData = new JSONArray(categoriesList);

            ArrayList<CategoryItem> categoriesArrayList = new ArrayList<>();

            for(int i=0;i<categoriesData.length();i++)
            {
                String name = categoriesData.getJSONObject(i).has("category") ? categoriesData.getJSONObject(i).getString("category"): "";
                String icon = categoriesData.getJSONObject(i).has("imgurl") ? categoriesData.getJSONObject(i).getString("imgurl"): "";
                categoriesArrayList.add(i, new CategoryItem(name, icon));
                sectionTypes.add("catName");
                sectionIndexes.add(i);

            }

            recyclerView.setItemViewCacheSize(20);

            recyclerView.setDrawingCacheEnabled(true);

            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);


            recyclerView.setLayoutManager(layoutManager);
            adapter = new CategoryAdapter(this, OtherCategoriesActivity.this, categoriesArrayList, apiHelper,
                    sectionTypes, sectionIndexes, screenWidth, isLargeScreen);

            recyclerView.setAdapter(adapter);
            // Deferred articles are parsed now that the adapter exists, which appends the articles
            // row after the categories.
            if (pendingArticles != null) parseArticles(pendingArticles);



        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Searches articles by the category name; URLEncoder turns spaces, for instance, into '+'
     * before the name joins the query. The response bytes are decoded with the platform default
     * charset and passed to parseArticles. A failed request leaves the screen as it is, with no
     * retry.
     */
    public void loadArticles(String filterBy) {

        try {

            //encode category name
            String categoryNameUrl = URLEncoder.encode(filterBy, "UTF-8");


            //create base url for fetching articles
            String url = "https://api.example/blog-editing-console/blogs-search-api.php?query=" + categoryNameUrl;
            url += apiHelper.getAppendParams(this);


            //retrieving article ids, images and title
            apiHelper.getHttpClient().get(this, url, new AsyncHttpResponseHandler()

            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {

                        String articles = new String(response);

                        parseArticles(articles);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Downloads the category list for package_name. On success it draws the list only when the
     * cache for the current language was empty, then always overwrites that cache with the
     * response, so a refresh over cached data shows on the next visit.
     */
    void fetchCategories(final String package_name)
    {
        try {
            String categoryUrl = "https://videos.example/videos_api/cdn/" + package_name;
            categoryUrl += apiHelper.getQueryParams(this);
            //add app name
            categoryUrl += "&appname=" + package_name;

            Log.d("premiumidUrl", categoryUrl);
            apiHelper.getHttpClient().get(this, categoryUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String categoriesList = new String(response);

                        try
                        {
                            if(prefs.getString(package_name + "_" + prefs.getString("languageset", "en") + "_cat","")
                                    .equals(""))//if page is loaded for 1st time i.e categoriesData is empty
                            {

                                //show categories list
                                showCategories(categoriesList);
                            }

                            //update the categories data in pref
                            prefs.edit().putString(package_name + "_" + prefs.getString("languageset", "en") + "_cat",categoriesList).apply();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // With nothing cached the spinner is all the screen shows, so the retry dialog is
                // offered.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    try {
                        if (prefs.getString(package_name + "_" + prefs.getString("languageset", "en") + "_cat", "").equals("")) {
                            createRetryDialog(OtherCategoriesActivity.this, package_name, getIntent().getStringExtra("name")).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            Log.d("premiumidUrl", categoryUrl);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports a network as available only when an active network exists and is connected. If the
     * lookup throws, it returns true, so callers go on to attempt their requests.
     */
    public boolean isNetworkAvailable(Context context) {
        //check if network is available or not
        boolean isAvailable = false;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.isConnected())) {
                isAvailable = true;
            }
            return isAvailable;
        } catch (Exception e) {
            e.printStackTrace();
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Starts the first loads: categories only when none are cached for the current language, and
     * articles every time, filtered by name. Without a network it shows the retry dialog instead,
     * which repeats the same choice.
     */
    public void loadData(final Context context, final String package_name, final String name) {
        //load data if network is available
        try {
            if (isNetworkAvailable(context)) {

                //fetch categories if it is not cached
                if (prefs.getString(package_name + "_" + prefs.getString("languageset", "en") + "_cat",
                        "").equals("")) {
                    fetchCategories(package_name);
                }

                loadArticles(name);

            } else {
                //show retry dialog if network is unavailable
                createRetryDialog(context, package_name, name).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
