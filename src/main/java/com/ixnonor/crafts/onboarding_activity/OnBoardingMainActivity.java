package com.ixnonor.crafts.onboarding_activity;

import androidx.appcompat.app.AppCompatActivity;

/** The premium (onboarding) screen. */
public class OnBoardingMainActivity extends AppCompatActivity {
}
