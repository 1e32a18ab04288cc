/*
 * Binds CategoryItem rows to item_category cards in a RecyclerView. The constructor fixes the card
 * size, the margins and the title font, and uses the RecyclerView's id to decide whether this is
 * the home grid. onCreateViewHolder applies the size, onBindViewHolder fills in the title,
 * gradient and image, and onCardClicked routes a tap. A click listener from the caller takes every
 * tap that is not on an ad. Without a listener, taps go to MainActivity's methods, and in any
 * other activity they do nothing.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

/**
 * The cards of the home categories and of a category's tiles: image, title and the item's two
 * colours. A tap on a home category opens its tiles, on a tile that carries tiles opens those,
 * and on any other tile opens its video; "ad" placeholders do nothing.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CardHolder> {
    private final ArrayList<CategoryItem> items;
    private final int itemHeight;
    private final int itemWidth;
    private final int margin;
    private final int marginV;
    private final Typeface titleFont;
    private final Activity activity;
    private final View.OnClickListener clickListener;
    /**
     * Only outside the home grid does a sliding list give each card the fixed itemWidth.
     */
    private final boolean sliding;
    /**
     * True only when the given RecyclerView is the home banner grid; a null RecyclerView counts as
     * not home.
     */
    private final boolean home;

    public CategoryAdapter(ArrayList<CategoryItem> items, int itemHeight, int itemWidth, int margin, int marginV,
                           ArrayList<Integer> adPositions, Typeface regularFont, Typeface blackFont, boolean online,
                           int memoryClass, Resources resources, String packageName, Activity activity,
                           View.OnClickListener clickListener, View progressView, boolean sliding,
                           RecyclerView recyclerView) {
        this.items = items;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.margin = margin;
        this.marginV = marginV;
        // The black font is preferred; if both fonts are null, the title keeps the layout's
        // typeface.
        this.titleFont = blackFont != null ? blackFont : regularFont;
        this.activity = activity;
        this.clickListener = clickListener;
        this.sliding = sliding;
        this.home = recyclerView != null && recyclerView.getId() == R.id.homebanner_grid;
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.category_image);
            title = view.findViewById(R.id.category_title);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // A zero or negative height keeps the layout's own height.
        if (itemHeight > 0) {
            params.height = itemHeight;
        }
        if (sliding && !home && itemWidth > 0) {
            params.width = itemWidth;
        }
        // Each side gets half the margin, so two neighbouring cards together leave the full margin
        // between them: a margin of 16 gives 8 per side and 16 between cards.
        params.setMargins(margin / 2, marginV / 2, margin / 2, marginV / 2);
        view.setLayoutParams(params);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        CategoryItem item = items.get(position);
        // Falls back to the name when the title is null or empty.
        String title = item.getTitle() != null && !item.getTitle().isEmpty() ? item.getTitle() : item.getName();
        holder.title.setText(title);
        if (titleFont != null) {
            holder.title.setTypeface(titleFont);
        }
        // Color.parseColor throws on a null or malformed colour; the catch lets binding go on, and
        // the card keeps the background it already had.
        try {
            // TL_BR runs from the primary colour at the top-left to the secondary colour at the
            // bottom-right.
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{Color.parseColor(item.getPrimaryColor()), Color.parseColor(item.getSecondaryColor())});
            holder.itemView.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The thumbnail is chosen whenever it is not null, even if it is empty, and in that case
        // no image is loaded.
        String image = item.getThumbnailUrl() != null ? item.getThumbnailUrl() : item.getImageUrl();
        if (image != null && !image.isEmpty()) {
            Glide.with(holder.image.getContext()).load(image).centerCrop().into(holder.image);
        }
        // The position is read at tap time, not captured at bind time, so an item that moved after
        // binding still resolves to the right entry.
        holder.itemView.setOnClickListener(v -> onCardClicked(v, holder.getAdapterPosition()));
    }

    void onCardClicked(View view, int position) {
        // NO_POSITION means the holder was removed between bind and tap.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        CategoryItem item = items.get(position);
        // An ad placeholder is marked by "ad" as its name or its URL, and it ignores taps even
        // when a listener is set.
        if ("ad".equals(item.getName()) || "ad".equals(item.getUrl())) {
            return;
        }
        if (clickListener != null) {
            // The listener receives only the view, not the position or the item.
            clickListener.onClick(view);
            return;
        }
        if (!(activity instanceof MainActivity)) {
            return;
        }
        MainActivity main = (MainActivity) activity;
        // Tiles are checked first: an item with non-empty tilesJson calls openTiles even on the
        // home grid. An empty tilesJson calls openCategory on the home grid and onVideoSelected
        // with the item's URL elsewhere.
        if (item.getTilesJson() != null && !item.getTilesJson().isEmpty()) {
            main.openTiles(item);
        } else if (home) {
            main.openCategory(item);
        } else {
            main.onVideoSelected(item.getUrl(), item.getName(), item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
