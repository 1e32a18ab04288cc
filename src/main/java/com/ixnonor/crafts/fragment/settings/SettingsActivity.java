/*
 * Hosts the settings screen. It inflates the layout and pads its root so the content clears the
 * status and navigation bars. It then places a new SettingsFragment into the frame container.
 */
package com.ixnonor.crafts.fragment.settings;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ixnonor.crafts.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        RelativeLayout rootLayout = findViewById(R.id.settingsRoot);
        // The listener receives the window insets whenever they are dispatched to the root, so the
        // padding follows changes in system bar size.
        ViewCompat.setOnApplyWindowInsetsListener(
                rootLayout,
                (v, insets) -> applyWindowInsets(v, insets));

        SettingsFragment settingsFragment = new SettingsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace rather than add, so any fragment already in the frame, including one restored
        // after recreation, is swapped for this new instance.
        fragmentManager.beginTransaction().replace(R.id.frame, settingsFragment).commit();
    }

    /**
     * Only top and bottom padding take the system bar sizes; left and right keep their current
     * values. The insets are returned unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {

        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(
                v.getPaddingLeft(),
                systemBars.top,
                v.getPaddingRight(),
                systemBars.bottom);

        return insets;
    }
}
