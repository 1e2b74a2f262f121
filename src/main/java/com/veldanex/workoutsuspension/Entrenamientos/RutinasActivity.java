package com.veldanex.workoutsuspension.Entrenamientos;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * List screen of the classes B by level and of the routines: it only hosts FragmentRutinas. The level
 * screens of ClasesB go back here.
 */
public class RutinasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            // The fragment goes straight into android.R.id.content, so this activity sets no
            // layout of its own.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FragmentRutinas())
                    .commit();
        }
    }
}
