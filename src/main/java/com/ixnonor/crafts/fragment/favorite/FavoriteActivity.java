package com.ixnonor.crafts.fragment.favorite;

import androidx.appcompat.app.AppCompatActivity;

/** The saved favourites. */
public class FavoriteActivity extends AppCompatActivity {
}
