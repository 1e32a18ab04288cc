/*
 * Caches the lesson row's image, title, time, label, duration and divider views, found in the item
 * view once at construction.
 */
package app.ui.lesson;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.R;

public class LessonItemHolder extends RecyclerView.ViewHolder {
	ImageView imageView;
	TextView titleView, timeView, labelView, durationView;

	View dividerView;


	/**
	 * LessonItemAdapter sets titleView, labelView, timeView and durationView; any id missing from
	 * the layout leaves its field null.
	 */
	public LessonItemHolder(View itemView) {
		super(itemView);
		imageView = itemView.findViewById(R.id.image_view);
		titleView = itemView.findViewById(R.id.title_view);
		timeView = itemView.findViewById(R.id.time_view);
		durationView = itemView.findViewById(R.id.duration_view);
		dividerView = itemView.findViewById(R.id.divider_view);
		labelView = itemView.findViewById(R.id.label_view);
	}

}
