package com.ixnonor.crafts.activity;

import com.ixnonor.crafts.onboarding_activity.PopupDialog;

/**
 * Reopens the video page with the arguments the ad callback captured, once the popup shown after
 * the ad is closed.
 */
class MainActivity$FullScreenAdCallback$DialogDismissListener implements PopupDialog.DismissListener {
    final MainActivity$FullScreenAdCallback callback;

    MainActivity$FullScreenAdCallback$DialogDismissListener(MainActivity$FullScreenAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        MainActivity$FullScreenAdCallback mainActivity = callback;
        mainActivity.mainActivity.openVideoPage(mainActivity.videoId, mainActivity.videoName, mainActivity.isclick, mainActivity.shareit);
    }
}
