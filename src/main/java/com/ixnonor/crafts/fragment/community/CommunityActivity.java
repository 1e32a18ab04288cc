package com.ixnonor.crafts.fragment.community;

import androidx.appcompat.app.AppCompatActivity;

/** The community screen. */
public class CommunityActivity extends AppCompatActivity {
}
