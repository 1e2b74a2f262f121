package com.veldanex.workoutsuspension.ClasesB.Tabata;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.R;

/**
 * List of the Tabata classes: shows FragmentTabata. The class screens go back here.
 */
public class ClaseTabataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiitest_activity_lista);
        setTitle(R.string.main_tabata);

        //Mostramos la lista de clases una sola vez
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the existing fragment. Adding it again
            // would stack a second list on top of it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.hiitest_contenedor, new FragmentTabata())
                    .commit();
        }
    }
}
