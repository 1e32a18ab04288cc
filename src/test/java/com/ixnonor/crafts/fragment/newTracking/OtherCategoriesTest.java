/*
 * Robolectric tests of OtherCategoriesActivity, opened with a name, image, description and package
 * name in its intent. The activity fetches the categories for that package and a set of articles,
 * and shows them as one list. The list holds a header built from the extras, three category rows,
 * and a last row that holds a nested article list. The helpers open the screen, wait for all five
 * rows, lay them out and read their texts. The tests cover taps, articles that arrive before the
 * categories, a failed request, a configuration change and the premium gate.
 */
package com.ixnonor.crafts.fragment.newTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class OtherCategoriesTest {
    /**
     * The test server answers this package with three categories; com.example.unknown is used
     * wherever a category request has to fail.
     */
    private static final String APP = "com.example.woodwork";

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static OtherCategoriesActivity open(String packageName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherCategoriesActivity.class)
                .putExtra("name", "Woodwork").putExtra("image", "https://images.example/other/wood.png")
                .putExtra("desc", "Tools and timber").putExtra("package_name", packageName);
        return Robolectric.buildActivity(OtherCategoriesActivity.class, intent).setup().get();
    }

    /** Waits for header + 3 categories + articles, lays the list out and returns it. */
    private static RecyclerView rows(OtherCategoriesActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        TestSupport.waitFor("all rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // Robolectric does not lay views out on its own, and findViewHolderForAdapterPosition
        // returns null for rows that have no holder. The list is therefore measured and laid out
        // at 1080 by 4000 pixels, which gives all five rows holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Throws a NullPointerException when the position has no bound holder, so callers go
        // through rows first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static RecyclerView articles(RecyclerView list) {
        // Position 4 is the last row, and its nested RecyclerView holds the articles.
        return row(list, 4).findViewById(R.id.articles_list);
    }

    private static void assertShown(RecyclerView list) {
        assertEquals("Woodwork", text(row(list, 0), R.id.job_top_title));
        assertEquals("Tools and timber", text(row(list, 0), R.id.job_top_description));
        assertEquals(Arrays.asList("Carving", "Joinery", "Finishing"), Arrays.asList(text(row(list, 1), R.id.category_name),
                text(row(list, 2), R.id.category_name), text(row(list, 3), R.id.category_name)));
        List<String> titles = new ArrayList<>();
        // The nested list is laid out together with its parent, so its holders can be read by
        // position. Exactly two article titles are expected.
        for (int i = 0; i < articles(list).getAdapter().getItemCount(); i++) {
            titles.add(text(articles(list).findViewHolderForAdapterPosition(i).itemView, R.id.article_title));
        }
        assertEquals(Arrays.asList("Carving a spoon", "Sharpening your tools"), titles);
    }

    @Test
    public void showsHeaderCategoriesAndMatchingArticlesAndOpensThem() {
        OtherCategoriesActivity activity = open(APP);
        RecyclerView list = rows(activity);
        assertShown(list);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // Row 2 is "Joinery", the second category. Its tap opens SecondMainActivity in category
        // mode, with the name followed by "&fromVideoPlan".
        row(list, 2).findViewById(R.id.linearlayoutfor_cardicon).performClick();
        Intent category = app.getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), category.getComponent().getClassName());
        assertTrue(category.getBooleanExtra("playercategoryfragment", false));
        assertEquals("Joinery&fromVideoPlan", category.getStringExtra("category"));

        // The second article has id "102", and opening it raises the click counter in the
        // activity's preferences from 0 to 1.
        articles(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent reader = app.getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("102", reader.getStringExtra("id"));
        assertEquals(1, activity.prefs.getInt("articleClickNumber", 0));
    }

    @Test
    public void articlesThatComeBeforeTheCategoriesFollowThem() {
        // For the unknown package the category request fails, and the article reply is held in
        // pendingArticles. Calling fetchCategories with the known package afterwards must still
        // show those held articles below the categories.
        OtherCategoriesActivity activity = open("com.example.unknown");
        TestSupport.waitFor("the articles reply", () -> activity.pendingArticles != null);
        activity.fetchCategories(APP);
        assertShown(rows(activity));
    }

    @Test
    public void aFailedCategoryRequestWithNothingCachedOffersTheRetryDialog() {
        open("com.example.unknown");
        // Nothing is cached for this package, so the failure ends in a dialog titled with the
        // network_error string.
        TestSupport.waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aRotatedScreenShowsItsListInTheNewLayout() {
        OtherCategoriesActivity activity = open(APP);
        rows(activity);
        // A copy of the current configuration is enough to run the change handler. rows is called
        // again so the rebuilt list is laid out before it is checked.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertShown(rows(activity));
    }

    @Test
    public void unpaidUsersPastTheFreeArticlesMeetThePremiumOffers() {
        // Two article clicks are already counted and the premium card is not removed, both written
        // before the activity opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putInt("articleClickNumber", 2).putBoolean("removePremiumCard", false).apply();
        RecyclerView list = rows(open(APP));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        row(list, 1).findViewById(R.id.linearlayoutfor_cardicon).performClick();
        // For this user a category tap shows PremiumDialog and starts nothing, while an article
        // tap leads to OnBoardingMainActivity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertNull(app.getNextStartedActivity());

        articles(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(OnBoardingMainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
