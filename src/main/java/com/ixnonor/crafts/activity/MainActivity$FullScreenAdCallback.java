package com.ixnonor.crafts.activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.onboarding_activity.PopupDialog;

/**
 * Keeps the video arguments so the video page still opens after the ad, whether the ad was
 * dismissed or failed to show.
 */
class MainActivity$FullScreenAdCallback extends FullScreenContentCallback
{
    final MainActivity mainActivity;
    final String videoId;
    final String videoName;
    final boolean isclick;
    final boolean shareit;

    MainActivity$FullScreenAdCallback(MainActivity mainActivity, String videoId, String videoName, boolean isclick, boolean shareit) {
        super();
        this.mainActivity = mainActivity;
        this.videoId = videoId;
        this.videoName = videoName;
        this.isclick = isclick;
        this.shareit = shareit;
    }

    /**
     * Runs after the ad is dismissed. It marks the first ad as shown, then shows a popup whose
     * dismissal opens the video page.
     */
    @Override
    public void onAdDismissedFullScreenContent()
    {
        Log.d("showads", "onAdDismissed FullScreenContent");
        MainActivity.setFirstAdShown(true);
        try
        {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            int i = localDisplayMetrics.widthPixels;
            // The popup gets the current screen width in pixels. If building or showing it throws,
            // the exception is printed and the video page is opened straight away.
            Dialog dialog = new PopupDialog(mainActivity, mainActivity, i, new MainActivity$FullScreenAdCallback$DialogDismissListener(this));
            dialog.create();
            dialog.show();
            return;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            mainActivity.openVideoPage(videoId, videoName, isclick, shareit);
        }
    }

    /**
     * When the ad fails to show, the first-ad flag is cleared and the video page opens straight
     * away.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError)
    {
        Log.d("showads", "onAdFailedToShowFullScreenContent");
        MainActivity.setFirstAdShown(false);
        mainActivity.openVideoPage(videoId, videoName, isclick, shareit);
    }

    /**
     * Logs the impression with the saved language, which defaults to "en" when none was set.
     * Errors are only printed.
     */
    @Override
    public void onAdShowedFullScreenContent()
    {
        try
        {
            Bundle localBundle = new Bundle();
            SharedPreferences localSharedPreferences = mainActivity.getSharedPreferences(mainActivity.getPackageName(), 0);
            localBundle.putString("language", localSharedPreferences.getString("languageset", "en"));
            FirebaseAnalytics.getInstance(mainActivity).logEvent("FullScreenAdShownMain", localBundle);
            return;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }
}
