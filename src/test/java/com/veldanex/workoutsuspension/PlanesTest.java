/*
 * Walks plans 4 and 7 from the start screen to their first exercise and pause. It also checks plan
 * 8's last exercise screen, a plan 4 training row, the plan 9 level dialog and back navigation
 * from a level list. There are two navigation helpers: next asserts the exact class started and
 * builds it with its type, while nextAny builds whatever class the intent names. openLevel picks
 * plans by row position and always takes the easy level, so these tests rely on row 0 being plan 4
 * and row 1 being plan 7.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.DialogClases9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Plans by level: from the start screen to the plans list, a level, and the first exercise and pause. */
@RunWith(RobolectricTestRunner.class)
public class PlanesTest {

    /**
     * Fails when nothing was started or when a different class was started, and returns the screen
     * already typed so callers need no cast.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * For screens whose classes are not imported, the class is loaded from the intent's component
     * name.
     */
    private static Activity nextAny(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        @SuppressWarnings("unchecked")
        Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void clickRow(View list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recicladort);
        recycler.measure(0, 0);
        // Laying out to 1000 x 4000 px binds the rows, so the holder at the position exists before
        // it is clicked.
        recycler.layout(0, 0, 1000, 4000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Main -> classes screen -> plans list row of plan (position) -> the level dialog's easy level. */
    private static Activity openLevel(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_clases).performClick();
        RutinasSinEquipActivity rutinas = next(main, RutinasSinEquipActivity.class);
        clickRow(rutinas.findViewById(R.id.planes_contenedor), position);
        Dialog nivel = ShadowDialog.getLatestDialog();
        nivel.findViewById(R.id.levelFacil).performClick();
        // Building the screen that the easy level button started.
        return nextAny(rutinas);
    }

    private static String titulo(Activity a) {
        return ((TextView) a.findViewById(R.id.titulo)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void plan4TrainingPlaysItsFirstExerciseAndPause() throws Exception {
        // The cast expects row 0 of the plans list to be plan 4 and throws ClassCastException if
        // the rows change order.
        Clase4ActivityNivel_1 nivel = (Clase4ActivityNivel_1) openLevel(0);
        clickRow(nivel.getWindow().getDecorView(), 0);
        Clase4Nivel1Entreno1 entreno = next(nivel, Clase4Nivel1Entreno1.class);
        entreno.findViewById(R.id.continuar).performClick();
        // The countdown is 10 s plus a margin, then the exercise 35 s plus 100 ms, then the pause
        // 45 s plus 100 ms.
        idle(10_100);
        Activity ejercicio1 = nextAny(entreno);
        assertEquals("MainActivity1", ejercicio1.getClass().getSimpleName());
        assertEquals(entreno.getString(R.string.z88), titulo(ejercicio1));
        idle(35_100);
        Activity pausa2 = nextAny(ejercicio1);
        assertEquals("Pause_2", pausa2.getClass().getSimpleName());
        // The pause shows the title of the next exercise.
        assertEquals(entreno.getString(R.string.z15), titulo(pausa2));
        idle(45_100);
        assertEquals("MainActivity2", nextAny(pausa2).getClass().getSimpleName());
    }

    @Test
    public void plan7LevelPlaysItsFirstExercise() throws Exception {
        // Plan 7's easy level screen has its own continuar button and starts the exercises
        // directly, with no list of trainings.
        Clase7ActivityNivel_1 nivel = (Clase7ActivityNivel_1) openLevel(1);
        nivel.findViewById(R.id.continuar).performClick();
        idle(10_100);
        Activity ejercicio1 = nextAny(nivel);
        assertEquals("MainActivity1", ejercicio1.getClass().getSimpleName());
        assertEquals(nivel.getString(R.string.z02), titulo(ejercicio1));
        idle(35_100);
        assertEquals("Pause_2", nextAny(ejercicio1).getClass().getSimpleName());
    }

    @Test
    public void plan8LastExerciseMarksTheTenthStepWithItsTool() {
        Activity ejercicio10 = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts.MainActivity15.class).setup().get();
        ImageView tenth = ejercicio10.findViewById(R.id.ejer10);
        // getCreatedFromResId is the drawable resource the image was loaded from, so the tenth
        // step must show ic_tool_8.
        assertEquals(R.drawable.ic_tool_8, shadowOf(tenth.getDrawable()).getCreatedFromResId());
        // Step 15 is hidden on this screen.
        assertEquals(View.GONE, ejercicio10.findViewById(R.id.ejer15).getVisibility());
    }

    @Test
    public void plan4Level2TrainingRowOpensTheDetailWithItsAnimation() throws Exception {
        Activity entreno = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5.class).setup().get();
        // Clicking row 5 opens the exercise detail, whose gifImageView must hold a drawable.
        entreno.findViewById(R.id.layoutEjer05).performClick();
        assertNotNull(((ImageView) nextAny(entreno).findViewById(R.id.gifImageView)).getDrawable());
    }

    @Test
    public void levelDialogOpensEachLevelAndCloses() {
        RutinasSinEquipActivity host = Robolectric.buildActivity(RutinasSinEquipActivity.class).setup().get();
        // Building the dialog shows it on the host.
        new DialogClases9(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.levelFacil).performClick();
        assertEquals(Clase9ActivityNivel_1.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.levelMedio).performClick();
        assertEquals(Clase9ActivityNivel_2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.levelDificil).performClick();
        assertEquals(Clase9ActivityNivel_3.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // buttonCerrar must dismiss the dialog.
        dialog.findViewById(R.id.buttonCerrar).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backFromALevelListGoesToThePlansList() {
        Clase4ActivityNivel_1 nivel = Robolectric.buildActivity(Clase4ActivityNivel_1.class).setup().get();
        // Back on a level list must start the plans list, which is checked through the started
        // intent.
        nivel.onBackPressed();
        assertEquals(RutinasSinEquipActivity.class.getName(), shadowOf(nivel).getNextStartedActivity().getComponent().getClassName());
    }
}
