/*
 * Robolectric tests of the stretching section. They cover the list screen reached from main and
 * its lists of routine sets and classes, one routine's exercises, and a timed class run with its
 * exercise and pause screens. They also cover one muscle's subset of routines, whose done marks
 * are stored in the "spWords" preferences. next takes the latest started intent, open builds the
 * activity it names, and tocar lays out a list and taps a row. open does not idle the looper, so
 * tests that rely on timers call idle themselves.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uniquestudio.library.CircleCheckBox;
import com.veldanex.workoutsuspension.Entrenamientos.Datos.DetailRutinasActivity;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Est1R1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Est1R1ActivityMusculo1;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Rutinas.R6M1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Est2R5Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Rutinas.Est2R5R3Activity;
import com.veldanex.workoutsuspension.Est.RutinasEstiramientos;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Stretching: routine sets, routines and their exercises; a stretching class run; the muscle set. */
@RunWith(RobolectricTestRunner.class)
public class EstTest {

    /**
     * This removes the intent from the queue, and it is null when nothing was started.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * A class name that can't be loaded surfaces as ClassNotFoundException through the test's
     * throws clause.
     */
    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The list is laid out again on every call so that rows as far down as position 8 have holders
     * before the tap.
     */
    private static void tocar(RecyclerView r, int fila) {
        r.measure(0, 0);
        r.layout(0, 0, 1080, 20000);
        r.findViewHolderForAdapterPosition(fila).itemView.performClick();
    }

    /**
     * The 100 ms idle lets work posted while the screen was created finish before the tests read
     * its lists.
     */
    private static RutinasEstiramientos lista() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_estiramientos).performClick();
        Intent intent = next(main);
        assertEquals(RutinasEstiramientos.class.getName(), intent.getComponent().getClassName());
        RutinasEstiramientos lista = (RutinasEstiramientos) open(intent);
        idle(100);
        return lista;
    }

    /**
     * There must be 14 routine sets, and row 8 must open Est2R5Activity. Its Button3 opens a
     * routine that shows and lists 8 exercises. Tapping the first exercise must open
     * DetailRutinasActivity and store "est_14.gif" under "gif" in spWords.
     */
    @Test
    public void conjuntoRutinaYEjercicio() throws Exception {
        RutinasEstiramientos lista = lista();
        // Both containers hold a list with the id recicladort, so each lookup is scoped to its
        // container.
        RecyclerView sets = lista.findViewById(R.id.est_rutinas_contenedor).findViewById(R.id.recicladort);
        assertEquals(14, sets.getAdapter().getItemCount());
        tocar(sets, 8);
        Intent intent = next(lista);
        assertEquals(Est2R5Activity.class.getName(), intent.getComponent().getClassName());
        Activity set = open(intent);
        set.findViewById(R.id.Button3).performClick();
        intent = next(set);
        assertEquals(Est2R5R3Activity.class.getName(), intent.getComponent().getClassName());
        Activity rutina = open(intent);
        assertEquals("8", text(rutina, R.id.t_nEjercicios));
        RecyclerView ejercicios = rutina.findViewById(R.id.reciclador);
        assertEquals(8, ejercicios.getAdapter().getItemCount());
        tocar(ejercicios, 0);
        assertEquals(DetailRutinasActivity.class.getName(), next(rutina).getComponent().getClassName());
        assertEquals("est_14.gif", rutina.getSharedPreferences("spWords", Context.MODE_PRIVATE).getString("gif", null));
    }

    /**
     * The stretching list must offer 13 classes, and row 1 must open Clase2Activity. The timings
     * are the 10 s start count, then one exercise, then one pause, each waited out with 100 ms to
     * spare. The titles are checked against est_30 and est_37.
     */
    @Test
    public void claseDeEstiramientosEjercicioYPausa() throws Exception {
        RutinasEstiramientos lista = lista();
        RecyclerView clases = lista.findViewById(R.id.est_clases_contenedor).findViewById(R.id.recicladort);
        assertEquals(13, clases.getAdapter().getItemCount());
        tocar(clases, 1);
        Activity clase = open(next(lista));
        assertEquals(Clase2Activity.class, clase.getClass());
        clase.findViewById(R.id.continuar).performClick();
        idle(10100);
        Activity e1 = open(next(clase));
        // Simple names are compared because several packages define classes with these names.
        assertEquals("MainActivity1", e1.getClass().getSimpleName());
        assertEquals(clase.getString(R.string.est_30), text(e1, R.id.titulo));
        // stretching classes: 25 s exercises, 30 s pauses
        idle(25100);
        Activity p2 = open(next(e1));
        assertEquals("Pause_2", p2.getClass().getSimpleName());
        assertEquals(clase.getString(R.string.est_37), text(p2, R.id.titulo));
        idle(30100);
        Activity e2 = open(next(p2));
        assertEquals("MainActivity2", e2.getClass().getSimpleName());
    }

    /**
     * Back from the stretching class must start the stretching list screen.
     */
    @Test
    public void claseVuelveALaListaDeEstiramientos() {
        Clase2Activity clase = Robolectric.buildActivity(Clase2Activity.class).setup().get();
        clase.onBackPressed();
        assertEquals(RutinasEstiramientos.class.getName(), next(clase).getComponent().getClassName());
    }

    /**
     * Muscle 1's screen must hide Button1 and show 4 routines. Button6 must open R6M1Activity, and
     * ticking its check box must store R6M1 as true in spWords.
     */
    @Test
    public void musculoMuestraSoloSusRutinasYGuardaLasHechas() throws Exception {
        Est1R1Activity set = Robolectric.buildActivity(Est1R1Activity.class).setup().get();
        set.findViewById(R.id.est1r1_musculo1).performClick();
        Intent intent = next(set);
        assertEquals(Est1R1ActivityMusculo1.class.getName(), intent.getComponent().getClassName());
        Activity musculo = open(intent);
        // Musculo1 has routines 6 to 9 only
        assertEquals(View.GONE, musculo.findViewById(R.id.Button1).getVisibility());
        assertEquals("4", text(musculo, R.id.t_nEjercicios));
        musculo.findViewById(R.id.Button6).performClick();
        assertEquals(R6M1Activity.class.getName(), next(musculo).getComponent().getClassName());
        CircleCheckBox hecho = musculo.findViewById(R.id.circle_check_box_6);
        hecho.performClick();
        assertTrue(musculo.getSharedPreferences("spWords", Context.MODE_PRIVATE).getBoolean("R6M1", false));
    }
}
