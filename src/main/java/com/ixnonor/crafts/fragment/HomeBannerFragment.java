/*
 * Shows a grid of categories and keeps it in step with a remote JSON list. The first onCreateView
 * builds the view once, fills the grid from the cached JSON, and then starts an HTTP fetch with
 * the loopj client. The fetch callback redraws the grid only in certain cases. populateCategories
 * turns the JSON array into CategoryItem objects, adds any ad placeholders, picks a grid layout
 * and builds a CategoryAdapter. It attaches the adapter only when the device is connected;
 * otherwise a retry dialog attaches it later. populateCategories also rebuilds the host
 * MainActivity's selectedTags list and merges the stored "favslist" entries in SharedPreferences
 * with the helper's cache.
 */
package com.ixnonor.crafts.fragment;

import app.webview.ApiHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.CategoryAdapter;
import com.ixnonor.crafts.others.CategoryItem;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;

public class HomeBannerFragment extends Fragment {

    /**
     * Static, so it is shared by every instance; it is set true the first time any instance
     * inflates its layout.
     */
    public static boolean viewCreated;
    /**
     * Kept after the first inflation, so later onCreateView calls return the same view and skip
     * all setup, the fetch and the analytics events.
     */
    View rootView;
    int screenHeight;
    int screenWidth;
    int memoryClass;
    ApiHelper dataManager;
    CategoryItem pendingItem = null;
    public FloatingActionButton searchFab;
    RecyclerView recyclerView;
    private View progressView;
    boolean networkAvailable;
    LinearLayout bannerLayout;
    CategoryItem effectItem;
    /**
     * Set true at the end of every populateCategories call, even one that failed partway; onResume
     * reads it to decide whether to hide the progress overlay.
     */
    boolean listReady = false;
    /**
     * Number of extra grid slots that hold ad placeholders. It starts at 3, but onCreateView
     * resets it to 0 before any population.
     */
    int headerCount = 3;
    /**
     * Grid indices that hold an ad placeholder instead of a category; onCreateView resets it to
     * empty.
     */
    ArrayList<Integer> adPositions = new ArrayList<>();

    CategoryAdapter bannerAdapter = null;
    int selectedPosition = -1;
    boolean pendingRefresh = false;
    boolean pendingLoad = false;
    /**
     * Raw JSON the grid was last built from; fetch responses are compared against it.
     */
    String lastJson = "";
    private boolean waitingForData;


    /**
     * Builds a dialog the user cannot cancel. Retry checks connectivity again and either attaches
     * the adapter or shows a fresh dialog. Cancel finishes the host, which requires context to be
     * an Activity. Returns null if building fails, so a caller's show() then throws inside that
     * caller's own catch.
     */
    private AlertDialog createNoInternetDialog(Context context, RecyclerView recyclerView, CategoryAdapter adapter) {
        AlertDialog alertDialog = null;
        try{
            alertDialog =  new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.No_internet_connection_21))
                    .setMessage(getString(R.string.check_connection_22))
                    .setPositiveButton(getString(R.string.Retry_47), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // The clicked dialog closes when its button is pressed, so
                                    // each failed retry needs a new dialog.
                                    createNoInternetDialog(context, recyclerView, adapter).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.Cancel_48), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();

        }catch (Exception e){
            e.printStackTrace();
        }

        return alertDialog;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // All four calls share one try, so a missing item ID throws and leaves the items after
            // it visible.
            menu.findItem(R.id.favorites).setVisible(false);
            menu.findItem(R.id.effect).setVisible(false);
            menu.findItem(R.id.random).setVisible(false);
            menu.findItem(R.id.content).setVisible(false);
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Without this call onCreateOptionsMenu would not be invoked for this fragment.
            setHasOptionsMenu(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_banner, container, false);
            viewCreated = true;

            try{
                bannerLayout = rootView.findViewById(R.id.banner_container_layout);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                Bundle homepageloaded = new Bundle();
                // The preferences file is named after the package; the language is read from
                // "languageset" and defaults to "en".
                SharedPreferences  preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                homepageloaded.putString("language", preferences.getString("languageset","en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("homePageLoaded",homepageloaded);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Reuses the host activity's helper. A new one is created when that field is null,
                // or when the host is not a MainActivity and the cast throws.
                if((dataManager = ((MainActivity) getActivity()).appHelper)==null) {
                    dataManager = new ApiHelper(getActivity(), null, null);
                }
            }catch (Exception e){
                dataManager = new ApiHelper(getActivity(), null, null);
            }

            try{
                progressView = rootView.findViewById(R.id.progr_layout);
                progressView.setVisibility(View.GONE);
                // An empty listener still makes the overlay clickable, so it takes taps meant for
                // the grid below while it is visible.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                searchFab = rootView.findViewById(R.id.searchFab);
                // The search button is hidden when the package name contains "kids".
                if (getActivity().getPackageName().contains("kids")) {
                    searchFab.hide();
                } else {
                    searchFab.show();
                }
                searchFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                recyclerView = rootView.findViewById(R.id.homebanner_grid);
                // Two columns; every third position (0, 3, 6, …) spans both. Positions 1 and 2
                // share a row, then position 3 fills the next row.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            return position % 3 == 0 ? 2 : 1;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
            }catch (Exception e){
                e.printStackTrace();
            }


            try {
                // With no arguments, or no such entry, the exception is ignored and effectItem
                // stays null.
                effectItem = (CategoryItem) getArguments().getSerializable("effectObject");
            } catch (Exception e){
            }

            try{
                // Connectivity is sampled once here and passed to the adapter. With headerCount 0
                // and no adPositions, the grid gets no ad slots.
                networkAvailable = ApiHelper.isNetworkAvailable(getActivity(), true);
                headerCount = 0;
                adPositions = new ArrayList<>();
            }catch (Exception e){
                e.printStackTrace();
            }


            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // getRealMetrics gives the full display size, including the system bar areas; the
                // card sizes in populateCategories derive from the width.
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                // The per-app heap limit in megabytes, passed to the adapter.
                memoryClass = activityManager.getMemoryClass();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Stays visible until populateCategories hides it.
                progressView.setVisibility(View.VISIBLE);
                JSONArray jArray = null;
                String api_url = getString(R.string.api_url);
                try {
                    // The cached list is drawn before the network replies. If no cache exists or
                    // it does not parse, jArray stays null and the grid stays empty until the
                    // fetch succeeds.
                    lastJson = dataManager.cache.getCachedJson();
                    jArray = new JSONArray(lastJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jArray != null)
                    populateCategories(jArray, "category");


                // The URL is the api_url resource plus the app's versionCode plus the helper's
                // extra parameters. forcedUpdate is false, so the reply only redraws under the
                // conditions in onSuccess.
                fetchCategories(api_url + "?versionCode=" + ApiHelper.versionCode + dataManager.getAppendParams(getActivity()), false);

                try {
                    ApiHelper.logEvent("Home page", "Loaded", ApiHelper.analyticsSource, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
            ApiHelper.logEvent("Sliding page", "created", ApiHelper.analyticsSource, true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reads the asset on every call; returns null if the file cannot be loaded, and that null is
     * passed on to the adapter.
     */
    public Typeface getBlackFont(Context context){
        Typeface myTypeface = null;
        try{
            myTypeface = Typeface.createFromAsset(context.getAssets(),"Roboto-Black_2.ttf");
        }catch (Exception e){
            e.printStackTrace();
        }
        return myTypeface;
    }

    public Typeface getRegularFont(Context context){
        Typeface myTypeface = null;
        try{
            myTypeface = Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf");
        }catch (Exception e){
            e.printStackTrace();
        }
        return myTypeface;
    }

    /**
     * Each JSON object supplies "category" for both name and title, "imgurl" for both image and
     * thumbnail, and "deeplinkurl" for the URL. Each item also gets a fixed colour pair.
     */
    void populateCategories(JSONArray categoryArray, String key) {

        // Reset on every call so that repeated populations (cache, then network) do not pile up
        // tags.
        try{
            ((MainActivity)getActivity()).selectedTags = new ArrayList<>();
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            ArrayList<CategoryItem> categories = new ArrayList<>();
            int count = 0;


            for (int i = 0; i < categoryArray.length(); i++) {
                CategoryItem item = new CategoryItem();

                try {
                    item.setName(categoryArray.getJSONObject(i).getString("category"));
                    item.setTitle(categoryArray.getJSONObject(i).getString("category"));
                    // count equals i here, so the first entry never becomes a tag; blank names and
                    // "premium" are skipped too. For ["featured","paper","premium"," "] the tags
                    // are ["paper"].
                    if(count>0) {
                        try {
                        if (!categoryArray.getJSONObject(i).getString("category").trim().isEmpty() && !categoryArray.getJSONObject(i).getString("category").trim().equals("premium")) {
                            ((MainActivity) getActivity()).selectedTags.add(categoryArray.getJSONObject(i).getString("category"));
                        }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    item.setImageUrl(categoryArray.getJSONObject(i).getString("imgurl"));
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    item.setThumbnailUrl(categoryArray.getJSONObject(i).getString("imgurl"));
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    item.setPrimaryColor("#24C6DC");
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    item.setSecondaryColor("#514A9D");
                } catch (Exception e){
                    e.printStackTrace();
                }

                // A missing "deeplinkurl" gives an empty URL instead of leaving it unset.
                try {
                    item.setUrl(categoryArray.getJSONObject(i).getString("deeplinkurl"));
                } catch (Exception e){
                    item.setUrl("");
                }
                try {
                    count++;
                    categories.add(item);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Device type "t" always gets the mixed full/half grid. Other devices get it only
            // above 15 categories: 20 categories give the mixed grid, 12 give one card per row.
            if (ApiHelper.deviceType!=null && ApiHelper.deviceType.equals("t")) {
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            return position % 3 == 0 ? 2 : 1;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
            }else {
                GridLayoutManager layoutManager;
                if (categories.size() > 15) {
                    layoutManager = new GridLayoutManager(getActivity(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                return position % 3 == 0 ? 2 : 1;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return 1;
                        }
                    });
                } else {
                    layoutManager = new GridLayoutManager(getActivity(), 1);
                }
                recyclerView.setLayoutManager(layoutManager);
            }

            // With a 1080 px width: spacing and margin are (int)(43.2) = 43 and the peek width is
            // 540.
            int gridSpacing = (int)(screenWidth * 0.04F);
            int sideMargin = (int)(screenWidth * 0.04F);
            int cardPeekWidth = (int) (screenWidth * 0.5);

            ArrayList<CategoryItem> prefixCategories = new ArrayList<>();
            int catCount=0;
            // ad placeholders take the ad positions, categories fill the rest
            for (int i = 0; i < categories.size() + headerCount; i++) {
                // catCount advances only for non-ad slots, so each ad index pushes later
                // categories one slot on. With adPositions [2], three categories and headerCount
                // 1: slots 0 and 1 get categories 0 and 1, slot 2 is an ad, slot 3 gets category
                // 2. The loop needs headerCount to equal the number of ad indices below its end,
                // or it reads past the category list.
                CategoryItem catItem = new CategoryItem();
                if (!adPositions.contains(i)) {
                    catItem = categories.get(catCount);
                    catCount++;
                }else {
                    try {
                        catItem.setName("ad");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        catItem.setPrimaryColor("#606c88");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        catItem.setSecondaryColor("#3f4c6b");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        catItem.setUrl("facebook");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        catItem.setTitle("ad");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try {
                    prefixCategories.add(catItem);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The merged list, the sizes, the fonts, the network flag, the memory class, the
            // overlay and the recycler are all handed to the adapter.
            bannerAdapter = new CategoryAdapter(prefixCategories, cardPeekWidth, screenWidth, gridSpacing, sideMargin, adPositions, getRegularFont(getContext()), getBlackFont(getContext()), networkAvailable, memoryClass, getResources(), getActivity().getPackageName(), getActivity(), null, progressView, true, recyclerView);
            // When offline the adapter is not attached; only Retry in the dialog can attach it.
            setAdapterOrShowDialog(getContext(),recyclerView, bannerAdapter);
            // The listener of an earlier population goes first, so the list keeps only one.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try{
                        // Scrolling down (dy > 0) hides the search button and scrolling up shows
                        // it; dy 0 changes nothing.
                        if (dy > 0) {
                            searchFab.hide();
                        } else if (dy < 0) {
                            searchFab.show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Hidden whether or not the adapter was attached.
            progressView.setVisibility(View.GONE);
            try {
                // For three hard-coded package names, a comma-separated tag list from a string
                // resource is appended. Each list is sorted on its own, so the result is the
                // sorted feed tags followed by the sorted resource tags.
                if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")||getActivity().getPackageName().equals("com.ixnonor.crafts")||getActivity().getPackageName().equals("com.ixnonor.beautyvideos")) {
                    int sectionTagsId = 0;
                    if (getActivity().getPackageName().equals("com.ixnonor.hairstyles"))
                        sectionTagsId = R.string.hairs;
                    else
                    if (getActivity().getPackageName().contains("com.ixnonor.crafts"))
                        sectionTagsId = R.string.crafts;
                    else
                    if (getActivity().getPackageName().contains("com.ixnonor.beautyvideos"))
                        sectionTagsId = R.string.videos;
                    if (sectionTagsId != 0) {
                        ArrayList<String> sectionTags = new ArrayList<String>(Arrays.asList(getString(sectionTagsId).split(",")));
                        Collections.sort(((MainActivity)getActivity()).selectedTags);
                        Collections.sort(sectionTags);
                        ((MainActivity)getActivity()).selectedTags.addAll(sectionTags);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        listReady = true;
        try {
            // Stored favorites already in the cache items (by CategoryItem equality) are dropped.
            // The rest are added to the cache under their upper-cased name if that key is absent.
            // The full cache item list is then written back as favorites.
            ArrayList<CategoryItem> items = dataManager.cache.getItems();
            ArrayList<CategoryItem> favItems = loadFavorites();
            if(favItems != null && favItems.size()>0){
                try{
                // Walks backwards so that removing index i does not shift the entries not yet
                // visited.
                for(int i=favItems.size()-1; i>=0; i--){
                    if(items.contains(favItems.get(i)))
                        favItems.remove(i);
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            for (CategoryItem item :
                    favItems) {
                    if (!dataManager.cache.contains(item.getName().toUpperCase()))
                        dataManager.cache.putItem(item.getName().toUpperCase(), item);
            }
        }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(dataManager.cache.getItems() != null) {
                Log.d("thelistis", "top " + dataManager.cache.getItems());
            }else {
                Log.d("thelistis", "null value ");
            }
        // The whole cache item list replaces "favslist", so the next loadFavorites returns what
        // the cache held at this point.
        saveFavorites(dataManager.cache.getItems());
            Log.d("thelistis", "bottom ");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns null when "favslist" was never written, since Gson gives null for a null string, or
     * when reading fails.
     */
    public ArrayList<CategoryItem> loadFavorites() {
        ArrayList<CategoryItem> favsList = null;
        try{
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String fav_json = prefs.getString("favslist", null);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CategoryItem>>(){}.getType();
            favsList = gson.fromJson(fav_json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return favsList;
    }

    public void saveFavorites(ArrayList<CategoryItem> fav_list) {
        try{
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String listjson = gson.toJson(fav_list);
            editor.putString("favslist", listjson);
            // apply() writes to disk in the background without blocking the caller.
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay and closes the host's loading dialog if it is showing, so neither is still
     * up when the user returns.
     */
    @Override
    public void onPause() {
        try{
        progressView.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
        if (((MainActivity) getActivity()).loadingDialog!=null&&((MainActivity) getActivity()).loadingDialog.isShowing())
            ((MainActivity) getActivity()).loadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Only hides the overlay once a population has finished; before that it stays up through a
        // resume.
        try {
            if (listReady)
                progressView.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Sends an asynchronous GET; all handling happens in the callback. A failed request changes
     * nothing, so the cached grid, if any, stays.
     */
    void fetchCategories(String url, Boolean forcedUpdate) {
        try {
            dataManager.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    try {
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                        String response = new String(body);
                        JSONArray jArray = new JSONArray(response);
                        try {
                            // Stores one random category name under "randomCategory". For an empty
                            // array, nextInt(0) throws and the fallback's index 0 throws too, so
                            // the outer catch ends handling and nothing is redrawn.
                            Random random = new Random();
                            int entriesCount = jArray.length();
                            int pos = random.nextInt(entriesCount);
                            prefs.edit().putString("randomCategory", jArray.getJSONObject(pos).getString("category")).apply();
                        } catch (Exception e) {
                            prefs.edit().putString("randomCategory", jArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }

                        // A forced update always redraws and replaces the cache.
                        if (forcedUpdate) {
                            populateCategories(jArray, "category");
                            dataManager.cache.saveJson(response, "main");
                            // lastJson is reloaded from the cache rather than taken from the
                            // response, so later comparisons use the stored form.
                            lastJson = dataManager.cache.getCachedJson();
                            Log.d("json new", "loadfailed");
                        } else {
                            // The grid is redrawn when nothing was cached, or when the response
                            // differs and no earlier fetch in this process has redrawn. For
                            // example, cache A and reply B redraw to B and set the flag. A later
                            // instance with cache B and reply C keeps B and does not save C.
                            if (lastJson == null || lastJson.isEmpty()
                                    || (!response.equals(lastJson) && !categoryLoaded)) {
                                categoryLoaded = true;
                                populateCategories(jArray, "category");
                                dataManager.cache.saveJson(response, "main");
                                lastJson = dataManager.cache.getCachedJson();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, so it is shared by every instance and lasts for the whole process; once set,
     * change-driven redraws stop.
     */
    static boolean categoryLoaded = false;



    /**
     * Connected only when an active network exists and reports connected. If the check itself
     * throws, the method returns true, so the grid is attached without the dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try{
            ConnectivityManager manager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            boolean isAvailable = false;
            if (networkInfo != null && networkInfo.isConnected()) {
                // Network is present and connected
                isAvailable = true;
            }
            return isAvailable;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return  true;
    }

    /**
     * Central gate used by populateCategories: connected attaches the adapter now, otherwise the
     * retry dialog defers it.
     */
    public void setAdapterOrShowDialog(Context context, RecyclerView recyclerView, CategoryAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                this.createNoInternetDialog(context,recyclerView,adapter).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
