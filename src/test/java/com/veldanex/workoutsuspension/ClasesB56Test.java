/*
 * Robolectric tests that follow classes-B plans 5 and 6 screen by screen through the real clicks
 * and timers. Each step takes the intent that the previous screen recorded, clears the
 * application-wide record, and builds that intent as a live activity. Between steps, the main
 * looper is advanced by whole seconds so the countdown, exercise and pause timers can fire. The
 * checks cover which activity class each step opens, titles and list sizes, the last exercise's
 * end state, the pause info dialog and back navigation.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Entrenamientos.DatosRutinas;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClasesB56Test {

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Started activities are recorded for the whole application: forget the older ones. */
    private static void olvidar() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static Activity siguiente(Activity a) {
        // If the activity started nothing, the intent is null and start fails on getComponent,
        // which stops the test at the missing step.
        Intent i = shadowOf(a).getNextStartedActivity();
        // The record is cleared before the next screen is built, so that screen's own starts are
        // the only ones left to read.
        olvidar();
        return start(i);
    }

    private static void pasar(long segundos) {
        // Each span is a little longer than the timer it waits on; for example, pasar(11) follows
        // continuar and pasar(36) follows an exercise.
        shadowOf(Looper.getMainLooper()).idleFor(segundos, TimeUnit.SECONDS);
    }

    private static String titulo(Activity a) {
        return ((TextView) a.findViewById(R.id.titulo)).getText().toString();
    }

    private static RecyclerView lista(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recicladort);
        // A 480 × 20000 layout is tall enough that every row is laid out. Without it,
        // findViewHolderForAdapterPosition would return null for rows off screen, such as position
        // 14.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    /** MainActivity → RutinasActivity → the plan's row → the level dialog's button → level screen. */
    private static Activity nivel(int plan, int boton) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        olvidar();
        main.findViewById(R.id.main_rutinas).performClick();
        Activity rutinas = siguiente(main);
        assertTrue(rutinas instanceof RutinasActivity);
        // Each entry's getNombre is compared with the plan's string resource id. If several
        // entries match, the last one wins. If none match, fila stays -1, no holder is found and
        // the test fails there.
        int fila = -1;
        for (int i = 0; i < DatosRutinas.EJER.size(); i++) {
            if (DatosRutinas.EJER.get(i).getNombre() == plan) fila = i;
        }
        lista(rutinas).findViewHolderForAdapterPosition(fila).itemView.performClick();
        // The level choice opens as a dialog over RutinasActivity, and this takes the dialog that
        // the row click just showed.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(boton).performClick();
        return siguiente(rutinas);
    }

    @Test
    public void plan5PlaysTheFirstExerciseAndPauseOfAnEasyTraining() {
        // Easy level of plan 5: 11 trainings. The first one is followed through its countdown, its
        // first exercise, a pause and the second exercise.
        Activity nivel = nivel(R.string.clases_b_05, R.id.levelFacil);
        assertTrue(nivel instanceof Clase5ActivityNivel_1);
        RecyclerView rv = lista(nivel);
        assertEquals(11, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity clase = siguiente(nivel);
        assertTrue(clase instanceof Clase5Nivel1Entreno1);
        assertEquals(clase.getString(R.string.trx_14), ((TextView) clase.findViewById(R.id.text15)).getText().toString());

        clase.findViewById(R.id.continuar).performClick();
        pasar(11);
        Activity ejercicio = siguiente(clase);
        assertEquals(clase.getString(R.string.trx_11), titulo(ejercicio));
        assertEquals("MainActivity1", ejercicio.getClass().getSimpleName());

        pasar(36);
        Activity pausa = siguiente(ejercicio);
        assertEquals("Pause_2", pausa.getClass().getSimpleName());
        // A pause is titled with the exercise that follows it, so Pause_2 and MainActivity2 both
        // show trx_15.
        assertEquals(clase.getString(R.string.trx_15), titulo(pausa));

        pasar(46);
        Activity segundo = siguiente(pausa);
        assertEquals("MainActivity2", segundo.getClass().getSimpleName());
        assertEquals(clase.getString(R.string.trx_15), titulo(segundo));
    }

    @Test
    public void plan6PlaysTheFirstExerciseAndPauseOfAHardTraining() {
        // Hard level of plan 6: 15 rows, where position 14 is the last one and is labelled dia29.
        Activity nivel = nivel(R.string.clases_b_06, R.id.levelDificil);
        assertTrue(nivel instanceof Clase6ActivityNivel_3);
        RecyclerView rv = lista(nivel);
        assertEquals(15, rv.getAdapter().getItemCount());
        View fila = rv.findViewHolderForAdapterPosition(14).itemView;
        assertEquals(nivel.getString(R.string.dia29), ((TextView) fila.findViewById(R.id.name)).getText().toString());
        fila.performClick();
        Activity clase = siguiente(nivel);
        assertTrue(clase instanceof Clase6Nivel3Entreno15);
        assertEquals(clase.getString(R.string.dia29), titulo(clase));

        clase.findViewById(R.id.continuar).performClick();
        pasar(11);
        Activity ejercicio = siguiente(clase);
        assertEquals(clase.getString(R.string.trx_01), titulo(ejercicio));

        // The right arrow skips to the pause, which shows the coming exercise.
        ejercicio.findViewById(R.id.right).performClick();
        Activity pausa = siguiente(ejercicio);
        assertEquals("Pause_2", pausa.getClass().getSimpleName());
        assertEquals(clase.getString(R.string.trx_02), titulo(pausa));

        // Its left arrow goes back to the first exercise.
        pausa.findViewById(R.id.left).performClick();
        assertEquals(clase.getString(R.string.trx_01), titulo(siguiente(pausa)));
    }

    @Test
    public void theLastExerciseEndsTheTrainingWithoutANextScreen() {
        // Built on its own with no intent. It is the last exercise of its training, so it has no
        // right arrow and progress marks only up to the eighth.
        Activity ultimo = Robolectric.buildActivity(MainActivity15.class).setup().get();
        assertEquals(ultimo.getString(R.string.trx_06), titulo(ultimo));
        assertEquals(View.GONE, ultimo.findViewById(R.id.right).getVisibility());
        // An eight-exercise training hides the progress marks from the ninth on.
        assertEquals(View.GONE, ultimo.findViewById(R.id.ejer9).getVisibility());
        assertEquals(View.VISIBLE, ultimo.findViewById(R.id.ejer8).getVisibility());
        // The record is cleared so the null check below sees only what this screen would start
        // once its 26 seconds run out.
        olvidar();
        pasar(26);
        assertEquals(ultimo.getString(R.string.end), ((TextView) ultimo.findViewById(R.id.timer)).getText().toString());
        assertNull(shadowOf(ultimo).getNextStartedActivity());
    }

    @Test
    public void theInfoDialogLabelsTheSecondsOfEveryExercise() {
        Activity pausa = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause.Pause_8.class).setup().get();
        // In the info dialog, secs15 is the seconds label for the exercise named in text15: 40 for
        // trx_03 in this pause.
        pausa.findViewById(R.id.buttonInfoClases).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(pausa.getString(R.string.trx_03), ((TextView) info.findViewById(R.id.text15)).getText().toString());
        assertEquals("40", ((TextView) info.findViewById(R.id.secs15)).getText().toString());
    }

    @Test
    public void backFromATrainingGoesToItsLevelAndFromTheLevelToTheList() {
        Activity clase = Robolectric.buildActivity(Clase6Nivel3Entreno15.class).setup().get();
        olvidar();
        // Back from a training starts its level screen. Back from the level both finishes that
        // screen and starts RutinasActivity.
        clase.onBackPressed();
        Activity nivel = siguiente(clase);
        assertTrue(nivel instanceof Clase6ActivityNivel_3);
        nivel.onBackPressed();
        assertTrue(nivel.isFinishing());
        assertTrue(siguiente(nivel) instanceof RutinasActivity);
    }
}
