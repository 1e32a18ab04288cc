package com.ixnonor.crafts.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.assistant.AssistantFragment;
import app.webview.ApiHelper;

import com.ixnonor.crafts.fragment.ArticleSlidingFragment;

/** The screen of the web pages (video, search, categories, articles). */
public class SecondMainActivity extends AppCompatActivity {
    public ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // issue 5: the article reader for an "id" extra; the assistant for openTo / assistantMessage.
        Fragment page = getIntent().hasExtra("id") ? new ArticleSlidingFragment()
                : getIntent().hasExtra("openTo") || getIntent().hasExtra("assistantMessage") ? new AssistantFragment() : null;
        if (page != null && savedInstanceState == null) {
            page.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
        }
    }
}
