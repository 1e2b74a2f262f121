/*
 * Shows one day of the weekly routine, chosen by the EXTRA_DIA extra. A row of group buttons swaps
 * fragments inside one container, and a separate button opens that day's saved list. Parallel
 * tables drive everything, each indexed by day minus one: TITULOS gives the title, RUTINAS the
 * list activity, and FRAGMENTOS a row of fragment classes whose columns line up with the GRUPOS
 * buttons. onCreate binds each button to the class picked from these tables, and mostrar performs
 * every swap as a replace transaction.
 */
package com.veldanex.workoutsuspension.MiRutina;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity1;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity2;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity3;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity4;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity5;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity6;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity7;
import com.veldanex.workoutsuspension.R;

/**
 * One day of the weekly routine (extra "dia", 1 to 7): a button for each muscle group shows that
 * group's exercises of the day (the day's MiRutina1Frag1 to 7), and "Ver mi rutina" opens the
 * exercises added to the day (FavouriteListActivity1 to 7).
 */
public class MiRutinaDiaActivity extends AppCompatActivity {

    /**
     * Extra key written by MiRutinaActivity and read in onCreate; its value is a day from 1 to 7.
     */
    public static final String EXTRA_DIA = "dia";

    /**
     * One title per day, at index day minus one. It has seven entries, like RUTINAS and the rows
     * of FRAGMENTOS.
     */
    private static final int[] TITULOS = {
            R.string.mirutina_dia1, R.string.mirutina_dia2, R.string.mirutina_dia3, R.string.mirutina_dia4,
            R.string.mirutina_dia5, R.string.mirutina_dia6, R.string.mirutina_dia7};

    /**
     * Group button ids. Index i selects column i of the day's FRAGMENTOS row, so the order here
     * must match the column order there.
     */
    private static final int[] GRUPOS = {
            R.id.mirutina_grupo1, R.id.mirutina_grupo2, R.id.mirutina_grupo3, R.id.mirutina_grupo4,
            R.id.mirutina_grupo5, R.id.mirutina_grupo6, R.id.mirutina_grupo7};

    /**
     * Saved-list activity for each day: day 1 maps to FavouriteListActivity1, and so on through
     * day 7.
     */
    private static final Class<?>[] RUTINAS = {
            FavouriteListActivity1.class, FavouriteListActivity2.class, FavouriteListActivity3.class,
            FavouriteListActivity4.class, FavouriteListActivity5.class, FavouriteListActivity6.class,
            FavouriteListActivity7.class};

    //Fragmentos de cada día, uno por grupo muscular
    private static final Class<?>[][] FRAGMENTOS = {
            {
                    com.veldanex.workoutsuspension.MiRutina.Dia1.MiRutina1Frag1.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia1.MiRutina1Frag2.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia1.MiRutina1Frag3.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia1.MiRutina1Frag4.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia1.MiRutina1Frag5.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia1.MiRutina1Frag6.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia1.MiRutina1Frag7.class},
            {
                    com.veldanex.workoutsuspension.MiRutina.Dia2.MiRutina1Frag1.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia2.MiRutina1Frag2.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia2.MiRutina1Frag3.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia2.MiRutina1Frag4.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia2.MiRutina1Frag5.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia2.MiRutina1Frag6.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia2.MiRutina1Frag7.class},
            {
                    com.veldanex.workoutsuspension.MiRutina.Dia3.MiRutina1Frag1.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia3.MiRutina1Frag2.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia3.MiRutina1Frag3.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia3.MiRutina1Frag4.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia3.MiRutina1Frag5.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia3.MiRutina1Frag6.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia3.MiRutina1Frag7.class},
            {
                    com.veldanex.workoutsuspension.MiRutina.Dia4.MiRutina1Frag1.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia4.MiRutina1Frag2.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia4.MiRutina1Frag3.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia4.MiRutina1Frag4.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia4.MiRutina1Frag5.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia4.MiRutina1Frag6.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia4.MiRutina1Frag7.class},
            {
                    com.veldanex.workoutsuspension.MiRutina.Dia5.MiRutina1Frag1.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia5.MiRutina1Frag2.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia5.MiRutina1Frag3.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia5.MiRutina1Frag4.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia5.MiRutina1Frag5.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia5.MiRutina1Frag6.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia5.MiRutina1Frag7.class},
            {
                    com.veldanex.workoutsuspension.MiRutina.Dia6.MiRutina1Frag1.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia6.MiRutina1Frag2.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia6.MiRutina1Frag3.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia6.MiRutina1Frag4.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia6.MiRutina1Frag5.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia6.MiRutina1Frag6.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia6.MiRutina1Frag7.class},
            {
                    com.veldanex.workoutsuspension.MiRutina.Dia7.MiRutina1Frag1.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia7.MiRutina1Frag2.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia7.MiRutina1Frag3.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia7.MiRutina1Frag4.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia7.MiRutina1Frag5.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia7.MiRutina1Frag6.class,
                    com.veldanex.workoutsuspension.MiRutina.Dia7.MiRutina1Frag7.class}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mirutina_activity_dia);

        // Falls back to day 1 when the extra is absent. A value outside 1 to 7 would throw
        // ArrayIndexOutOfBoundsException on the next line.
        final int dia = getIntent().getIntExtra(EXTRA_DIA, 1);
        setTitle(TITULOS[dia - 1]);

        for (int i = 0; i < GRUPOS.length; i++) {
            // The class is resolved once per button, outside the listener. asSubclass checks at
            // run time that it is a Fragment, because the table only holds Class<?>, and throws
            // ClassCastException otherwise. Every day's classes share simple names and differ only
            // by package, so the table spells them out in full. For day 3 and the second button,
            // this picks Dia3.MiRutina1Frag2.
            final Class<? extends Fragment> fragmento = FRAGMENTOS[dia - 1][i].asSubclass(Fragment.class);
            // Each listener captures its own fragmento, so a button's position in GRUPOS alone
            // decides which group it shows.
            findViewById(GRUPOS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrar(fragmento);
                }
            });
        }

        findViewById(R.id.mirutina_ver_rutina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dia is final and captured by the listener; day 3, for example, opens
                // FavouriteListActivity3.
                startActivity(new Intent(MiRutinaDiaActivity.this, RUTINAS[dia - 1]));
            }
        });

        //Al abrir el día se muestra el primer grupo
        if (savedInstanceState == null) {
            // Skipped on recreation because the fragment manager restores the fragment that was
            // showing. Replacing it here would jump back to the first group after, for example, a
            // rotation.
            mostrar(FRAGMENTOS[dia - 1][0].asSubclass(Fragment.class));
        }
    }

    /**
     * replace removes whatever fragment is in mirutina_contenedor and has the fragment manager
     * create a new instance of the class with null arguments. The transaction is not added to the
     * back stack, so Back leaves the day screen rather than stepping back through groups.
     */
    private void mostrar(Class<? extends Fragment> fragmento) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mirutina_contenedor, fragmento, null)
                .commit();
    }
}
