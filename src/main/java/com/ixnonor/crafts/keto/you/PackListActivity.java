/*
 * Shows one Pack received through the intent. It sets the collapsing toolbar's title and fonts,
 * loads the header image with Glide, and lists pack.getItems() through a DietPlanAdapter in a
 * vertical RecyclerView. The button's click handler works out the pack's next day from the
 * "finishedData" JSON in shared preferences and stores it as "dateClicked". It then vibrates
 * briefly and, when the pack has items and the "itemPremium" extra is "true", opens
 * OnBoardingMainActivity. Each risky step sits in its own try block, so one failure does not stop
 * the later steps.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.diet.DietPlanAdapter;
import model.Pack;

import org.json.JSONArray;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

public class PackListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    Pack pack;
    /**
     * The "true" default only lasts until onCreate, which overwrites it with the "itemPremium"
     * extra. A missing extra leaves null, so premium.equals throws in the click handler, the outer
     * catch absorbs it, and nothing is opened.
     */
    String premium = "true";
    ImageView headerImage;
    CollapsingToolbarLayout toolbarLayout;
    SharedPreferences prefs;
    String emptyText = "";
    /**
     * Recomputed from zero on every click, so the stored value never builds on an earlier click.
     */
    int dateClicked = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keto_pack_list_activity_main);

        // The preferences file is named after the package and opened in private mode, which is the
        // same store AdsAfterPurchaseDialog reads and writes.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // "pack_extra" is required. The guarded title and image blocks tolerate null, but the
        // adapter setup at the end of onCreate dereferences pack outside any try.
        pack = (Pack) getIntent().getSerializableExtra("pack_extra");
        premium = getIntent().getStringExtra("itemPremium");

        Button addToCalender = findViewById(R.id.button);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        headerImage = findViewById(R.id.image_header);

        try {
            toolbarLayout.setTitle(pack.getTitle());
            toolbarLayout.setExpandedTitleTypeface(ResourcesCompat.getFont(PackListActivity.this, R.font.cuprum_regular));
            toolbarLayout.setCollapsedTitleTypeface(ResourcesCompat.getFont(PackListActivity.this, R.font.cuprum_regular));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (pack.getImage() != null) {
                Glide.with(PackListActivity.this).load(pack.getImage()).placeholder(R.drawable.keto_placeholder_diet).into(headerImage);
            } else {
                headerImage.setImageResource(R.drawable.keto_placeholder_diet);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The button is hidden as soon as it is found, but its click listener is still attached
        // below.
        addToCalender.setVisibility(View.GONE);

        addToCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The pack's next day: one after the furthest day finished ("finishedData").
                    JSONArray finished = new JSONArray(prefs.getString("finishedData", "[]"));
                    dateClicked = 0;
                    for (int i = 0; i < finished.length(); i++) {
                        // Entries match by exact title equality. A null pack title throws here,
                        // the catch skips the putInt, and "dateClicked" keeps its previous stored
                        // value.
                        if (pack.getTitle().equals(finished.getJSONObject(i).optString("finishCatName")))
                            dateClicked = Math.max(dateClicked, finished.getJSONObject(i).optInt("finishDay"));
                    }
                    // Example: entries for this title with finishDay 3 and 5 give a max of 5, so 6
                    // is stored. With no matching entries or an empty "[]" array, 1 is stored.
                    dateClicked++;
                    prefs.edit().putInt("dateClicked", dateClicked).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // From API 26 a 35 ms one-shot VibrationEffect is used, and older releases
                    // fall back to vibrate(long) with the same duration. A null service skips
                    // vibration.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (vibrator != null)
                            vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        if (vibrator != null)
                            vibrator.vibrate(35);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // Navigation requires a non-empty item list and a premium value of exactly
                    // "true". Any other value does nothing.
                    if (pack.getItems().size() > 0) {

                        if (premium.equals("true")){

                            try {
                                Intent i = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                                i.putExtra("fromCardView", "fromCardView");
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView = findViewById(R.id.my_recycler_view);
        // Keeps up to 20 off-screen item views bound, so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DietPlanAdapter adapter = new DietPlanAdapter(PackListActivity.this, pack.getItems());
        recyclerView.setAdapter(adapter);
    }
}
