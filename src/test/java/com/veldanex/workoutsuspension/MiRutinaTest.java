/*
 * Tests the per-day routine feature: picking exercises from a day's lists, storing them through
 * DBSQLiteHandler, and showing them in a favourites list for each day. The helpers chain screens
 * by following each started intent, and they idle the main looper after every start and every
 * button click so that posted work runs before any assertion. The first test runs the whole path
 * from the start screen. The second checks the group buttons and the fragments they show. The last
 * two call the database handler directly to check duplicates, removal and the snackbar undo.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanex.workoutsuspension.MiRutina.MiRutinaActivity;
import com.veldanex.workoutsuspension.MiRutina.MiRutinaDiaActivity;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity1;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity2;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiRutinaTest {

    private static Activity start(Intent intent) {
        Activity a = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
        // Runs tasks posted while the activity was set up, so lists and fragments are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // ClassNotFoundException is checked, so it is rethrown as AssertionError; the helpers
            // then need no throws clause and the test still fails with the cause attached.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the button of a screen and starts the screen it opens. */
    private static Activity click(Activity from, int id) {
        from.findViewById(id).performClick();
        // A null intent, meaning nothing was started, fails inside intentClass with
        // NullPointerException.
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static RecyclerView lista(Activity a) {
        RecyclerView rv = a.findViewById(R.id.reciclador);
        // Measuring and laying out to 480 x 4000 px binds the rows, so view holders can be fetched
        // by position.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private static void pulsarBoton(RecyclerView rv, int position) {
        // Clicks the row's favourite button and not the row itself; a click on the row opens the
        // exercise detail instead.
        rv.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.imgButton_Favourite).performClick();
        // Lets the add or remove triggered by the button finish before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsTwoExercisesToADayRemovesOneAndOtherDayStaysEmpty() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity dias = click(main, R.id.main_mirutina);
        assertTrue(dias instanceof MiRutinaActivity);
        Activity dia1 = click(dias, R.id.mirutina_dia1);

        RecyclerView ejercicios = lista(dia1);
        // Adds exercises 0 and 1 of day 1.
        pulsarBoton(ejercicios, 0);
        pulsarBoton(ejercicios, 1);

        Activity rutina = click(dia1, R.id.mirutina_ver_rutina);
        assertTrue(rutina instanceof FavouriteListActivity1);
        RecyclerView rv = lista(rutina);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Pressing the favourite button inside the routine list removes that entry.
        pulsarBoton(rv, 0);

        // A new instance reads the stored list again, so a count of 1 shows the removal was stored
        // and not only dropped from the adapter.
        Activity otraVez = start(new Intent(rutina, FavouriteListActivity1.class));
        assertEquals(1, lista(otraVez).getAdapter().getItemCount());

        // The days screen is still usable; day 2 opens FavouriteListActivity2, which is empty, so
        // entries added for day 1 stay on day 1.
        Activity dia2 = click(dias, R.id.mirutina_dia2);
        Activity rutina2 = click(dia2, R.id.mirutina_ver_rutina);
        assertTrue(rutina2 instanceof FavouriteListActivity2);
        assertEquals(0, lista(rutina2).getAdapter().getItemCount());
    }

    @Test
    public void groupButtonShowsThatDaysFragmentAndATapOpensTheExercise() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiRutinaDiaActivity.class)
                .putExtra(MiRutinaDiaActivity.EXTRA_DIA, 4);
        MiRutinaDiaActivity dia4 = (MiRutinaDiaActivity) start(intent);
        dia4.findViewById(R.id.mirutina_grupo5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The group button replaces the fragment in mirutina_contenedor; this reads which fragment
        // is shown now.
        Fragment shown = dia4.getSupportFragmentManager().findFragmentById(R.id.mirutina_contenedor);
        assertEquals(com.veldanex.workoutsuspension.MiRutina.Dia4.MiRutina1Frag5.class, shown.getClass());

        // findViewById searches the whole view tree, so lista finds the RecyclerView that sits
        // inside the fragment.
        lista(dia4).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity word = start(shadowOf(dia4).getNextStartedActivity());
        assertTrue(word instanceof WordActivity);
        TextView grupo = word.findViewById(R.id.mirutina_grupo);
        assertEquals(dia4.getString(R.string.musculo_6), grupo.getText().toString());
    }

    @Test
    public void sameExerciseAddedTwiceIsKeptOnceAndRemovalLeavesTheOthers() {
        DBSQLiteHandler db = new DBSQLiteHandler(RuntimeEnvironment.getApplication());
        Word a = new Word("v1", R.string.trx_06, R.string.musculo_6, "trx_06.gif", R.string.trx_06, "k1");
        Word b = new Word("v2", R.string.trx_07, R.string.musculo_6, "trx_07.gif", R.string.trx_07, "k2");
        db.addWord(a);
        db.addWord(a);
        db.addWord(b);
        // Adding the same word twice stores it once, so three adds leave 2 entries.
        assertEquals(2, db.getWords().size());

        db.removeWord(a);
        // A second handler on the same context reads the same stored data, so the count reflects
        // what was saved.
        DBSQLiteHandler reopened = new DBSQLiteHandler(RuntimeEnvironment.getApplication());
        assertEquals(1, reopened.getWords().size());
        assertEquals(R.string.trx_07, reopened.getWords().get(0).getWord());
    }

    @Test
    public void undoingAnAddedExerciseRemovesItAndTheNextTapAddsItAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiRutinaDiaActivity.class)
                .putExtra(MiRutinaDiaActivity.EXTRA_DIA, 1);
        Activity dia1 = start(intent);
        DBSQLiteHandler db = new DBSQLiteHandler(dia1);

        pulsarBoton(lista(dia1), 0);
        // snackbar_action is the action button of the Material Snackbar shown after the add;
        // clicking it undoes the add.
        dia1.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getWords().size());

        pulsarBoton(lista(dia1), 0);
        // After the undo the same row can be added again, giving 1 entry.
        assertEquals(1, db.getWords().size());
    }
}
