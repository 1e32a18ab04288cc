/*
 * Binds DietPlan items into diet_plan_list_item rows of a RecyclerView. Each item's info string is
 * split on "-;-" into title, subtitle, calories and a fourth figure. That figure's label and
 * stripped units depend on the currentDietPlan string in the package-named SharedPreferences.
 * Images load through Glide, and tapping a card opens OnBoardingMainActivity with a recipe address
 * built from the item's id.
 */
package app.ui.diet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;

import model.DietPlan;

public class DietPlanAdapter extends RecyclerView.Adapter<DietPlanHolder> {

	ArrayList<DietPlan> items;
	Context context;

	int currentIndex = 0, lastIndex = 0;
	SharedPreferences prefs;

	public DietPlanAdapter(Context context, ArrayList<DietPlan> items) {
		this.context = context;
		this.items = items;
		prefs = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	@Override
	public int getItemCount() {

		return items.size();
	}

	@Override
	public void onBindViewHolder(final DietPlanHolder holder, final int position) {

		String info = items.get(position).getInfo();

		// For example "Oatmeal-;-Breakfast-;-250 kcal-;-12 g" yields title Oatmeal, subtitle
		// Breakfast, calories 250 and figure 12.
		String[] infoDivided = info.split("-;-");

		// split drops trailing empty parts, so an info made only of separators gives zero parts
		// and the whole string becomes the title.
		if (infoDivided.length < 1) {
			holder.titleView.setText(items.get(position).getInfo());
		}
		if (infoDivided.length > 0) {
			String values = infoDivided[0];
			if (values != null) {
				holder.titleView.setText(values);

			}
		}

		if (infoDivided.length > 1) {
			String values = infoDivided[1];
			if (values != null) {
				holder.subtitleView.setText(values);

			}

		} else {
			// Clearing the subtitle keeps a recycled row from showing an earlier item's text.
			holder.subtitleView.setText("");
		}
		// Index 3 is read, so at least four parts are required; with fewer parts the calories and
		// the fourth figure are left empty.
		if (infoDivided.length > 3) {

			holder.caloriesView.setText(context.getString(R.string.calories_diet) + " : " + infoDivided[2].replace("kcal", "").replace(" ",""));
			if (prefs.getString("currentDietPlan", "").equals("diabetes.apps.sugar.tracker.log")) {
				holder.sodiumView.setText(context.getString(R.string.carbs_diet) + " : " + infoDivided[3].replace("g", "").replace(" ",""));
			} else if (prefs.getString("currentDietPlan", "").equals("dash.diet.meal.plan")) {
				// Spaces go before "Sodium:" is removed, so "Sodium: 140 mg" becomes "Sodium:140"
				// and then "140".
				holder.sodiumView.setText(context.getString(R.string.sodium_diet) + " : " + infoDivided[3].replace("mg", "").replace(" ",""). replace("Sodium:",""));
			} else {
				// Any plan name other than the two checked above, including the empty default,
				// gets the fat label.
				holder.sodiumView.setText(context.getString(R.string.fat_diet) + " : " + infoDivided[3].replace("g", "").replace(" ",""));
			}
		} else {
			holder.caloriesView.setText("");
			holder.sodiumView.setText("");
		}
		// An image is requested only for a non-null, non-empty URL; otherwise the row's placeholder
		// is put back in place of an earlier item's picture.
		if(items.get(position).getImageUrl()!=null && !items.get(position).getImageUrl().equals("")){

			Glide.with(holder.thumbView)
					.load(items.get(position).getImageUrl())
					.placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.pc_loader, null))
					.into(holder.thumbView);

		} else {
			Glide.with(holder.thumbView).clear(holder.thumbView);
			holder.thumbView.setImageResource(R.drawable.keto_placeholder_diet);
		}

		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					Intent intent = new Intent(context, OnBoardingMainActivity.class);
					intent.putExtra("fromRecipe", true);

					// The listener reads items at the position captured when this row was bound,
					// and a failure to start the activity is only printed.
					intent.putExtra("recipe_code", "http://recipes.example/recipe/" + items.get(position).getId());
					context.startActivity(intent);

				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
	}



	@Override
	public DietPlanHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.diet_plan_list_item, viewgroup, false);

		return new DietPlanHolder(v);
	}
}
