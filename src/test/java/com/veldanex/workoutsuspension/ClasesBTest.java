/*
 * Robolectric tests for classes-B plans 4, 8 and 9 that move through the app the way a user would.
 * next builds the activity that a screen last started. clickRow lays out the list before clicking
 * a row, and level picks a plan row and a level button. idle advances the main looper in
 * milliseconds so the countdown, exercise and pause timers fire. The checks cover the activity
 * classes and titles along the way, the last exercise's end, an animation shared by a list row and
 * its detail screen, and left-arrow and back navigation.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Classes B by level: from the start screen to the routines list, a plan's level, and its exercises. */
@RunWith(RobolectricTestRunner.class)
public class ClasesBTest {

    // Rows of Entrenamientos.RutinasActivity (DatosRutinas.EJER)
    private static final int PLAN_4 = 3, PLAN_8 = 7, PLAN_9 = 8;

    /**
     * This fails with the name of the source activity when nothing was started. The intent is
     * passed to buildActivity so its extras reach the new screen.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        @SuppressWarnings("unchecked")
        Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void clickRow(Activity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recicladort);
        recycler.measure(0, 0);
        // A 1000 × 4000 layout gives rows room to be bound, so the holder at the requested
        // position exists for the positions used here.
        recycler.layout(0, 0, 1000, 4000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static RutinasActivity rutinas() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rutinas).performClick();
        return (RutinasActivity) next(main);
    }

    /** The routines list row of a plan, then one button of its level dialog. */
    private static Activity level(RutinasActivity rutinas, int row, int levelButton) throws Exception {
        clickRow(rutinas, row);
        // getLatestDialog is the level dialog that the row click just opened over the routines
        // list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(levelButton).performClick();
        return next(rutinas);
    }

    private static String titulo(Activity a) {
        return ((TextView) a.findViewById(R.id.titulo)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void plan4TrainingPlaysItsFirstExerciseAndPause() throws Exception {
        Activity nivel = level(rutinas(), PLAN_4, R.id.levelFacil);
        assertEquals(Clase4ActivityNivel_1.class, nivel.getClass());
        clickRow(nivel, 0);
        Activity entreno = next(nivel);
        assertEquals(Clase4Nivel1Entreno1.class, entreno.getClass());
        assertEquals(entreno.getString(R.string.dia1), titulo(entreno));
        entreno.findViewById(R.id.continuar).performClick();
        // The countdown after continuar gets 10_100 ms. Then 35_100 ms and 45_100 ms cover this
        // training's first exercise and pause, each with 100 ms to spare.
        idle(10_100);
        Activity ejercicio1 = next(entreno);
        assertEquals("MainActivity1", ejercicio1.getClass().getSimpleName());
        assertEquals(entreno.getString(R.string.trx_11), titulo(ejercicio1));
        idle(35_100);
        Activity pausa2 = next(ejercicio1);
        assertEquals("Pause_2", pausa2.getClass().getSimpleName());
        assertEquals(entreno.getString(R.string.trx_15), titulo(pausa2));
        idle(45_100);
        assertEquals("MainActivity2", next(pausa2).getClass().getSimpleName());
    }

    @Test
    public void plan8LevelPlaysItsFirstExercise() throws Exception {
        Activity nivel = level(rutinas(), PLAN_8, R.id.levelFacil);
        assertEquals(Clase8ActivityNivel_1.class, nivel.getClass());
        // On plan 8's easy level, continuar sits on the level screen itself, with no list of
        // trainings to pick from first. Its first exercise reaches Pause_2 within 30_100 ms.
        nivel.findViewById(R.id.continuar).performClick();
        idle(10_100);
        Activity ejercicio1 = next(nivel);
        assertEquals("MainActivity1", ejercicio1.getClass().getSimpleName());
        assertEquals(nivel.getString(R.string.trx_01), titulo(ejercicio1));
        idle(30_100);
        assertEquals("Pause_2", next(ejercicio1).getClass().getSimpleName());
    }

    @Test
    public void eachPlanRowOpensItsOwnLevels() throws Exception {
        // Positions are zero-based, so PLAN_9 = 8 is the ninth row, and its hard button opens
        // Clase9ActivityNivel_3.
        assertEquals(Clase9ActivityNivel_3.class, level(rutinas(), PLAN_9, R.id.levelDificil).getClass());
    }

    @Test
    public void lastExerciseEndsTheClassWithoutAnotherScreen() {
        MainActivity15 ultimo = Robolectric.buildActivity(MainActivity15.class).setup().get();
        // After 30_100 ms the last exercise has run its time, yet no further screen is recorded.
        idle(30_100);
        assertNull(shadowOf(ultimo).getNextStartedActivity());
        assertEquals(View.GONE, ultimo.findViewById(R.id.right).getVisibility());
    }

    private static Bitmap shown(Activity a, int gifView) {
        // The drawable is cast to BitmapDrawable, so a view holding any other drawable type would
        // throw ClassCastException here.
        return ((BitmapDrawable) ((ImageView) a.findViewById(gifView)).getDrawable()).getBitmap();
    }

    @Test
    public void class2Level1TenthRowShowsTheAnimationOfItsExercise() throws Exception {
        Clase2ActivityNivel_1 clase = Robolectric.buildActivity(Clase2ActivityNivel_1.class).setup().get();
        // Clicking row ten opens the detail screen. sameAs compares pixels, so its image must
        // equal the row's gif10 and the image on level 1's last exercise screen.
        clase.findViewById(R.id.layoutEjer10).performClick();
        Bitmap detalle = shown(next(clase), R.id.gifImageView);
        assertTrue(detalle.sameAs(shown(clase, R.id.gif10)));
        Activity ultimo = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity15.class).setup().get();
        assertTrue(detalle.sameAs(shown(ultimo, R.id.gifImageView)));
    }

    @Test
    public void pauseLeftArrowGoesBackToThePreviousExercise() throws Exception {
        Activity pausa = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_4.class).setup().get();
        // Pause_4 comes before exercise 4, so its left arrow goes back to exercise 3.
        pausa.findViewById(R.id.left).performClick();
        assertEquals("MainActivity3", next(pausa).getClass().getSimpleName());
    }

    @Test
    public void backFromAPlan4LevelGoesToTheRoutinesList() {
        Clase4ActivityNivel_1 nivel = Robolectric.buildActivity(Clase4ActivityNivel_1.class).setup().get();
        // Built with no intent, so this checks that back alone leads to RutinasActivity.
        nivel.onBackPressed();
        assertEquals(RutinasActivity.class.getName(), shadowOf(nivel).getNextStartedActivity().getComponent().getClassName());
    }
}
