/*
 * Static helpers shared by the tests and the start command; waitFor is the loop that every wait,
 * including AppStart's settle, goes through.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.function.BooleanSupplier;

import stubs.ContentServer;

/** Shared by the tests: the content stand-in and waiting on replies that come back on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        try {
            // Checked exceptions are wrapped, so callers in setup methods need no throws clause.
            ContentServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** FileProvider keeps each authority's roots in a static cache, which would still name an earlier test's data folder. */
    public static void freshFileProvider() throws Exception {
        // Reads the private static field by reflection; clearing the map makes FileProvider
        // rebuild its roots on next use.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The category titles that a home grid shows, in order. */
    public static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Binds every position into a fresh holder of view type 0 without any layout, so items
            // off screen are read too; each item must have a category_title view.
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.category_title)).getText().toString());
        }
        return titles;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is idled first, so posted work runs before the condition is checked. The
            // condition is checked before the deadline, so one that turns true late still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short sleep gives other threads, such as those bringing replies, time to
                // post to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
