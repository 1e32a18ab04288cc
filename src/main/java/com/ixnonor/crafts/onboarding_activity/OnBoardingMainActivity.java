/*
 * Decides in onCreate whether to skip the offer: a recipe request goes straight to the recipe page
 * when the recipe is free or the user is already premium. Otherwise it shows the offer, whose buy
 * button starts the billing purchase for the single product. onPurchaseResult writes both premium
 * flags on a paid answer and then opens the pending recipe, if there is one. openRecipe hands the
 * recipe's URL to SecondMainActivity's reader page and closes this screen.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingService;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SecondMainActivity;

/**
 * The premium screen. Opened for a recipe ("fromRecipe"/"fromBabyLedRecipe" with "recipe_code"),
 * it opens the recipe straight away when the recipe is not premium ("ItemPremium" false) or the
 * user is premium; otherwise, and from a premium card ("fromCardView"), it offers premium. Only a
 * purchase that the billing service answers paid makes the app premium.
 */
public class OnBoardingMainActivity extends AppCompatActivity {
    /**
     * The one billing product that the buy button purchases.
     */
    static final String PRODUCT_ID = "premium";
    private SharedPreferences prefs;
    /**
     * Null unless the screen was started for a recipe; when set, a paid purchase goes on to that
     * recipe.
     */
    private String recipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("fromRecipe", false) || intent.getBooleanExtra("fromBabyLedRecipe", false)) {
            recipe = intent.getStringExtra("recipe_code");
        }
        // ItemPremium defaults to true, so a recipe without the extra counts as premium and opens
        // at once only for premium users.
        if (recipe != null && (!intent.getBooleanExtra("ItemPremium", true) || isPremium())) {
            openRecipe();
            return;
        }
        setContentView(R.layout.activity_onboarding);
        findViewById(R.id.buy_button).setOnClickListener(v ->
                BillingService.purchase(this, PRODUCT_ID, (product, paid) -> onPurchaseResult(paid)));
        findViewById(R.id.close_button).setOnClickListener(v -> finish());
    }

    private boolean isPremium() {
        // Either flag is enough; a paid purchase sets both.
        return prefs.getBoolean("premiumapp", false) || prefs.getBoolean("purchased", false);
    }

    private void onPurchaseResult(boolean paid) {
        // An unpaid answer only shows a message; the screen stays open and buy stays available.
        if (!paid) {
            ((TextView) findViewById(R.id.status_text)).setText(R.string.premium_not_paid);
            return;
        }
        // apply writes in the background, but the preferences in memory already hold the new
        // values, so isPremium sees them at once.
        prefs.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();
        ((TextView) findViewById(R.id.status_text)).setText(R.string.premium_paid);
        if (recipe != null) {
            openRecipe();
        }
    }

    /** The recipe page: recipe_code is its URL, or its code on the recipe site. */
    private void openRecipe() {
        String url = recipe.startsWith("http") ? recipe : getString(R.string.recipe_page_url) + recipe;
        startActivity(new Intent(this, SecondMainActivity.class).putExtra("readerfragment", true).putExtra("articlereader", url));
        // Finishing means back from the recipe does not return to the offer.
        finish();
    }
}
