package com.veldanex.workoutsuspension.ClasesB.Hiit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.R;

/**
 * List of the HIIT classes: shows FragmentHiit. The class screens go back here.
 */
public class ClaseHiitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiitest_activity_lista);
        setTitle(R.string.main_hiit);

        //Mostramos la lista de clases una sola vez
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores FragmentHiit on its own, so adding it
            // again would place a second copy in the container.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.hiitest_contenedor, new FragmentHiit())
                    .commit();
        }
    }
}
