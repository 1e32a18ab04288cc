/*
 * Walks the app's screens under Robolectric as a user would, printing each screen's texts and
 * saving a picture of it. start() builds the splash and hands each step to follow(). follow()
 * takes the next Intent the shadow application recorded, builds that activity, and recurses while
 * new screens finish at once. show() lays the decor view out at a fixed 1080 by 2400 pixels before
 * printing and drawing it. All pauses go through settle(), so the main looper keeps running while
 * time passes.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ContentServer;

/**
 * Starts the app under Robolectric (the README's start command): the content stand-in, the
 * splash, the language screen of a first start (choosing the first language), then each screen
 * that the splash or a tap opens. -Dstart.taps=2,0 taps those positions
 * of the screen's list one after the other. Prints each screen's visible texts and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        ContentServer.start();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(screen, "splash");
        String taps = System.getProperty("start.taps", "");
        // An empty property gives no steps; splitting "" would give one empty entry that
        // Integer.parseInt rejects.
        String[] steps = taps.isEmpty() ? new String[0] : taps.split(",");
        // On a first start this arrives at the language screen, as the branch below expects.
        screen = follow(screen);
        if (screen instanceof LanguageActivity) {
            // A first start: choose the first language offered, then the splash goes on to home.
            View done = screen.findViewById(R.id.done_btn);
            // The radio group is read only once the done button is visible, waiting up to
            // TestSupport's ten seconds.
            TestSupport.waitFor("the languages", () -> done.getVisibility() == View.VISIBLE);
            ViewGroup languages = screen.findViewById(R.id.radio_group);
            // Clicks the first visible entry only; if none is visible, done is still pressed with
            // nothing chosen.
            for (int i = 0; i < languages.getChildCount(); i++) {
                if (languages.getChildAt(i).getVisibility() == View.VISIBLE) {
                    languages.getChildAt(i).performClick();
                    break;
                }
            }
            done.performClick();
            // The first follow picks up what done started, and the second what that screen started
            // in turn.
            screen = follow(follow(screen));
        }
        for (int i = 0; i < steps.length; i++) {
            // findList returns null on a screen with no visible list, and the measure call then
            // throws.
            RecyclerView list = findList(screen.getWindow().getDecorView());
            int position = Integer.parseInt(steps[i].trim());
            settle(2000);
            // An explicit layout gives the list a size, since a RecyclerView binds holders only
            // for laid-out positions; without it the lookup below finds nothing.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2400);
            list.scrollToPosition(position);
            // The short pause lets the layout that scrollToPosition requests run; a position past
            // the adapter's end leaves no holder, and the next line throws.
            settle(200);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            screen = follow(screen);
        }
    }

    /** Opens what the screen started (if anything), waits for it to settle and shows it. */
    private Activity follow(Activity screen) {
        // Allows up to eight seconds for the screen to start something, polling every fifty
        // milliseconds.
        long end = System.currentTimeMillis() + 8000;
        Intent next;
        // getNextStartedActivity removes the Intent it returns, so each started screen is followed
        // once.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            settle(50);
            // The popup after a full-screen ad: its texts, then "continue" (to the video page).
            android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Only a dialog holding the popup_continue view is answered; clicking it starts the
            // next screen, which a later pass of this loop picks up.
            if (popup != null && popup.isShowing() && popup.findViewById(R.id.popup_continue) != null) {
                System.out.println("== popup shows:");
                printTexts(popup.getWindow().getDecorView());
                popup.findViewById(R.id.popup_continue).performClick();
            }
        }
        // When nothing started in time, the same screen is settled and shown again.
        if (next != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // visible() attaches the window, so show() can measure and draw the decor view.
                screen = Robolectric.buildActivity(type, next).setup().visible().get();
                if (screen.isFinishing()) {
                    // It passed on at once (home on a first start opens the language screen).
                    return follow(screen);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The picture is named after the class, so showing the same screen twice overwrites its
        // PNG.
        settle(3000);
        show(screen, screen.getClass().getSimpleName());
        return screen;
    }

    /**
     * Waits on the wall clock while TestSupport.waitFor idles the main looper; millis must stay
     * under waitFor's ten-second limit, or it fails with an AssertionError.
     */
    private static void settle(long millis) {
        TestSupport.waitFor("time", new java.util.function.BooleanSupplier() {
            final long end = System.currentTimeMillis() + millis;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    private static void show(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        System.out.println("== " + name + " shows:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== screenshot: " + file);
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) view;
            System.out.println("  [web page] " + (web.getUrl() != null ? web.getUrl() : web.getOriginalUrl()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static RecyclerView findList(View view) {
        // Searches depth first in child order and returns the first visible RecyclerView; a hidden
        // one is still searched through, and null means none was found.
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
