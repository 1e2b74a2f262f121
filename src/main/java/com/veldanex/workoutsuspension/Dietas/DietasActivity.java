/*
 * Hosts the diets screen. Both buttons and the first launch go through the single helper mostrar,
 * which swaps the fragment shown in the dietas_contenedor container.
 */
package com.veldanex.workoutsuspension.Dietas;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldanex.workoutsuspension.Dietas.favouriteList.FavouriteDietasFragment;
import com.veldanex.workoutsuspension.R;

/**
 * Diets: one button shows the list of diets (DietasFragment), the other the diets kept as
 * favourites (FavouriteDietasFragment). The list is shown when the screen opens.
 */
public class DietasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dietas_activity);

        findViewById(R.id.dietas_lista).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrar(DietasFragment.class);
            }
        });
        findViewById(R.id.dietas_favoritas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrar(FavouriteDietasFragment.class);
            }
        });

        // After a recreation the fragment manager restores whichever fragment was showing, so
        // placing the list again would override the user's choice.
        if (savedInstanceState == null) {
            mostrar(DietasFragment.class);
        }
    }

    /**
     * Each call builds a new instance of the given class with no arguments and replaces whatever
     * is in the container; nothing goes on the back stack, so Back leaves the activity rather than
     * stepping between list and favourites.
     */
    private void mostrar(Class<? extends Fragment> fragmento) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dietas_contenedor, fragmento, null)
                .commit();
    }
}
