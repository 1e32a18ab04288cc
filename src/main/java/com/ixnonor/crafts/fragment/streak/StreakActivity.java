/*
 * Hosts an AchievementsFragment in this activity's layout. onCreate inflates the layout, then
 * commits a transaction that puts a new fragment instance into the frame_content_byTag container.
 */
package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import rewards.AchievementsFragment;

import com.ixnonor.crafts.R;

public final class StreakActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.crafts_streak_activity_main);
        AchievementsFragment fragment = new AchievementsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace runs on every onCreate, including recreation after a configuration change, so a
        // fragment the manager restored in that container is swapped for a fresh one rather than
        // stacked under it.
        transaction.replace(R.id.frame_content_byTag, fragment);
        transaction.commit();
    }
}
