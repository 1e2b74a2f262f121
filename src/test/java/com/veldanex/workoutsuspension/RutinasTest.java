/*
 * Robolectric tests that walk the routine screens by clicking views, reading the intent each click
 * records and launching that intent's target to go one step further. One test follows main menu,
 * routine list, set screen, routine and exercise detail, then reopens the set screen to check a
 * done mark. Another checks that a mark stays with its own set screen and that unmarking is kept
 * too. The last clicks every row of the routine list and the ten buttons on each set screen it
 * reaches, comparing started class names against a table. The helpers below launch intents, lay
 * out lists so rows exist and map a row name to its index in DatosRutinas.EJER.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uniquestudio.library.CircleCheckBox;
import com.veldanex.workoutsuspension.Entrenamientos.Datos.DetailRutinasActivity;
import com.veldanex.workoutsuspension.Entrenamientos.DatosRutinas;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo1.Rutina1ActivityMusculo1;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo2.Rutina1ActivityMusculo2;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo5.Rutina1ActivityMusculo5;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo5.Rutinas.R9M5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RutinasTest {

    /**
     * Package prefix shared by every screen under test: the set table holds class names relative
     * to it, and intents whose target lies outside it are skipped.
     */
    private static final String E = "com.veldanex.workoutsuspension.Entrenamientos.";

    /**
     * Needs an explicit intent, since the class is looked up from the component's name. Passing
     * the intent to buildActivity lets the screen read its extras. Idling the main looper runs
     * tasks posted during setup before the caller asserts. A class that cannot be found fails the
     * test as an AssertionError instead of a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Launches a fresh instance with no extras and without idling the looper, so any state it
     * shows must come from storage rather than an earlier instance.
     */
    private static Activity open(Class<? extends Activity> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * A newly set up RecyclerView has no bound rows until it is measured and laid out, and
     * findViewHolderForAdapterPosition returns null for unbound positions. A 20000 px tall layout
     * binds rows far down a long list, but a row below that height would still have no holder.
     */
    private static RecyclerView lista(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    /**
     * Compares the row's name, a string resource id, by int equality and returns the first match,
     * so a name missing from EJER fails the test.
     */
    private static int fila(int nombre) {
        for (int i = 0; i < DatosRutinas.EJER.size(); i++) {
            if (DatosRutinas.EJER.get(i).getNombre() == nombre) return i;
        }
        throw new AssertionError("no row");
    }

    @Test
    public void fromMainToAnExerciseDetailAndTheDoneMarkIsKept() {
        Activity main = open(MainActivity.class);
        main.findViewById(R.id.main_rutinas).performClick();
        Activity rutinas = start(shadowOf(main).getNextStartedActivity());

        // The row named musculo_6 is the one expected to open Rutina1ActivityMusculo5, as the next
        // assertion requires.
        lista(rutinas, R.id.recicladort).findViewHolderForAdapterPosition(fila(R.string.musculo_6))
                .itemView.performClick();
        Activity set = start(shadowOf(rutinas).getNextStartedActivity());
        assertTrue(set instanceof Rutina1ActivityMusculo5);

        // Marks routine 9 before leaving the screen, so the check at the end depends on the mark
        // outliving this activity.
        set.findViewById(R.id.circle_check_box_9).performClick();
        set.findViewById(R.id.Button9).performClick();
        Activity rutina = start(shadowOf(set).getNextStartedActivity());
        assertTrue(rutina instanceof R9M5Activity);

        lista(rutina, R.id.reciclador).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detalle = start(shadowOf(rutina).getNextStartedActivity());
        assertTrue(detalle instanceof DetailRutinasActivity);
        TextView titulo = detalle.findViewById(R.id.entrenamientos_titulo);
        // The detail title must show trx_07, so the first row of routine 9 carries that exercise
        // through the intent.
        assertEquals(detalle.getString(R.string.trx_07), titulo.getText().toString());

        // A new instance rather than the one from the walk, so the checked box can only come from
        // saved state. Box 8 staying unchecked shows the mark is kept per box.
        Activity otraVez = open(Rutina1ActivityMusculo5.class);
        assertTrue(((CircleCheckBox) otraVez.findViewById(R.id.circle_check_box_9)).isChecked());
        assertFalse(((CircleCheckBox) otraVez.findViewById(R.id.circle_check_box_8)).isChecked());
    }

    @Test
    public void aMarkBelongsToItsOwnSetAndUnmarkingIsKept() {
        // Both set screens use the same view id, so an unchecked box on Musculo2 shows the mark is
        // keyed by set and not by id alone.
        Activity m1 = open(Rutina1ActivityMusculo1.class);
        m1.findViewById(R.id.circle_check_box).performClick();
        assertFalse(((CircleCheckBox) open(Rutina1ActivityMusculo2.class).findViewById(R.id.circle_check_box)).isChecked());

        Activity m1b = open(Rutina1ActivityMusculo1.class);
        assertTrue(((CircleCheckBox) m1b.findViewById(R.id.circle_check_box)).isChecked());
        // Clicking again toggles the mark off, and the next fresh instance must show it unchecked,
        // so clearing is saved as well.
        m1b.findViewById(R.id.circle_check_box).performClick();
        assertFalse(((CircleCheckBox) open(Rutina1ActivityMusculo1.class).findViewById(R.id.circle_check_box)).isChecked());
    }

    @Test
    public void everyRoutineSetListedOpensItsTenRoutines() throws Exception {
        int[] botones = {R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5,
                R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9, R.id.Button10};
        // Each entry is launcher, target pattern and first number, split on spaces. For
        // "R7.Rutina7ActivityDias2 R7.Dias.R1Dia%dActivityy 11", button k starts
        // R1Dia(11+k)Activityy: k = 0 gives R1Dia11Activityy and k = 9 gives R1Dia20Activityy.
        List<String> sets = Arrays.asList(
                "R1.Musculo1.Rutina1ActivityMusculo1 R1.Musculo1.Rutinas.R%dM1Activity 1",
                "R1.Musculo2.Rutina1ActivityMusculo2 R1.Musculo2.Rutinas.R%dM2Activity 1",
                "R1.Musculo4.Rutina1ActivityMusculo4 R1.Musculo4.Rutinas.R%dM4Activity 1",
                "R1.Musculo5.Rutina1ActivityMusculo5 R1.Musculo5.Rutinas.R%dM5Activity 1",
                "R1.Musculo6.Rutina1ActivityMusculo6 R1.Musculo6.Rutinas.R%dM6Activity 1",
                "R1.Musculo7.Rutina1ActivityMusculo7 R1.Musculo7.Rutinas.R%dM7Activity 1",
                "R2.Rutina2Activity R2.Rutinas.Rutina2R%dActivity 1",
                "R3.Rutina3Activity R3.Rutinas.Rutina3R%dActivity 1",
                "R4.Rutina4Activity R4.Rutinas.Rutina4R%dActivity 1",
                "R5.Rutina5Activity R5.Rutinas.Rutina5R%dActivity 1",
                "R6.Rutina6Activity R6.Rutinas.Rutina6R%dActivity 1",
                "R7.Rutina7ActivityDias1 R7.Dias.R1Dia%dActivityy 1",
                "R7.Rutina7ActivityDias2 R7.Dias.R1Dia%dActivityy 11",
                "R7.Rutina7ActivityDias3 R7.Dias.R1Dia%dActivityy 21",
                "R8.Rutina8ActivityDias1 R8.Dias.R2Dia%dActivityy 1",
                "R9.Rutina9ActivityDias1 R9.Dias.R3Dia%dActivityy 1",
                "R9.Rutina9ActivityDias2 R9.Dias.R3Dia%dActivityy 11",
                "R9.Rutina9ActivityDias3 R9.Dias.R3Dia%dActivityy 21",
                "R10.Rutina10ActivityDias1 R10.Dias.R4Dia%dActivityy 1",
                "R10.Rutina10ActivityDias2 R10.Dias.R4Dia%dActivityy 11",
                "R10.Rutina10ActivityDias3 R10.Dias.R4Dia%dActivityy 21");
        Activity rutinas = open(com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity.class);
        int abiertos = 0;
        for (int i = 0; i < DatosRutinas.EJER.size(); i++) {
            // The list screen is never left: a click only records its intent, so the same layout
            // serves every row.
            lista(rutinas, R.id.recicladort).findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = shadowOf(rutinas).getNextStartedActivity();
            // Rows that start nothing, or start a screen outside the prefix, are not counted.
            if (intent == null || !intent.getComponent().getClassName().startsWith(E)) continue;
            String[] set = null;
            for (String s : sets) {
                if ((E + s.split(" ")[0]).equals(intent.getComponent().getClassName())) set = s.split(" ");
            }
            Activity pantalla = start(intent);
            for (int k = 0; k < 10; k++) {
                pantalla.findViewById(botones[k]).performClick();
                String esperado = E + String.format(set[1], Integer.parseInt(set[2]) + k);
                // getNextStartedActivity takes the intent off the queue, so reading right after
                // each click pairs it with that button. A button that starts nothing gives null
                // and fails here.
                assertEquals(esperado, shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
            }
            abiertos++;
        }
        // The number of rows that led to a set screen must equal the table's 21 entries.
        assertEquals(sets.size(), abiertos);
    }
}
