/*
 * Robolectric tests that start PackListActivity with a Pack in the "pack_extra" extra, lay out its
 * RecyclerView and read the bound rows. Each plan's info is expected to split on "-;-" into title,
 * meal, calories and a fourth figure. That figure's label follows the "currentDietPlan"
 * preference, so preferences are written before each new activity is built.
 */
package com.ixnonor.crafts.keto.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import model.DietPlan;
import model.Pack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackListTest {
    /**
     * Robolectric's application; its private preferences file, named after the package, is the one
     * these tests write for the activity to read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a pack of one plan with the given info and returns its laid-out row. */
    private View firstRow(String info) {
        // Builds a new activity on each call, so a preference written just before shows in the
        // returned row.
        return list(new DietPlan("11", info, "")).findViewHolderForAdapterPosition(0).itemView;
    }

    /** Opens a pack of the given plans and returns its laid-out list. */
    private RecyclerView list(DietPlan... plans) {
        Pack pack = new Pack("Keto week", null, new ArrayList<>(Arrays.asList(plans)));
        Intent intent = new Intent(app, PackListActivity.class).putExtra("pack_extra", pack).putExtra("itemPremium", "true");
        RecyclerView list = Robolectric.buildActivity(PackListActivity.class, intent).setup().get().findViewById(R.id.my_recycler_view);
        // An exact 1080 by 2000 measure and layout makes the adapter bind its rows, so
        // findViewHolderForAdapterPosition(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    @Test
    public void listsThePlansWithCaloriesAndTheFourthFigurePerDietKindAndOpensThePremiumScreen() {
        View row = firstRow("Egg muffins-;-Breakfast-;-350 kcal-;-12 g");
        assertEquals("Egg muffins", text(row, R.id.title_view));
        assertEquals("Breakfast", text(row, R.id.subtitle_view));
        // Leading numbers are kept: "350 kcal" gives 350, and with no plan preference set "12 g"
        // is labelled Fat.
        assertEquals("Calories : 350", text(row, R.id.calories_view));
        assertEquals("Fat : 12", text(row, R.id.sodiumView));

        // apply() updates the in-memory preferences at once, so the next activity already reads
        // the new plan.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("currentDietPlan", "dash.diet.meal.plan").apply();
        assertEquals("Sodium : 480", text(firstRow("Lentil soup-;-Lunch-;-300 kcal-;-Sodium: 480 mg"), R.id.sodiumView));
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("currentDietPlan", "diabetes.apps.sugar.tracker.log").apply();
        row = firstRow("Berry bowl-;-Snack-;-150 kcal-;-18 g");
        assertEquals("Carbs : 18", text(row, R.id.sodiumView));

        row.findViewById(R.id.card_view).performClick();
        Intent premium = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertTrue(premium.getBooleanExtra("fromRecipe", false));
        // recipe_code carries a link ending in the plan id "11".
        assertEquals("http://recipes.example/recipe/11", premium.getStringExtra("recipe_code"));

        // the pack's button records the day after the furthest one finished in this pack
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("finishedData",
                "[{\"finishCatName\":\"Keto week\",\"finishDay\":3},{\"finishCatName\":\"Core\",\"finishDay\":9}]").apply();
        // The button is outside the list, in the activity layout, so it is found from the row's
        // root view.
        row.getRootView().findViewById(R.id.button).performClick();
        // The "Keto week" entry's 3 plus one gives 4; the "Core" entry's 9 names another pack and
        // is skipped.
        assertEquals(4, app.getSharedPreferences(app.getPackageName(), 0).getInt("dateClicked", 0));
    }

    @Test
    public void aReusedRowShowsNoFiguresOrPictureOfItsEarlierPlan() {
        RecyclerView list = list(new DietPlan("11", "Egg muffins-;-Breakfast-;-350 kcal-;-12 g", "https://media.example/images/secure_data.jpeg"),
                new DietPlan("12", "Green tea", ""));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 1);
        assertEquals("Green tea", text(holder.itemView, R.id.title_view));
        // All three texts must be empty, since "Green tea" has no "-;-" fields to fill them.
        assertEquals("", text(holder.itemView, R.id.subtitle_view) + text(holder.itemView, R.id.calories_view) + text(holder.itemView, R.id.sodiumView));
        ImageView thumb = holder.itemView.findViewById(R.id.thumb_view);
        // The placeholder must replace the picture that row 0 had for plan 11.
        assertEquals(R.drawable.keto_placeholder_diet, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }
}
