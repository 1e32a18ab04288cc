/*
 * Hosts a DietExploreFragment inside the single-fragment container layout.
 */
package com.ixnonor.crafts.diet_list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.R;

import explore.DietExploreFragment;

public class DietExploreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_container);

        DietExploreFragment frag = new DietExploreFragment();
        // replace runs on every onCreate, so after recreation the restored fragment is swapped for
        // a fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commit();
    }
}
