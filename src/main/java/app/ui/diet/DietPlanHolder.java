/*
 * Looks up a diet row's image, text, divider and card views once, when the holder is created.
 * DietPlanAdapter can then set them on every bind without searching the layout again.
 */
package app.ui.diet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.R;

public class DietPlanHolder extends RecyclerView.ViewHolder {
	ImageView imageView, thumbView;
	TextView titleView,  subtitleView, caloriesView, labelView, sodiumView, timeView;

	View dividerView;
	CardView cardView;


	/**
	 * findViewById returns null for any id absent from the inflated layout, and such a field stays
	 * null.
	 */
	public DietPlanHolder(View itemView) {
		super(itemView);
		imageView = itemView.findViewById(R.id.image_view);
		thumbView = itemView.findViewById(R.id.thumb_view);
		titleView = itemView.findViewById(R.id.title_view);
		subtitleView = itemView.findViewById(R.id.subtitle_view);
		caloriesView = itemView.findViewById(R.id.calories_view);
		sodiumView = itemView.findViewById(R.id.sodiumView);
		timeView = itemView.findViewById(R.id.time_view);
		dividerView = itemView.findViewById(R.id.divider_view);
		labelView = itemView.findViewById(R.id.label_view);
		cardView = itemView.findViewById(R.id.card_view);
	}

}
