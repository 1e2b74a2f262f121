/*
 * Drives the HIIT and Tabata screens under Robolectric and advances the main looper's virtual
 * clock, so the screens' timers fire without real waiting. Each step of a flow reads the intent
 * the current screen started and builds the next activity from it, which means the test creates
 * every screen in the chain. claseDesdeMain goes from the start screen through a list to a class
 * screen. recorrer then takes that screen through its countdown, first exercise, pause and second
 * exercise, comparing titles with the string resources passed in. The remaining tests build single
 * screens directly to check pausing, leaving, the last exercise and closing.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanex.workoutsuspension.ClasesB.Hiit.ClaseHiitActivity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.ClaseTabataActivity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.workouts.MainActivity15;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** HIIT and Tabata: the two lists, a class run into its first exercise and pause, and the timer rules. */
@RunWith(RobolectricTestRunner.class)
public class HiitTabataTest {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each started screen is
     * seen once; null means nothing was started, which several tests assert.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * idleFor runs every task due within the next ms milliseconds of virtual time, so a 35 s
     * exercise timer completes at once in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and timers
        // exist when this returns.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView, otherwise the cast throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** MainActivity -> the section's list -> row fila; returns the class screen it opens. */
    private static Activity claseDesdeMain(int boton, Class<?> listaEsperada, int filas, int fila) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(boton).performClick();
        Intent intent = next(main);
        // Checks that the section button opens the expected list before that list is built.
        assertEquals(listaEsperada.getName(), intent.getComponent().getClassName());
        Activity lista = open(intent);
        // Runs tasks posted during setup before the adapter's row count is read.
        idle(100);
        RecyclerView r = lista.findViewById(R.id.recicladort);
        assertEquals(filas, r.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView binds no rows,
        // findViewHolderForAdapterPosition returns null and the click throws NullPointerException;
        // the 20000 px height keeps the requested row inside the laid-out area.
        r.measure(0, 0);
        r.layout(0, 0, 1080, 20000);
        r.findViewHolderForAdapterPosition(fila).itemView.performClick();
        return open(next(lista));
    }

    /** Class screen -> its countdown -> exercise 1 (timer running) -> pause 2 -> exercise 2. */
    private static void recorrer(Activity clase, int ej1, int ej2, long ejMs, long pausaMs) throws Exception {
        // continuar starts the class countdown; 10,100 ms covers it with 100 ms to spare.
        clase.findViewById(R.id.continuar).performClick();
        idle(10100);
        Activity e1 = open(next(clase));
        assertEquals("MainActivity1", e1.getClass().getSimpleName());
        assertEquals(clase.getString(ej1), text(e1, R.id.titulo));
        // Two timer readings taken 3 s apart must differ, which proves the exercise timer is
        // running and not frozen.
        idle(3000);
        String t1 = text(e1, R.id.timer);
        idle(3000);
        assertNotEquals(t1, text(e1, R.id.timer));
        // Six seconds have already passed, so the total here is ejMs + 6000, for example 41,000 ms
        // for a 35 s exercise, which is past its end.
        idle(ejMs);
        Activity p2 = open(next(e1));
        assertEquals("Pause_2", p2.getClass().getSimpleName());
        // The pause screen already shows the title of the exercise that follows it.
        assertEquals(clase.getString(ej2), text(p2, R.id.titulo));
        idle(pausaMs + 100);
        Activity e2 = open(next(p2));
        assertEquals("MainActivity2", e2.getClass().getSimpleName());
        assertEquals(clase.getString(ej2), text(e2, R.id.titulo));
    }

    @Test
    public void hiitListaClaseEjercicioYPausa() throws Exception {
        // Row 3 of the 8 HIIT rows must open Clase13Activity, whose timings are passed below.
        Activity clase = claseDesdeMain(R.id.main_hiit, ClaseHiitActivity.class, 8, 3);
        assertEquals(Clase13Activity.class, clase.getClass());
        // Clases13: 35 s exercises, 40 s pauses
        recorrer(clase, R.string.trx_17, R.string.trx_09, 35000, 40000);
    }

    @Test
    public void tabataListaClaseEjercicioYPausa() throws Exception {
        // Row 0 of the 8 Tabata rows opens Clase18Activity, and its first row text must match the
        // first exercise.
        Activity clase = claseDesdeMain(R.id.main_tabata, ClaseTabataActivity.class, 8, 0);
        assertEquals(Clase18Activity.class, clase.getClass());
        assertEquals(clase.getString(R.string.trx_11), text(clase, R.id.text01));
        // Tabata: 20 s of work, 10 s of rest
        recorrer(clase, R.string.trx_11, R.string.trx_15, 20000, 10000);
    }

    @Test
    public void pausaDetieneElEjercicioYContinuarLoReanuda() {
        MainActivity1 e1 = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // After 5 s of the exercise the pause button stops the timer; 60 s with nothing started
        // shows that it stays stopped.
        idle(5000);
        e1.findViewById(R.id.pausa).performClick();
        idle(60000);
        assertNull(next(e1));
        e1.findViewById(R.id.continuar).performClick();
        // After continuar, 40 s covers what is left of the exercise, so the pause screen must have
        // been started by then.
        idle(40000);
        // The greedy ".*\\." removes everything up to the last dot, so a short name such as
        // ".x.pause.Pause_2" becomes "Pause_2".
        assertEquals("Pause_2", next(e1).getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void primerEjercicioFlechaIzquierdaPideSalir() throws Exception {
        MainActivity1 e1 = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // On the first exercise the left arrow shows a confirm dialog instead of going back one
        // exercise.
        e1.findViewById(R.id.left).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.buttonSalir).performClick();
        Intent vuelta = next(e1);
        // Confirming with buttonSalir returns to the class screen named here.
        assertEquals("Clase11Activity", vuelta.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // the timer was cancelled: no pause screen opens afterwards
        idle(60000);
        assertNull(next(e1));
    }

    @Test
    public void ultimoEjercicioTerminaLaClase() {
        MainActivity15 ultimo = Robolectric.buildActivity(MainActivity15.class).setup().get();
        // 20 s of work plus 100 ms; the last exercise puts the end text in the timer field.
        idle(20100);
        assertEquals(ultimo.getString(R.string.end), text(ultimo, R.id.timer));
        // The last exercise starts no further screen.
        assertNull(next(ultimo));
    }

    @Test
    public void cerrarLaClaseVuelveALaLista() {
        Clase18Activity clase = Robolectric.buildActivity(Clase18Activity.class).setup().get();
        // Closing the class must start the Tabata list, and no other screen may start in the 20 s
        // that follow.
        clase.findViewById(R.id.buttonClose).performClick();
        assertEquals(ClaseTabataActivity.class.getName(), next(clase).getComponent().getClassName());
        idle(20000);
        assertNull(next(clase));
    }
}
