/*
 * Follows plans 5 and 6 from the start screen down to a training's first exercise and pause. It
 * also checks the level dialog, the level list, each training's info dialog and exercise rows, how
 * the settings screen pauses the countdown, and the last exercise. Navigation goes through next,
 * which fails with a message naming the source screen when nothing was started and otherwise
 * builds the started activity from its intent. Timed steps advance the main looper's virtual clock
 * through idle. A plan's row is found by searching DatosPlanes.PLANES for its plan number, so the
 * tests do not depend on the order of the rows.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.DialogClases6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.Clase6Nivel3Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.DatosPlanes;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Plans 5 and 6: plans list, level, training, first exercise and pause. */
@RunWith(RobolectricTestRunner.class)
public class Planes56Test {

    /**
     * Unlike a bare getNextStartedActivity, this turns "nothing started" into a clear assertion
     * message instead of a NullPointerException one line later.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        @SuppressWarnings("unchecked")
        Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Takes a root view so the same helper serves the plans container and a level screen's whole
     * decor view.
     */
    private static RecyclerView list(View root) {
        RecyclerView recycler = root.findViewById(R.id.recicladort);
        // Without measure and layout no rows are bound; the 20000 px height keeps many rows inside
        // the laid-out area.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 20000);
        return recycler;
    }

    /**
     * Linear search returning the first index whose plan matches; for example, if PLANES held
     * plans 4, 7 and 5 in that order, plan 5 would give row 2.
     */
    private static int planRow(int plan) {
        for (int i = 0; i < DatosPlanes.PLANES.size(); i++) {
            if (DatosPlanes.PLANES.get(i).getPlan() == plan) {
                return i;
            }
        }
        // A plan number that is missing fails the test here, before any click.
        throw new AssertionError("plan " + plan + " is not in the plans list");
    }

    /** Main -> classes screen -> plans list row of the plan -> the chosen level of its dialog. */
    private static Activity openLevel(int plan, int level) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_clases).performClick();
        Activity rutinas = next(main);
        assertEquals(RutinasSinEquipActivity.class, rutinas.getClass());
        // The row click shows the plan's level dialog, which getLatestDialog then returns.
        list(rutinas.findViewById(R.id.planes_contenedor)).findViewHolderForAdapterPosition(planRow(plan)).itemView.performClick();
        Dialog nivel = ShadowDialog.getLatestDialog();
        // level is the id of the dialog's button, such as levelFacil or levelMedio.
        nivel.findViewById(level).performClick();
        return next(rutinas);
    }

    private static String titulo(Activity a) {
        return ((TextView) a.findViewById(R.id.titulo)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Training screen -> its countdown -> first exercise -> its end -> first pause -> second exercise. */
    private static void playsFirstExerciseAndPause(Activity entreno, long exercise, long pause, int first, int second) throws Exception {
        entreno.findViewById(R.id.continuar).performClick();
        // Covers the countdown started by continuar, with 100 ms to spare.
        idle(10_100);
        Activity ejercicio1 = next(entreno);
        assertEquals("MainActivity1", ejercicio1.getClass().getSimpleName());
        assertEquals(entreno.getString(first), titulo(ejercicio1));
        // Nothing may be started 200 ms before the exercise ends, and the pause must be started
        // 100 ms after the end. Together these pin the exercise length; for a 35,000 ms exercise
        // the checks run at 34,800 ms and 35,100 ms.
        idle(exercise - 200);
        assertNull(shadowOf(ejercicio1).getNextStartedActivity());
        idle(300);
        Activity pausa2 = next(ejercicio1);
        assertEquals("Pause_2", pausa2.getClass().getSimpleName());
        // The pause screen shows the title of the exercise that follows it.
        assertEquals(entreno.getString(second), titulo(pausa2));
        // The pause length plus a 100 ms margin.
        idle(pause + 100);
        Activity ejercicio2 = next(pausa2);
        assertEquals("MainActivity2", ejercicio2.getClass().getSimpleName());
        assertEquals(entreno.getString(second), titulo(ejercicio2));
    }

    @Test
    public void plan5TrainingPlaysItsFirstExerciseAndPause() throws Exception {
        // The easy level of plan 5 must open Clase5ActivityNivel_1.
        Activity nivel = openLevel(5, R.id.levelFacil);
        assertEquals(Clase5ActivityNivel_1.class, nivel.getClass());
        // The level screen's list sits in its own layout, so the decor view is passed as the
        // search root.
        list(nivel.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity entreno = next(nivel);
        assertEquals(Clase5Nivel1Entreno1.class, entreno.getClass());
        // The first training of plan 5 at the easy level uses a 35 s exercise and a 45 s pause.
        playsFirstExerciseAndPause(entreno, 35_000, 45_000, R.string.z11, R.string.z15);
    }

    @Test
    public void plan6TrainingPlaysItsFirstExerciseAndPause() throws Exception {
        Activity nivel = openLevel(6, R.id.levelMedio);
        assertEquals(Clase6ActivityNivel_2.class, nivel.getClass());
        list(nivel.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity entreno = next(nivel);
        assertEquals(Clase6Nivel2Entreno1.class, entreno.getClass());
        // The first training of plan 6 at the medium level uses 40 s for both the exercise and the
        // pause.
        playsFirstExerciseAndPause(entreno, 40_000, 40_000, R.string.z11, R.string.z15);
    }

    @Test
    public void levelDialog6OpensEachLevel() {
        RutinasSinEquipActivity host = Robolectric.buildActivity(RutinasSinEquipActivity.class).setup().get();
        // Building the dialog with the host shows it, which is why getLatestDialog returns it;
        // each level button then starts its level on the host.
        new DialogClases6(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.levelFacil).performClick();
        assertEquals(Clase6ActivityNivel_1.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.levelMedio).performClick();
        assertEquals(Clase6ActivityNivel_2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.levelDificil).performClick();
        assertEquals(Clase6ActivityNivel_3.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelListsEveryTrainingInOrder() {
        Clase6ActivityNivel_3 nivel = Robolectric.buildActivity(Clase6ActivityNivel_3.class).setup().get();
        RecyclerView recycler = list(nivel.getWindow().getDecorView());
        // The hard level of plan 6 lists 23 trainings.
        assertEquals(23, recycler.getAdapter().getItemCount());
        // Scrolling to the last position and laying out again binds the holder for row 22, so its
        // click can be made.
        recycler.scrollToPosition(22);
        recycler.layout(0, 0, 1000, 20000);
        recycler.findViewHolderForAdapterPosition(22).itemView.performClick();
        // The last row opens the 23rd training, which shows the rows are in order up to the end.
        assertEquals(Clase6Nivel3Entreno23.class.getName(), shadowOf(nivel).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pause's info dialog shows one row for each exercise of its training and no empty row. */
    private static void infoShowsOneRowPerExercise(Class<? extends Activity> pausa, int exercises) {
        // The pause screen is built without an intent.
        Activity screen = Robolectric.buildActivity(pausa).setup().get();
        screen.findViewById(R.id.buttonInfoClases).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        for (int row = 1; row <= 15; row++) {
            // Row ids are found by name with a two-digit suffix, such as "layoutEjer07" for row 7;
            // a missing id gives 0, so findViewById returns null and the test fails.
            int id = screen.getResources().getIdentifier(String.format("layoutEjer%02d", row), "id", screen.getPackageName());
            // Rows up to the exercise count must be visible and all later rows up to 15 hidden;
            // with 7 exercises, rows 8 to 15 must be GONE.
            assertEquals("row " + row, row <= exercises ? View.VISIBLE : View.GONE, info.findViewById(id).getVisibility());
        }
    }

    @Test
    public void infoDialogShowsEveryExerciseOfTheTraining() {
        // Checks trainings with 10 and 7 exercises, which covers different cut-off points.
        infoShowsOneRowPerExercise(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.pause.Pause_2.class, 10);
        infoShowsOneRowPerExercise(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.pause.Pause_2.class, 7);
    }

    /** Each exercise row of a training opens the detail screen under the title that the row shows. */
    private static void rowsOpenTheirOwnExercise(Class<? extends Activity> clase) {
        Activity screen = Robolectric.buildActivity(clase).setup().get();
        for (int row = 1; row <= 8; row++) {
            String n = String.format("%02d", row);
            // Clicks row NN of the first 8 and compares the "titulo" extra of the started intent
            // with the text in the row's textNN view.
            screen.findViewById(screen.getResources().getIdentifier("layoutEjer" + n, "id", screen.getPackageName())).performClick();
            TextView text = screen.findViewById(screen.getResources().getIdentifier("text" + n, "id", screen.getPackageName()));
            assertEquals("row " + row, text.getText().toString(), shadowOf(screen).getNextStartedActivity().getStringExtra("titulo"));
        }
    }

    @Test
    public void exerciseRowOpensTheDetailOfItsOwnExercise() {
        rowsOpenTheirOwnExercise(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10.class);
        // This class comes from the ClasesB package, so both class trees are checked.
        rowsOpenTheirOwnExercise(com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14.class);
    }

    @Test
    public void settingsStopTheTrainingCountdownUntilTheUserComesBack() {
        // Keeps the controller so the lifecycle can be paused and resumed by hand.
        ActivityController<Clase6Nivel1Entreno12> controller = Robolectric.buildActivity(Clase6Nivel1Entreno12.class).setup();
        Activity entreno = controller.get();
        entreno.findViewById(R.id.continuar).performClick();
        idle(4_000);
        entreno.findViewById(R.id.buttonEditar).performClick();
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(entreno).getNextStartedActivity().getComponent().getClassName());
        // Pausing the activity stands for leaving to the settings screen; 10,100 ms later nothing
        // has started, so the countdown did not run while paused.
        controller.pause();
        idle(10_100);
        assertNull(shadowOf(entreno).getNextStartedActivity());
        controller.resume();
        // 4,000 ms before the pause plus 6,200 ms after it make 10,200 ms, just past the 10,100 ms
        // the flow tests allow for the countdown, so time spent paused is not counted.
        idle(6_200);
        assertEquals(MainActivity1.class.getName(), shadowOf(entreno).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastExerciseEndsTheTraining() {
        MainActivity15 ultimo = Robolectric.buildActivity(MainActivity15.class).setup().get();
        // The last exercise shows its own title and hides the right arrow, so the user cannot go
        // further.
        assertEquals(ultimo.getString(R.string.z75), titulo(ultimo));
        assertEquals(View.GONE, ultimo.findViewById(R.id.right).getVisibility());
        // After 40 s plus 100 ms the timer field shows the end text and no screen is started.
        idle(40_100);
        assertEquals(ultimo.getString(R.string.end), ((TextView) ultimo.findViewById(R.id.timer)).getText().toString());
        assertNull(shadowOf(ultimo).getNextStartedActivity());
    }
}
