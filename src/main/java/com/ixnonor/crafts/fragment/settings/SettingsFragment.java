/*
 * Builds the settings list. It reads purchase, notification, theme and sign-in state from the
 * app's private preferences file, named after the package. It decides which cards appear for the
 * current package name and flags, then wires each card to an action: starting another screen,
 * opening the store or a share sheet, or logging an analytics event with the saved language. Click
 * handlers keep using the same preferences object, so the theme and notification toggles persist
 * at once. Tapping the version label ten times in quick succession opens a dialog with stored
 * notification diagnostics that can be copied.
 */
package com.ixnonor.crafts.fragment.settings;

import androidx.core.content.res.ResourcesCompat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

public class SettingsFragment extends Fragment {

    /**
     * Inflated layout returned from onCreateView; every card and label lookup goes through it.
     */
    View rootView;
    Boolean defaultTrue = true;
    SharedPreferences prefs;
    /**
     * True when any of the four purchase flags is set. It is computed once per view creation,
     * while the theme click handler re-reads the flags on each tap.
     */
    boolean isPremium = false;
    /**
     * Starting value taken from the notification preference; the notification click handler reads
     * the preference directly instead of this field.
     */
    boolean notificationsEnabled = true;
    ImageView premiumIcon;
    ScrollView scrollView;

    /**
     * Assigned inside the styling block and updated later by click handlers; they stay null if
     * that block throws before reaching them.
     */
    TextView notificationText;
    TextView themeText;

    /**
     * Registered during onCreateView; its callback relabels the sign-in subtitle from the status
     * extra that the login screen returns.
     */
    private ActivityResultLauncher<Intent> signInLauncher;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The analytics blocks below open the same file name (the package name) again when they
        // read languageset.
        prefs = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Example: if only sixMonthSubscribed is true, the OR yields true. Missing keys default to
        // false, so a fresh install is not premium.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) ||
                prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false);

        notificationsEnabled = prefs.getBoolean("notification", true);

        // Captured once for the initial label; the sign-in click handler queries the current user
        // again, so it sees sign-ins completed after this point.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        CardView shareCard = rootView.findViewById(R.id.requestCategoryCard);
        CardView privacyPolicyCard = rootView.findViewById(R.id.privacyPolicyCard);
        CardView termsofuseCard = rootView.findViewById(R.id.termsofuseCard);
        CardView rateAppCard = rootView.findViewById(R.id.aboutAppCard);
        CardView moreAppsCard = rootView.findViewById(R.id.moreAppsCard);
        CardView premiumCard = rootView.findViewById(R.id.premiumCard);
        CardView notificationCard = rootView.findViewById(R.id.notificationCard);
        CardView preferenceCard = rootView.findViewById(R.id.preferenceCard);
        CardView favoritesCard = rootView.findViewById(R.id.favoritesCard);
        CardView languageCard = rootView.findViewById(R.id.langugeCard);
        CardView categoryCard = rootView.findViewById(R.id.categoryCard);
        CardView themeCard= rootView.findViewById(R.id.themeCard);
        CardView signInCard= rootView.findViewById(R.id.signInCard);
        CardView hiddenCard= rootView.findViewById(R.id.hiddenCard);

        premiumIcon = rootView.findViewById(R.id.premiumIcon);
        scrollView = rootView.findViewById(R.id.scrollView);

        try {
            // Package-specific layout: for this one package ID, the more-apps and share cards are
            // removed from the layout.
            if(getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")){
                moreAppsCard.setVisibility(View.GONE);
                shareCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The sign-in card appears for the listed package IDs, or for any package when
            // showSOTAAssistant is true; otherwise it takes no space.
            if(getActivity().getPackageName().equals("men.hairstyle.haircut") ||
                    getActivity().getPackageName().equals("com.ixnonor.hairstyles") ||
                    getActivity().getPackageName().equals("com.ixnonor.haircare") ||
                    getActivity().getPackageName().equals("beauty.skin.care.app") ||
                    getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial") ||
                    getActivity().getPackageName().equals("korean.skin.care.face.routine") ||
                    getActivity().getPackageName().equals("com.ixnonor.beautyvideos") ||
                    getActivity().getPackageName().equals("com.ixnonor.beautycare") ||
                    getActivity().getPackageName().equals("men.grooming.tips.skincare") ||
                    getActivity().getPackageName().equals("face.yoga.glowing.skin") ||
                    getActivity().getPackageName().equals("short.hairstyles.steps") ||
                    getActivity().getPackageName().equals("african.braids.hairstyle") ||
                    prefs.getBoolean("showSOTAAssistant", false)
            ){
                signInCard.setVisibility(View.VISIBLE);
            }else{
                signInCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            hiddenCard.setVisibility(View.GONE);

            hiddenCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is a substring match, so any package name containing kids hides the category card.
        if(getActivity().getPackageName().contains("kids")) {
            categoryCard.setVisibility(View.GONE);
        }else{
            categoryCard.setVisibility(View.VISIBLE);
        }

        try {
            // Flags of 0 request only basic package info. versionName is prefixed with Version to
            // form the label text.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = "Version " + pInfo.versionName;
            TextView versionTextView = rootView.findViewById(R.id.version_number);
            versionTextView.setText(version);
            versionTextView.setTypeface(getAppTypeface(getContext()));
            Log.d("versionnum","no: "+version);

            // One-element arrays give the lambda mutable state, since captured locals must be
            // effectively final. They live as long as this listener, so the tap count starts over
            // whenever the view is recreated.
            final int[] clickCount = {0};
            final long[] lastClickTime = {0};

            versionTextView.setOnClickListener(view -> handleVersionTap(lastClickTime, clickCount, view));
        }catch (Exception e){
            Log.d("versionnum","error: "+e.getMessage());
            e.printStackTrace();
        }

        // Apply custom subtitle styling
        try {
            // One try covers this whole block, so an exception on any line skips every later step
            // in it. That includes registering signInLauncher and setting the initial sign-in
            // label.
            TextView requestSubtitleTextView = rootView.findViewById(R.id.requestSubtitleTextView);
            requestSubtitleTextView.setTypeface(getAppTypeface(getContext()));
            TextView aboutSubtitleTextView = rootView.findViewById(R.id.aboutSubtitleTextView);
            aboutSubtitleTextView.setTypeface(getAppTypeface(getContext()));
            TextView privacySubtitleTextView = rootView.findViewById(R.id.privacySubtitleTextView);
            privacySubtitleTextView.setTypeface(getAppTypeface(getContext()));
            TextView favoritesSubtitleTextView = rootView.findViewById(R.id.favoritesSubtitleTextView);
            favoritesSubtitleTextView.setTypeface(getAppTypeface(getContext()));
            TextView categorySubtitleTextView = rootView.findViewById(R.id.categorySubtitleTextView);
            categorySubtitleTextView.setTypeface(getAppTypeface(getContext()));
            TextView signInText = rootView.findViewById(R.id.signInSubtitleTextView);
            signInText.setTypeface(getAppTypeface(getContext()));
            themeText = rootView.findViewById(R.id.themeSubtitleTextView);
            themeText.setTypeface(getAppTypeface(getContext()));
            TextView languageSubtitleTextView = rootView.findViewById(R.id.langugeSubtitleTextView);
            languageSubtitleTextView.setTypeface(getAppTypeface(getContext()));
            TextView premiumSubtitleTextView = rootView.findViewById(R.id.premiumSubtitleTextView);
            premiumSubtitleTextView.setTypeface(getAppTypeface(getContext()));
            // Premium users see the membership message instead of the layout's default subtitle.
            if(isPremium){
                premiumSubtitleTextView.setText(getString(R.string.youarealreadymember));
            }
            notificationText = rootView.findViewById(R.id.notificationSubtitleTextView);
            notificationText.setTypeface(getAppTypeface(getContext()));
            // The label first follows the stored flag and may be overridden just below by the
            // permission check.
            if(notificationsEnabled){
                notificationText.setText(getString(R.string.settingsEnabled));
            }else{
                notificationText.setText(getString(R.string.settingsDisabled));
            }

            try {
                // Permission state takes priority over the stored flag. Without POST_NOTIFICATIONS
                // granted, the label reads off and the preference is written false, though the
                // notificationsEnabled field keeps its earlier value. Only
                // Resources.NotFoundException is caught here; other exceptions reach the outer
                // catch.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    notificationText.setText(getContext().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification", false).apply();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            TextView preferenceSubtitleTextView = rootView.findViewById(R.id.preferenceSubtitleTextView);
            preferenceSubtitleTextView.setTypeface(getAppTypeface(getContext()));
            TextView tellFriendTextTextView = rootView.findViewById(R.id.tellFriendTextTextView);
            tellFriendTextTextView.setTypeface(getAppTypeface(getContext()));
            TextView rateAppTextTextView = rootView.findViewById(R.id.rateAppTextTextView);
            rateAppTextTextView.setTypeface(getAppTypeface(getContext()));

            // Only RESULT_OK results are handled. A missing intent or status extra leaves status
            // null, which matches neither branch, so the label stays as it was.
            signInLauncher =
                    registerForActivityResult(
                            new ActivityResultContracts.StartActivityForResult(),
                            new ActivityResultCallback<ActivityResult>() {
                                @Override
                                public void onActivityResult(ActivityResult result) {

                                    if (result.getResultCode() == Activity.RESULT_OK) {
                                        Intent data = result.getData();
                                        String status = null;
                                        if (data != null) {
                                            status = data.getStringExtra("status");
                                        }
                                        Log.e("sajfkhldf", String.valueOf(status));
                                        if ("signInSuccess".equals(status)) {
                                            signInText.setText(R.string.signOut);
                                        }
                                        else if ("signOutSuccess".equals(status)) {
                                            signInText.setText(R.string.signIn);
                                        }
                                    }
                                }
                            }
                    );

            // With no signed-in user, the stored userEmailId is overwritten with an empty string
            // each time the view is created.
            if(currentUser!=null){
                signInText.setText(getString(R.string.signOut));
            }else{
                signInText.setText(getString(R.string.signIn));
                prefs.edit().putString("userEmailId","").apply();
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        signInCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths start the login screen through the launcher, and dataAction tells it
                // whether to sign in or out. Signing out first needs the dialog's confirmation;
                // the negative button has no listener, so it only closes the dialog.
                if(FirebaseAuth.getInstance().getCurrentUser()==null) {
                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                    intent.putExtra("dataAction", "signIn");
                    intent.putExtra("fromWhichPage", "fromSettings");
                    signInLauncher.launch(intent);
                }else{
                    new AlertDialog.Builder(requireContext())
                            .setTitle(getString(R.string.signOutTitle))
                            .setMessage(getString(R.string.signOutPrompt))
                            .setPositiveButton(requireContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                                    intent.putExtra("dataAction", "signOut");
                                    intent.putExtra("fromWhichPage", "fromSettings");
                                    signInLauncher.launch(intent);
                                }
                            })
                            .setNegativeButton(requireContext().getResources().getString(R.string.no), null)
                            .show();
                }

            }
        });

        // Check if user has premium subscription
        if (isPremium) {
            premiumIcon.setVisibility(View.GONE);
            // A disabled view does not respond to taps, so premium users cannot reach the purchase
            // flow from this card; the premium icon is hidden as well.
            premiumCard.setEnabled(false);
        }

        try {
            // Stored themeOfApp values map as follows: -1 is auto, 2 is dark and 1 is light. Any
            // other value leaves the label as laid out.
            if (prefs.getInt("themeOfApp", -1) == -1) {
                themeText.setText("Auto");
            } else if (prefs.getInt("themeOfApp", -1) == 2) {
                themeText.setText("Dark");
            }
            else if (prefs.getInt("themeOfApp", -1) == 1) {
                themeText.setText("Light");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            themeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase flags are re-read on every tap, so a purchase made after the
                    // view was built unlocks theme switching without rebuilding the view.
                    if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) ||
                            prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false)) {

                        try {
                            // Each tap advances one step: -1 (follow system) goes to 2 (night), 2
                            // goes to 1 (day), and 1 goes back to -1. setDefaultNightMode applies
                            // app-wide and can recreate running activities. A stored value outside
                            // these three makes the tap do nothing.
                            if (prefs.getInt("themeOfApp", -1) == -1) {
                                prefs.edit().putInt("themeOfApp", 2).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                themeText.setText("Dark");

                            } else if (prefs.getInt("themeOfApp", -1) == 2) {
                                prefs.edit().putInt("themeOfApp", 1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                themeText.setText("Light");
                            }
                            else if (prefs.getInt("themeOfApp", -1) == 1) {
                                prefs.edit().putInt("themeOfApp", -1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                themeText.setText("Auto");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // Non-premium users get a single-button dialog whose button leads to
                            // the purchase onboarding screen.
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                            alertDialog.setTitle(getString(R.string.change_theme_message));
                            alertDialog
                                    .setButton(
                                            AlertDialog.BUTTON_POSITIVE, getString(R.string.unclock_theme_message), (dialog, which) -> {
                                              openOnboarding(dialog,which);
                                            });
                            alertDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                private void openOnboarding(DialogInterface dialog, int which) {
                    // Dismisses first so the dialog is gone when the user returns. The
                    // fromCardView extra matches the one the premium card sends.
                    dialog.dismiss();
                    try {
                        Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                        intent.putExtra("fromCardView", "fromCardView");
                        getContext().startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }catch (Exception e) {
            Log.d("settingstheme","error: "+e.getMessage());
            e.printStackTrace();
        }

        premiumCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("premiumFromSettings",false).apply();
                try {
                    // Starts onboarding from the fragment's context. It then logs
                    // settingsPremiumButton with the saved language, defaulting to en. Analytics
                    // errors are caught separately, so they cannot undo or block the launch that
                    // already happened.
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getActivity().
                                getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        categoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the signup screen, then logs settingsRequestCategory with the saved
                    // language; the two steps fail independently, as with the premium card.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getActivity().
                                getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        notificationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the stored flag. The read uses default true, so an unset preference
                // counts as enabled and the first tap disables it.
                if(!prefs.getBoolean("notification", true) ){
                    notificationText.setText(getString(R.string.settingsEnabled));
                    prefs.edit().putBoolean("notification", true).apply();
                    // On API 33 and above, enabling without the runtime permission clears
                    // NotifyPermissionAsked. The permission itself is not requested here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED) {
                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                           } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d("notificatonis","f "+prefs.getBoolean("notification", true));
                } else if (prefs.getBoolean("notification", true)) {
                    notificationText.setText(getString(R.string.settingsDisabled));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis","t "+prefs.getBoolean("notification", true));
                }

                Log.d("clickedcard", "notification");

            }
        });

        preferenceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(requireActivity(), NewOnboardingActivity.class);
                    intent.putExtra("openPage","changePref");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        try {
            languageCard.setVisibility(View.VISIBLE);
        }catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("premiumidVals","5 multiplelanguages: "+prefs.getBoolean("multiplelanguages", false));
        // This overrides the VISIBLE set just above: the language card shows only when
        // multiplelanguages is true.
        if (prefs.getBoolean("multiplelanguages", false) ) {
            languageCard.setVisibility(View.VISIBLE);
        }else{
            languageCard.setVisibility(View.GONE);
        }
        languageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the language screen and logs settingslanguageChoser with the saved
                    // language; an analytics failure is caught on its own.
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getActivity().
                                getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        privacyPolicyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The privacy and terms cards start the same activity and differ only in which
                    // extra key they pass, privacy or termsofuse.
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);
                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        termsofuseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        favoritesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Launches through the host activity; any failure, including a detached
                    // fragment, is only printed.
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception n) {
                        n.printStackTrace();
                    }

                }
            }
        });

        moreAppsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the developer's store page through whichever app handles the web link.
                    // A failure, such as no matching app, is only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");

            }
        });

        rateAppCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "rate app");
                    // The toast appears before the store opens.
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();

                    // Tries the store app's market scheme first. If no activity handles it, the
                    // code falls back to the web page for the same package ID. The flags keep the
                    // store out of this app's back stack and open it as a separate document task.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Log.d("clickedcard", "tell friends");
                    // Shares the app's store link as plain text through the system chooser, with a
                    // fixed subject and chooser title.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    startActivity(Intent.createChooser(sendIntent, "Enjoy this awesome app"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        try {
            // Uses the ripple drawable as each card's foreground for touch feedback. The
            // preference, language, sign-in and hidden cards are not in this list and keep their
            // default look.
            privacyPolicyCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            termsofuseCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            shareCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            categoryCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            moreAppsCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            rateAppCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            premiumCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            favoritesCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            themeCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            try {
                // Its own catch means a missing drawable here does not undo the cards already
                // styled above.
                notificationCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_card, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }


    /**
     * Loads Roboto-Regular.ttf from assets on every call, so each label above triggers a separate
     * load. A missing asset throws, and the callers' try blocks catch it.
     */
    public Typeface getAppTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }


    /**
     * Counts taps that each arrive within 2000 ms of the previous one; a longer gap restarts the
     * count at 1. The tenth tap in such a run opens the info dialog and resets the count. Example:
     * ten taps at 0, 500, up to 4500 ms open it, while a 2500 ms pause after the fifth tap starts
     * over. The very first tap always resets, because lastClickTime starts at 0.
     */
    private void handleVersionTap(final long[] lastClickTime, final int[] clickCount, View view) {
        final long clickTimeThreshold = 2000; // 2 seconds threshold
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime[0] > clickTimeThreshold) {
            clickCount[0] = 0; // reset click count if more than the threshold
        }

        lastClickTime[0] = currentTime;
        clickCount[0]++;

        if (clickCount[0] >= 10) {
            clickCount[0] = 0; // reset click count
            showNotificationInfoDialog();
        }
    }

    private void copyNotificationInfo(String notificationInfo, AlertDialog dialog, View v) {
        // Puts the text on the system clipboard as plain text labelled Notification Info, confirms
        // with a toast, then closes the dialog.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("Notification Info", notificationInfo);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(requireContext(), "Copied to clipboard!", Toast.LENGTH_SHORT).show();
        // Dismiss the dialog after copying
        dialog.dismiss();
    }


    private void showNotificationInfoDialog() {
        // Both strings fall back to fixed placeholder text when the keys are absent, so the dialog
        // always has content to show.
        String lastNotifDate = prefs.getString("lastCheckedDate", "000");
        String notificationData = prefs.getString("notificationListData", "haha");

// formatted string with line breaks
        String notificationInfo = "Last checked Date: " + lastNotifDate +
                "\n\nNotification Data:\n\n" + notificationData;

        TextView message = new TextView(requireContext());
        message.setText(notificationInfo);
        message.setPadding(50, 40, 50, 40);
        message.setTextSize(15f); // Set font size
        message.setTypeface(android.graphics.Typeface.MONOSPACE);
        // The TextView's own scrolling works alongside the wrapping ScrollView, and selectable
        // text lets users copy part of it by hand.
        message.setMovementMethod(new android.text.method.ScrollingMovementMethod()); // Enable scrolling
        message.setTextIsSelectable(true); // Allow text selection

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(message);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Notification Info")
                .setView(scrollView)
                .setPositiveButton("Copy", null) // We'll override the click listener
                .create();

        // show() must come first, because the dialog's buttons do not exist until then and
        // getButton would return null. The replacement listener bypasses the builder's automatic
        // dismiss, so the dialog closes only through copyNotificationInfo or by cancelling.
        dialog.show();

        // Now we override the default behavior of the 'Copy' button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            copyNotificationInfo(notificationInfo, dialog, v);
        });
    }
}
