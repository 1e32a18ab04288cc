/*
 * Opens the diet explore screen for a chosen course and checks that the lesson groups served for
 * it appear as a heading row plus one row per group, each group row holding its own nested list of
 * lessons. It also checks that the served JSON is kept in preferences under a key made from the
 * course id. The test waits on the adapter count because the groups arrive from the server that
 * TestSupport starts once for the class.
 */
package com.ixnonor.crafts.diet_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DietExploreTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** "title time" of each lesson of a group row. */
    private static List<String> lessons(View group) {
        // Each group row holds its own recycler; its rows must already be laid out, or
        // findViewHolderForAdapterPosition returns null.
        RecyclerView inner = group.findViewById(R.id.recycler_view);
        List<String> lessons = new ArrayList<>();
        for (int i = 0; i < inner.getAdapter().getItemCount(); i++) {
            View row = inner.findViewHolderForAdapterPosition(i).itemView;
            lessons.add(text(row, R.id.title_view) + " " + text(row, R.id.time_view));
        }
        return lessons;
    }

    @Test
    public void showsTheServedLessonGroupsWithTheirLessonsAndKeepsThem() {
        Context app = RuntimeEnvironment.getApplication();
        // The screen loads the course named here, and the same id forms the preference key checked
        // at the end.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("currentCourseId", "keto-basics").apply();
        DietExploreActivity activity = Robolectric.buildActivity(DietExploreActivity.class).setup().get();
        TestSupport.waitFor("the lesson groups", () -> {
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // Three items: the heading plus two groups.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // An exact 1080x4000 size is tall enough for all three rows and their inner lists, so each
        // has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        View heading = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Keto basics", text(heading, R.id.heading_view));
        // The heading counts lessons across all groups: 2 + 1 = 3.
        assertEquals("3", text(heading, R.id.lesson_count_view));
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Getting started", text(first, R.id.group_title));
        assertEquals(Arrays.asList("What keto is 3 min", "Your shopping list 1 min"), lessons(first));
        View last = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Your first week", text(last, R.id.group_title));
        assertEquals(Arrays.asList("Planning meals 4 min"), lessons(last));
        // lesson_list_item_2 closes the list, also when the last row's view is made again
        assertTrue(last.getPaddingBottom() > first.getPaddingBottom());
        // The second argument is a view type: a fresh, unbound holder of type 2 must carry the
        // larger bottom padding by itself.
        assertTrue(list.getAdapter().createViewHolder(list, 2).itemView.getPaddingBottom() > first.getPaddingBottom());
        // Stored under dietListJson_ plus the course id.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getString("dietListJson_keto-basics", "").contains("Planning meals"));
    }
}
