package com.ixnonor.crafts.activity;

import androidx.appcompat.app.AppCompatActivity;

/** The screen of the web pages (video, search, categories, articles). */
public class SecondMainActivity extends AppCompatActivity {
}
