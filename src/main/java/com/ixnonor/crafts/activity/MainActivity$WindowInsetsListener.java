package com.ixnonor.crafts.activity;

import O.G_2;
import O.y0_2;

import android.view.View;

class MainActivity$WindowInsetsListener implements G_2 {
    final MainActivity mainActivity;
    final int navHeight;

    MainActivity$WindowInsetsListener(MainActivity mainActivity, int navHeight) {
        this.mainActivity = mainActivity;
        this.navHeight = navHeight;
    }

    /**
     * Bottom padding becomes navHeight, or the bottom value of the insets when navHeight is zero
     * or negative. The other paddings are kept and the insets are returned unchanged.
     */
    @Override
    public y0_2 a(View view, y0_2 insets) {
        int bottomInset = insets.f(y0_2.n_2.d()).d;
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int navBarHeight = navHeight;
        if (navBarHeight <= 0) {
            navBarHeight = bottomInset;
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, navBarHeight);
        return insets;
    }
}
