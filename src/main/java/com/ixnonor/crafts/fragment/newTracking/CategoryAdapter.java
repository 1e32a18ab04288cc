/*
 * Feeds a vertical RecyclerView with three kinds of row: one header with an image, title and
 * description, one card per category, and a horizontal strip of articles. Two parallel lists drive
 * it: sectionTypes names each row's kind, and sectionIndexes gives each category row its index
 * into categories. The header image and texts come from shared preferences that the hosting
 * activity writes, and the article strip fills in once updateArticles supplies articles and a
 * longer row list. Tapping a category either opens a premium dialog or starts SecondMainActivity,
 * depending on purchase flags in the same preferences.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ArticleAdapter;
import article.ArticleItem;
import category.CategoryItem;
import app.webview.ApiHelper;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    int screenWidth;
    int lastPosition = 0;
    Activity activity;
    /**
     * Categories in server order; category rows reach them through sectionIndexes, not through
     * their adapter position.
     */
    ArrayList<CategoryItem> categories;
    /**
     * One entry per row, one of "topImage", "articles" or "catName"; its size is the item count,
     * and updateArticles replaces the whole list.
     */
    ArrayList< String> sectionTypes;
    /**
     * Same length as sectionTypes; for a catName row it holds the index of its category, and 0 for
     * the other rows.
     */
    ArrayList<Integer>  sectionIndexes;
    /**
     * Stays null until updateArticles runs, so an articles row bound earlier shows nothing.
     */
    ArrayList<ArticleItem> articles = null;
    boolean isLargeScreen;
    int selectedPosition;
    ApiHelper apiHelper;
    SharedPreferences prefs;

    public CategoryAdapter(Context context, Activity activity, ArrayList< CategoryItem> categories,
                    ApiHelper apiHelper, ArrayList< String>  sectionTypes,
                    ArrayList< Integer>  sectionIndexes, int screenWidth,
                    boolean isLargeScreen)
    {
        this.context = context;
        this.activity = activity;
        this.categories = categories;
        this.apiHelper = apiHelper;
        this.sectionTypes = sectionTypes;
        this.sectionIndexes = sectionIndexes;
        this.screenWidth = screenWidth;
        this.isLargeScreen = isLargeScreen;
        this.selectedPosition = 0;
        // Opens the private preferences file named after the package, the same file into which
        // OtherCategoriesActivity writes the header keys and from which it reads the purchase
        // flags.
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
  @Override
  public int getItemCount() { return this.sectionTypes.size(); }


    /**
     * Each position is its own view type, so onCreateViewHolder can read the row kind from
     * sectionTypes by that number, and a holder is reused only for the same position. For example,
     * position 3 gives view type 3, and sectionTypes.get(3) picks the layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String type = sectionTypes.get(position);
        switch (type)
        {
            case "topImage":
                try {

                    // Each header value defaults to an empty string when its key is absent.
                    Glide.with(context)
                            .load(prefs.getString("otherCatTopImage", ""))

                            .centerCrop()

                            .placeholder
                                    (ResourcesCompat.getDrawable(context.getResources(), R.drawable.loddingbg, null))

                            .into(((TopImageViewHolder) holder).topImage);

                    ((TopImageViewHolder) holder)
                            .titleView.setText(prefs.getString("otherCatTopName", ""));

                    ((TopImageViewHolder) holder)
                            .descriptionView.setText(prefs.getString("otherCatTopDesc", ""));
                }
                catch (Exception e){e.printStackTrace();}
                break;
            case "articles": {
                try {
                    // Until updateArticles supplies a list, the row keeps its inflated layout with
                    // no title and no adapter.
                    if (articles != null) {
                        ((ArticlesViewHolder) holder).titleView.setText(
                                context.getResources().getString(R.string.articles_title));
                        ((ArticlesViewHolder) holder).titleView.setPadding(0,8,0,0);
                        ((ArticlesViewHolder) holder).articlesList.setItemViewCacheSize(20);

                        ((ArticlesViewHolder) holder).articlesList.setDrawingCacheEnabled(true);

                        ((ArticlesViewHolder) holder).articlesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                        // Each bind builds a new horizontal layout manager and a new
                        // ArticleAdapter over the current articles list, so a rebind after
                        // notifyDataSetChanged shows the latest list.
                        LinearLayoutManager articleLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        ((ArticlesViewHolder) holder).articlesList.setLayoutManager(articleLayoutManager);
                        ArticleAdapter articleDropAdapter = new ArticleAdapter(context, articles);
                        ((ArticlesViewHolder) holder).articlesList.setAdapter(articleDropAdapter);

                    }
                }
                catch (Exception e){e.printStackTrace();}
                break;
            }
            case "catName":
                try {

                    // sectionIndexes maps the row to its category: with rows [topImage, catName,
                    // catName] and indexes [0, 0, 1], position 2 shows categories.get(1).
                    Glide.with(context).load(categories.get(sectionIndexes.get(position)).getIcon()).placeholder
                            (ResourcesCompat.getDrawable(context.getResources(), R.drawable.loddingbg, null))
                            .into(((CategoryViewHolder) holder).icon);

                    ((CategoryViewHolder) holder).titleView.setText(categories.get(sectionIndexes.get(position)).getName());

                    ((CategoryViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener keeps the position this bind received, so it acts on
                            // the category shown at bind time.
                            Log.d("nameafsf", "name: " + categories.get(sectionIndexes.get(position)).getName());
                            // The dialog appears only when none of the four purchase flags is set
                            // and removePremiumCard is stored as false. An absent
                            // removePremiumCard counts as true, so by default a tap goes straight
                            // to the category.
                            if (!prefs.getBoolean("purchased", false)
                                    &&
                                    !prefs.getBoolean("monthlySubscribed", false) &&
                                    !prefs.getBoolean("sixMonthSubscribed", false)
                                    && !prefs.getBoolean("removePremiumCard", true)
                                    && !prefs.getBoolean("ConsumablePremiumFullApp",false)
                            ) {
                                Log.d("removePremiumCard", "popup in adapter");
                                try {
                                    PremiumDialog premiumDialog;
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                                    // The width is measured from the activity's display at tap
                                    // time and passed to the dialog.
                                    int screenWidth = metrics.widthPixels;
                                    premiumDialog = new PremiumDialog(context, activity,
                                        categories.get(sectionIndexes.get(position)).getName(), screenWidth);
                                    premiumDialog.create();
                                    premiumDialog.show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d("removePremiumCard", "no popup in adapter");
                                Intent intent = new Intent(context, SecondMainActivity.class);
                                // The receiving activity gets the flag playercategoryfragment and
                                // the category name with the marker appended, e.g. "Paper" becomes
                                // "Paper&fromVideoPlan".
                                intent.putExtra("playercategoryfragment", true);
                                //append the fromVideoPlan marker to the category name
                                intent.putExtra("category", categories.get(sectionIndexes.get(position)).getName() + "&fromVideoPlan");
                                context.startActivity(intent);
                            }
                        }
                    });
                }
                catch (Exception e){e.printStackTrace();}
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is a position (see getItemViewType), so it indexes sectionTypes directly to
        // choose the layout.
        String type = sectionTypes.get(viewType);

        switch (type)
        {
            case "topImage":
                viewHolder = new TopImageViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.other_cat_top_image, parent,false));
                break;
            case "articles":

                viewHolder = new ArticlesViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.articles_drop, parent,false));
                break;
            case "catName":

                viewHolder = new CategoryViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.category_card, parent,false));

        }
        return viewHolder;
    }

    /**
     * Holds the icon, name and clickable container of one category card.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        RelativeLayout container;
        TextView titleView;
        public CategoryViewHolder(View view)
        {
            super(view);
            icon = view.findViewById(R.id.card_icon);
            container = view.findViewById(R.id.linearlayoutfor_cardicon);
            titleView = view.findViewById(R.id.category_name);
        }


    }


    /**
     * Holds the heading and the nested horizontal list of the articles row.
     */
    public static class ArticlesViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView titleView;
        RecyclerView articlesList;
        ArticlesViewHolder(View itemView) {
            super(itemView);
            articlesList = itemView.findViewById(R.id.articles_list);
            container = itemView.findViewById(R.id.rv_article_header);
            titleView = itemView.findViewById(R.id.rv_article_heading_textview);

        }
    }

    /**
     * Holds the header row's container, image, title and description views.
     */
    public static class TopImageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        ImageView topImage;
        TextView titleView;
        TextView descriptionView;

        TopImageViewHolder(View view)
        {
            super(view);
            root = view.findViewById(R.id.rl_top_container);
            topImage = view.findViewById(R.id.job_top_image);
            titleView = view.findViewById(R.id.job_top_title);
            descriptionView = view.findViewById(R.id.job_top_description);
        }

    }

    /**
     * Replaces the row lists as well as the articles, because the caller passes lists with the
     * articles row appended. notifyDataSetChanged then makes the list re-read the count and rebind
     * every row, view types included.
     */
    public void updateArticles(ArrayList< ArticleItem> newArticles,
                               ArrayList< String>  sectionTypes,
                               ArrayList< Integer>  sectionIndexes)
    {
        try{
            Log.d("ewafawf", "articles");
            articles = newArticles;
            this.sectionTypes = sectionTypes;
            this.sectionIndexes = sectionIndexes;


            Log.d("ewafawf", "loadOrder: " + sectionTypes.size());
            notifyDataSetChanged();
        }
        catch (Exception e){e.printStackTrace();}

    }
}
