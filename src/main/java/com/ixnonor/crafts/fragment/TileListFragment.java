/*
 * Shows craft tiles in a RecyclerView, either as a horizontal strip or a two-column grid, taken
 * from one of three sources. onCreateView reads the fragment arguments once and picks the source:
 * tile JSON carried by the passed CategoryItem (parseTileJson), a remote category (fetchTiles), or
 * the built-in catalogue in a string resource (showTiles in "home" mode). All three end in
 * showTiles, which sizes tiles from the screen measured in onCreateView, builds the
 * CategoryAdapter and hides the loading view. Fields set in onCreateView (title, sliding, screen
 * size, memoryClass, isOnline) must be filled before showTiles runs, and showTiles may also open a
 * pending deep link held by MainActivity.
 */
package com.ixnonor.crafts.fragment;

import app.webview.ApiHelper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.CategoryItem;
import com.ixnonor.crafts.others.CategoryAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TileListFragment extends Fragment {

    public static int baseColumns = 1;

    View rootView;

    RecyclerView recyclerView;
    private View loadingView;
    boolean loading = false;



    ApiHelper apiClient;

    int screenHeight ;
    int screenWidth ;
    int memoryClass;

    boolean isOnline;

    /**
     * Home tile whose url equals MainActivity.deepLink; showTiles sets it and clears it again once
     * the tile has been opened.
     */
    CategoryItem pendingTile = null;
    /**
     * Becomes true at the end of every showTiles call; onResume uses it to decide whether to hide
     * the loading view.
     */
    boolean listReady = false;
    /**
     * Number of placeholder tiles showTiles mixes into the list, while skippedIndexes gives their
     * positions. onCreateView sets this to 0 and the index list to empty, so by default no
     * placeholders are added.
     */
    int extraTileCount = 3;
    ArrayList<Integer> skippedIndexes = new ArrayList<>();
    CategoryAdapter adapter = null;

    // deep link on video
    int pendingIndex = -1;

    /**
     * Tile passed in the "effectObject" argument; when it carries tile JSON, that JSON is shown
     * without any network request.
     */
    CategoryItem initialTile = null;

    /**
     * Set to "category" when a "code" argument is given and read only by onCreateOptionsMenu;
     * showTiles has its own mode parameter that shadows this field.
     */
    String mode = "home";
    /**
     * True only when the "sliding" argument is exactly "true"; showTiles uses it to choose between
     * the horizontal list and the two-column grid.
     */
    boolean sliding = false;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            // findItem returns null for an id that is missing from the menu, so the catch stops
            // the remaining hides but still lets the super call run.
            try {

                menu.findItem(R.id.action_settings).setVisible(false);

                menu.findItem(R.id.menu_theme).setVisible(false);
                // Both branches hide the same two items, so in every mode all four listed items
                // end up hidden.
                if(mode.equals("category")) {
                    menu.findItem(R.id.menu_start_over).setVisible(false);
                    menu.findItem(R.id.menu_search).setVisible(false);
                } else {
                    menu.findItem(R.id.menu_start_over).setVisible(false);
                    menu.findItem(R.id.menu_search).setVisible(false);
                }

            } catch(Exception e) {
        e.printStackTrace();
            }


        super.onCreateOptionsMenu(menu, inflater);
    }

    LinearLayout container;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        try {

            // Without this call onCreateOptionsMenu would not be invoked for this fragment.
            setHasOptionsMenu(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The view is built and loaded only once; later calls return the cached rootView and do
        // not reread the arguments or reload the tiles.
        if(rootView == null) {
            rootView = inflater.inflate(
                    R.layout.tiles_activity, container, false);


            try {
                 this.container = rootView.findViewById(R.id.container);

            } catch(Exception e) {
                e.printStackTrace();
            }


        try {

            // Reuses the activity's helper when there is one; a null helper, or a host that is not
            // a MainActivity (ClassCastException), falls back to a new ApiHelper.
            apiClient = ((MainActivity) getActivity()).appHelper;
            if (apiClient == null)
                apiClient = new ApiHelper(getActivity(),null,null);
        } catch (Exception e) {
            apiClient = new ApiHelper(getActivity(),null,null);
        }


        try {
            loadingView = rootView.findViewById(R.id.progressView);
            loadingView.setVisibility(View.GONE);
            // An empty click listener still makes the overlay consume taps, so while it is visible
            // the tiles behind it cannot be clicked.
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Lookup the recyclerview in activity layout
            recyclerView = rootView.findViewById(R.id.rv);

            // Only a placeholder; showTiles always installs its own layout manager based on
            // sliding.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            try {
                sliding = false;



            } catch(Exception e) {
                e.printStackTrace();
            }

            // getArguments can be null, in which case the NPE is caught here and sliding keeps the
            // false set just above.
            String slidingArg = getArguments().getString("sliding");
            if(slidingArg != null && !slidingArg.isEmpty()) {
                if(slidingArg.equals("true")) {
                    sliding = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



        try {

            // A category code turns into a remote URL with an "lurl" query parameter; fetchTiles
            // later appends "&versionCode=", so categoryUrl must already hold its "?" part.
            String code = getArguments().getString("code");

            if(code != null && !code.isEmpty()) {

                    categoryUrl = getString(R.string.remote_api_url) + "?lurl=" + code;
                    mode = "category";


            }


        } catch(Exception e) {

            e.printStackTrace();

        }

        try {

            // A missing key or an object of another type leaves initialTile null, which sends
            // loading to the categoryUrl or home branch below.
            this.initialTile = (CategoryItem) getArguments().getSerializable("effectObject");

        } catch(Exception e) {

            e.printStackTrace();

        }



        try {
            // Read before any loading starts, because parseTileJson and fetchTiles copy title into
            // the first tile's name.
            title = getArguments().getString("name");
             } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            // Checked once here and handed to the adapter; the value is not refreshed if
            // connectivity changes later.
            isOnline = ApiHelper.isNetworkAvailable(getActivity(), true);

            // Keeps the placeholder count and index list consistent: with 0 and an empty list,
            // showTiles takes every tile from the source list in order.
            extraTileCount = 0;
            skippedIndexes = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DisplayMetrics metrics = new DisplayMetrics();

            // includes window decorations (statusbar bar/menu bar)
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            // Tile sizes in showTiles are fractions of these values; if measuring fails both stay
            // 0 and every computed size and margin becomes 0.
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            ActivityManager activityManager = (ActivityManager)  getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // The per-app heap limit in megabytes, passed on to the adapter.
            memoryClass = activityManager.getMemoryClass();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Shown before the load starts; showTiles hides it again, and for parseTileJson that
            // happens in the same call because parsing is synchronous.
            loadingView.setVisibility(View.VISIBLE);


            // Order of preference: JSON carried by the argument tile, then the remote category,
            // then the built-in catalogue.
            if(initialTile != null && initialTile.getTilesJson() != null && !initialTile.getTilesJson().isEmpty()) {
                parseTileJson(initialTile);
            } else {
                if(categoryUrl != null && !categoryUrl.isEmpty()) {
                    fetchTiles(categoryUrl+"&versionCode=" + ApiHelper.versionCode);
                } else {
                    showTiles(null, "home");
                }
            }

            try {

                ApiHelper.logEvent("Category page", "Category loaded", ApiHelper.analyticsSource,false);

            } catch(Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            ApiHelper.logEvent("Sliding page", "created", ApiHelper.analyticsSource,true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        }

        // On a repeat call this returns the same cached view without running any of the setup
        // above.
        return rootView;

    }

    @Override
    public void onPause() {
        try {
            // Hides the overlay whenever the fragment pauses, even if a fetch is still running.
            loadingView.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Before showTiles has run (for example after a failed fetch) the visibility is left
            // unchanged here.
            if(listReady) {
                loadingView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    boolean tilesLoaded = false;


    /**
     * Returns null when the font cannot be created from assets; that null is passed straight to
     * CategoryAdapter.
     */
    public Typeface loadBlackTypeface(Context context)
    {

        Typeface tf = null;

        try
        {

            tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");

        }
        catch(Exception e)
        {

            e.printStackTrace();

        }
        return tf;

    }

    boolean hidden = false;

    String title = "";
    String headerImage = "";
    String categoryUrl = "";


    /**
     * Turns a JSON array of steps into tiles. Element 0 becomes the header tile: title "Time " +
     * its "time", name set to the fragment title, and its "img" stored in headerImage. Every later
     * element gets its "step" as title and an empty name. For [{"time":"20
     * min","img":"a"},{"step":"Fold","img":"b"}] the result is two tiles, titled "Time 20 min" and
     * "Fold".
     */
    void parseTileJson(CategoryItem tile) {
        try {

            JSONArray tileObjects = new JSONArray(tile.getTilesJson());
            ArrayList<CategoryItem> finalList = new ArrayList<>();

            for (int i = 0; i < tileObjects.length(); i++) {
                CategoryItem tileItem = new CategoryItem();

                // Each field sits in its own try, so a missing key leaves only that field unset
                // and the tile is still added.
                try {

                    if (i == 0) {

                        tileItem.setTitle("Time " + tileObjects.getJSONObject(i).getString("time"));

                    } else {

                        tileItem.setTitle(tileObjects.getJSONObject(i).getString("step"));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    if(i == 0) {
                        this.headerImage = tileObjects.getJSONObject(i).getString("img");
                    }

                    tileItem.setImageUrl(tileObjects.getJSONObject(i).getString("img"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // The same "img" value serves as both full image and thumbnail.
                    tileItem.setThumbnailUrl(tileObjects.getJSONObject(i).getString("img"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // Colours and the empty url are fixed literals, so every tile gets them even
                    // when its JSON element could not be read.
                    tileItem.setPrimaryColor("#24C6DC");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    tileItem.setSecondaryColor("#514A9D");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    if(i == 0) {
                        tileItem.setName(title);
                    } else {
                        tileItem.setName("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    tileItem.setUrl("");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {

                    finalList.add(tileItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Only an unparsable top-level array reaches the outer catch; then showTiles never
            // runs and the loading view stays visible.
            showTiles(finalList,"category");

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The response must be an object with a "tiles" array whose elements map the same way as in
     * parseTileJson. A failure hides the loading view and says so; listReady stays false.
     */
    void fetchTiles(String url) {
        try {
            // The request runs asynchronously, so this method returns before any tile is shown.
            apiClient.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    try {

                        // A body that is not a JSON object, or that has no "tiles" array, ends in
                        // the catch below: no tiles, no toast, and the loading view stays visible.
                        String itemsResponse = new String(response);

                        JSONObject jsonObject = new JSONObject(itemsResponse);

                        JSONArray tileObjects = jsonObject.getJSONArray("tiles");

                        ArrayList<CategoryItem> finalList = new ArrayList<>();

                        for (int i = 0; i < tileObjects.length(); i++) {
                            CategoryItem tileItem = new CategoryItem();

                            try {

                                if (i == 0) {

                                    tileItem.setTitle("Time " + tileObjects.getJSONObject(i).getString("time"));

                                } else {

                                    tileItem.setTitle(tileObjects.getJSONObject(i).getString("step"));

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                if(i == 0) {
                                    headerImage = tileObjects.getJSONObject(i).getString("img");
                                }

                                tileItem.setImageUrl(tileObjects.getJSONObject(i).getString("img"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                tileItem.setThumbnailUrl(tileObjects.getJSONObject(i).getString("img"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                tileItem.setPrimaryColor("#24C6DC");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                tileItem.setSecondaryColor("#514A9D");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                if(i == 0) {
                                    tileItem.setName(title);
                                } else {
                                    tileItem.setName("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                tileItem.setUrl("");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {

                                finalList.add(tileItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        // Shown in "category" mode, so showTiles skips the catalogue and shuffle
                        // branch and uses this list as it is.
                        showTiles(finalList,"category");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    try {
                        loadingView.setVisibility(View.GONE);
                        // The toast is the only failure signal; the user gets no retry path from
                        // this fragment.
                        Toast.makeText(getActivity(), R.string.check_connection_22, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }




    }


    /**
     * Same pattern as loadBlackTypeface: returns null if the asset font cannot be created.
     */
    public Typeface loadRegularTypeface(Context context)
    {

        Typeface tf = null;

        try
        {

            tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        }
        catch(Exception e)
        {

            e.printStackTrace();

        }
        return tf;

    }


    /**
     * Lays out the tile list and installs a new adapter. list may be null only when mode is
     * "home", because that branch replaces it; a null list in any other mode throws at
     * listItems.size() and is caught. The mode parameter shadows the field of the same name.
     */
    void showTiles(ArrayList<CategoryItem> list,String mode) {
        try {

            ArrayList<CategoryItem> listItems = list;

            if( mode != null && !mode.isEmpty() ) {

                if(mode.equals("home")) {

                    // The built-in catalogue is a JSON object in a string resource with a "tiles"
                    // array; each element supplies name, thumb, time, url and its own nested
                    // "tiles" array.
                    String catsString = getString(R.string.cats);

                    JSONObject json_data = new JSONObject(catsString);
                    JSONArray itemsArray = json_data.getJSONArray("tiles");
                    listItems = new ArrayList<>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        CategoryItem item = new CategoryItem();
                        try {

                            item.setName(itemsArray.getJSONObject(i).getString("name"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            item.setImageUrl(itemsArray.getJSONObject(i).getString("thumb"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            item.setThumbnailUrl(itemsArray.getJSONObject(i).getString("thumb"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            item.setPrimaryColor("#24C6DC");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            item.setSecondaryColor("#514A9D");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            item.setTitle(itemsArray.getJSONObject(i).getString("time"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            item.setUrl(itemsArray.getJSONObject(i).getString("url"));
                            // pendingIndex records the match position before the shuffle, but
                            // pendingTile keeps the item object itself, so the shuffle does not
                            // change which tile gets opened.
                            if(((MainActivity)getActivity()).deepLink != null && !((MainActivity)getActivity()).deepLink.isEmpty()) {
                                if ( ((MainActivity)getActivity()).deepLink.equals(item.getUrl())) {
                                    pendingIndex = i;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            // Stored as JSON text, the same form parseTileJson later reads through
                            // getTilesJson.
                            item.setTilesJson(itemsArray.getJSONObject(i).getJSONArray("tiles").toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            listItems.add(item);

                            if(pendingIndex != -1 && pendingIndex == i) {
                                pendingTile = item;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // seed the shuffle with the day of the month

                    int date = 0;

                    try {

                        // The seed ranges from 1 to 31, so the order stays the same throughout a
                        // day and changes the next day; if Calendar throws, the seed is 0.
                        date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Collections.shuffle(listItems, new Random(date));
                }

            }

            int slidingItemHeight;
            int slidingItemWidth;
            int slidingMargin;
            int slidingMarginV;

            // Example for a 1080x1920 screen: sliding tiles are 1344 high and 864 wide with
            // 43-pixel margins; when deviceType is "t" the width drops to 756.
            if (sliding) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                slidingItemHeight = (int) (screenHeight * 0.7f);
                slidingItemWidth = (int) (screenWidth * 0.8f);
                slidingMargin = (int) (screenWidth * 0.04f);
                slidingMarginV = (int) (screenWidth * 0.04f);

                try {
                    // A null deviceType, or any value other than "t", keeps the phone sizes.
                    if (ApiHelper.deviceType != null && ApiHelper.deviceType.equals("t")) {

                        slidingItemWidth = (int) (screenWidth * 0.7f);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Grid example for 1080x1920: tiles are 768 high and 491 wide, with a 16-pixel
                // margin and a 10-pixel vertical margin; two 491-pixel columns plus margins fit
                // inside the 1080-pixel width. When deviceType is "t" the height becomes 844.
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2, GridLayoutManager.VERTICAL,false));

                slidingItemHeight = (int) (screenHeight * 0.4f);
                slidingItemWidth = (int) (screenWidth * 0.455f);
                slidingMargin = (int) (screenWidth * 0.015f);
                slidingMarginV = (int) (screenWidth * 0.01f);

                try {
                    if (ApiHelper.deviceType != null && ApiHelper.deviceType.equals("t")) {

                        slidingItemHeight = (int) (screenHeight * 0.44f);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            ArrayList<CategoryItem> listWithAds = new ArrayList<CategoryItem>();
            int j = 0;
            // Positions listed in skippedIndexes get a placeholder and every other position takes
            // the next source tile. Example: three tiles, extraTileCount 1 and skippedIndexes [1]
            // give tile0, placeholder, tile1, tile2. If fewer in-range indexes are listed than
            // extraTileCount, listItems.get(j) runs past the end, the outer catch ends the method,
            // and no adapter is set.
            for (int i = 0; i < (listItems.size() + extraTileCount); i++) {

                CategoryItem tile = new CategoryItem();

                if (!skippedIndexes.contains(i)) {
                    tile = listItems.get(j);
                    j++;
                } else {

                    try {
                        // Placeholders are marked by name and url "ad" and carry their own colour
                        // pair.
                        tile.setName("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tile.setPrimaryColor("#606c88");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tile.setSecondaryColor("#3f4c6b");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tile.setTitle("facebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tile.setUrl("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                try {

                    listWithAds.add(tile);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // skippedIndexes is passed as well, so the adapter sees the same placeholder positions
            // used to build listWithAds.
            adapter = new CategoryAdapter(listWithAds, slidingItemHeight, slidingItemWidth,slidingMargin ,slidingMarginV, skippedIndexes, loadRegularTypeface(getContext()), loadBlackTypeface(getContext()), isOnline, memoryClass, getResources(), getActivity().getPackageName(), getActivity(), null,loadingView, sliding,recyclerView);
            recyclerView.setAdapter(adapter);
            // Hidden only when the adapter was set up without an exception; an earlier throw skips
            // this line.
            loadingView.setVisibility(View.GONE);




            if (mode != null) {
                try {
                    // Opens the deep-linked tile only in home mode and only when a match was found
                    // above; the url and name are those of the matched tile.
                    if ( !mode.isEmpty() && mode.equals("home") && ((MainActivity) getActivity()).deepLink != null && !((MainActivity) getActivity()).deepLink.isEmpty() && pendingIndex != -1) {
                        ((MainActivity) getActivity()).onVideoSelected(pendingTile.getUrl(), pendingTile.getName(), pendingTile);

                        // Clearing the index, the tile and MainActivity.deepLink prevents a later
                        // showTiles call from opening the same tile again.
                        this.pendingIndex = -1;
                        pendingTile = null;
                        ((MainActivity) getActivity()).deepLink = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch( Exception e) {
            e.printStackTrace();
        }

        // Set even when rendering threw, so onResume can hide the loading view afterwards. It stays
        // false only while showTiles has not run yet, for example after a failed fetch.
        listReady = true;
    }
}
