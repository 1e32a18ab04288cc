package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void splashOpensHomeWithTheServedCategoriesInOrder() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the splash to open home", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView grid = main.findViewById(R.id.homebanner_grid);
        TestSupport.waitFor("the categories", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.category_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Paper crafts", "Knitting", "Painting", "Woodwork"), titles);
        assertNotNull(main.appHelper.cache.getCachedJson());
    }
}
