package com.ixnonor.crafts.fragment.newAI;

import androidx.appcompat.app.AppCompatActivity;

/** Signs the user in or out. */
public class NewLoginActivity extends AppCompatActivity {
}
