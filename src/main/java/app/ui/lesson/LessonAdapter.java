/*
 * Shows a lesson screen as one RecyclerView row per entry in types. A heading row holds an image,
 * heading, description and counts, and each lesson-group row hosts a nested RecyclerView fed by
 * LessonItemAdapter. getItemViewType returns the position itself, so every row has its own view
 * type, and creation and binding index types, indexes and counts with that value. indexes maps a
 * row to its LessonGroup in lessons and to its figure in counts.
 */
package app.ui.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.R;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	ArrayList<LessonGroup> lessons;
	/**
	 * Holds one entry per row; its size is the item count, and "lessonHeading" marks heading rows.
	 */
	ArrayList<String>types;
	/**
	 * Per-row index into lessons and counts, read with the row's view type.
	 */
	ArrayList<Integer>indexes;
	ArrayList<Integer>counts;
	Context context;
	int counter = 0;
	SharedPreferences prefs;
	String emptyText = "";

	String description, heading;
	Activity activity;
	private LinearLayoutManager layoutManager;

	public LessonAdapter(Context context, Activity activity, ArrayList<LessonGroup> lessons, String description, String heading, ArrayList<String> sectionTypes, ArrayList<Integer> indexes, ArrayList<Integer> counts){

		this.context = context;

		this.lessons = lessons;

		this.activity = activity;

		this.description = description;

		this.heading = heading;
		this.types = sectionTypes;
		this.indexes = indexes;
		this.counts = counts;

		prefs = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder = null;
		View v;
		// Heading rows are matched first; among the rest, only the final row uses the second list
		// layout and all others use the first.
		if (types.get(viewType).equals("lessonHeading")) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_heading, parent, false);
			holder = new HeadingHolder(v);
		} else if (viewType == types.size() - 1) {
			v = LayoutInflater.from(context).inflate(R.layout.lesson_list_item_2, parent, false);
			holder = new LessonListHolder(v);
		} else {
			v = LayoutInflater.from(context).inflate(R.layout.lesson_list_item_1, parent, false);
			holder = new LessonListHolder(v);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		// Rows are looked up with the value from holder.getItemViewType() rather than the position parameter.
		int viewType = holder.getItemViewType();

		// Besides the group count from counts, the heading shows the lessonsCount preference,
		// which is 1 when unset.
		if (types.get(viewType).equals("lessonHeading")) {

			try {

				// The picture URL comes from the imageTop preference with a built-in fallback;
				// load errors are caught and printed so the texts still bind.
				Glide.with(context)
						.load(prefs.getString("imageTop", "https://images.example/wellness/Packs/w-keto-diet-p.png"))
						.placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.pc_loader, null))
						.error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.pc_loader, null))
						.centerCrop()
						.into(((HeadingHolder) holder).imageView);

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
                Log.d("lessonData", counts + " : "+ counts.get(indexes.get(viewType)));

			} catch (Exception e) {
				e.printStackTrace();
			}

			((HeadingHolder) holder).headingView.setText(heading);
			((HeadingHolder) holder).descriptionView.setText(description);

			((HeadingHolder) holder).countView.setText(String.valueOf(prefs.getInt("lessonsCount", 1)));

			((HeadingHolder) holder).lessonCountView.setText(String.valueOf(counts.get(indexes.get(viewType))));

		} else {


			((LessonListHolder) holder).titleView.setText(lessons.get(indexes.get(viewType)).getTitle());

			// The group index, not the adapter position, is passed so the nested list shows that
			// group's lessons.
			bindLessons(indexes.get(viewType), holder);
		}
	}

	@Override
	public int getItemCount() {
		return types.size();

	}

	@Override
	public int getItemViewType(int p) {
		// Because RecyclerView pools views per view type, a holder is only reused for the same
		// position it was first created for.
		return p;
	}

	public static class HeadingHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		TextView countView, lessonCountView, headingView, descriptionView;

		HeadingHolder(View v) {
			super(v);
			imageView = v.findViewById(R.id.heading_image);
			countView = v.findViewById(R.id.count_view);
			lessonCountView = v.findViewById(R.id.lesson_count_view);
			headingView = v.findViewById(R.id.heading_view);
			descriptionView = v.findViewById(R.id.label_view);

		}
	}

	public static class LessonListHolder extends RecyclerView.ViewHolder {

		TextView titleView;
		RecyclerView recyclerView;

		LessonListHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.group_title);
			recyclerView = v.findViewById(R.id.recycler_view);
		}
	}

	/**
	 * Each bind sets a 20-view cache and the drawing cache on the nested list. It then attaches a
	 * fresh LinearLayoutManager, since one manager cannot serve two RecyclerViews, and a new
	 * LessonItemAdapter for the group's title, index and lessons.
	 */
	public void bindLessons(final int position, final RecyclerView.ViewHolder holder) {



		((LessonListHolder) holder).recyclerView.setItemViewCacheSize(20);

		((LessonListHolder) holder).recyclerView.setDrawingCacheEnabled(true);

		((LessonListHolder) holder).recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		// The layoutManager field only holds the manager created by the latest bind.
		layoutManager = new LinearLayoutManager(context);

		((LessonListHolder) holder).recyclerView.setLayoutManager(layoutManager);

		LessonItemAdapter lessonItemAdapter = new LessonItemAdapter(context, lessons.get(position).getTitle(), position, lessons.get(position).getLessons());

		((LessonListHolder) holder).recyclerView.setAdapter(lessonItemAdapter);
	}

}
