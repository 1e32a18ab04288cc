/*
 * Binds each Lesson of one group into lesson_list_item rows, showing title, label and a
 * whole-minute duration in two text views.
 */
package app.ui.lesson;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.R;

import java.util.ArrayList;

public class LessonItemAdapter extends RecyclerView.Adapter<LessonItemHolder> {

	ArrayList<Lesson> items;
	Context context;
	String title;
	int position;
	int currentIndex = 0;
	SharedPreferences prefs;

	public LessonItemAdapter(Context context, String title, int position, ArrayList<Lesson> lessons) {
		this.context = context;
		this.title = title;
		this.position = position;
		this.items = lessons;
		prefs = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	@Override
	public int getItemCount() {

		return items.size();
	}

	@Override
	public void onBindViewHolder(final LessonItemHolder holder, int position) {


		try {
			if (position != items.size()) {

				holder.titleView.setText(items.get(position).getTitle());
				holder.labelView.setText(items.get(position).getLabel());
				// The span is end minus start divided by 60 with integer division, and anything
				// under 1 shows as "1 min". Start 30 and end 200 give 170/60 = 2 min, while end 45
				// from start 0, or an end before the start, gives 1 min.
				if((Integer.parseInt(items.get(position).getEnd())-Integer.parseInt(items.get(position).getStart()))/60>=1){
					holder.timeView.setText((Integer.parseInt(items.get(position).getEnd())-Integer.parseInt(items.get(position).getStart()))/60 + " min");
					holder.durationView.setText((Integer.parseInt(items.get(position).getEnd())-Integer.parseInt(items.get(position).getStart()))/60 + " min");

				}else{
					holder.timeView.setText("1 min");
					holder.durationView.setText("1 min");
				}



			}
		} catch (Exception e) {
			// A non-numeric start or end throws NumberFormatException, which is printed here; the
			// time fields then keep whatever a recycled row held.
			e.printStackTrace();
		}

	}


	@Override
	public LessonItemHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {

		Log.d("viewtype", "" + viewType);
		View v = LayoutInflater.from(context).inflate(
				R.layout.lesson_list_item, viewgroup, false);

		return new LessonItemHolder(v);
	}
}
