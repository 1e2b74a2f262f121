/*
 * Robolectric tests that drive the diet screens and the exercise catalogues through real taps,
 * opening each following screen from the intent the previous one recorded. The helpers chain these
 * steps. click and abrirFila turn a tap into the activity it started, and lista lays out a
 * RecyclerView so its rows get view holders. estrella taps a row's favourite button, and texto
 * reads a row's title. Within one test, screens opened later are expected to reflect what earlier
 * screens stored, such as a starred diet or a ticked meal, and some tests read or change that
 * storage directly through DBSQLiteHandler.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uniquestudio.library.CircleCheckBox;
import com.veldanex.workoutsuspension.Dietas.DietasActivity;
import com.veldanex.workoutsuspension.Dietas.Fragments.FragmentDia3;
import com.veldanex.workoutsuspension.Dietas.adapter.RecyclerAdapter;
import com.veldanex.workoutsuspension.Dietas.model.Word;
import com.veldanex.workoutsuspension.Dietas.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.Dietas.wordActivity.DetailDietasActivity;
import com.veldanex.workoutsuspension.Ejercicio.favouriteList.FavouriteListActivity;
import com.veldanex.workoutsuspension.EjercicioNoEquipment.Ejercicio1Activity;
import com.veldanex.workoutsuspension.EjercicioNoEquipment.Ejercicio2Activity;
import com.veldanex.workoutsuspension.EjercicioNoEquipment.EjerciciosActivity;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Diets and the exercise catalogues, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class DietasTest {

    /**
     * Builds the activity named by the intent's component and passes the intent itself so its
     * extras reach the screen. It runs the screen up to resumed with setup, then drains the main
     * looper so posted work has run before the test reads any views.
     */
    private static Activity start(Intent intent) {
        Activity a = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Turns the component's class name back into a Class. A name that can't be loaded fails the
     * test as an AssertionError. An intent without an explicit component has a null
     * getComponent(), so only explicit intents work here.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns from the activity's queue, so calling
     * click twice on the same source screen yields the second screen, not the first again. If the
     * tap started nothing, the null intent makes start fail.
     */
    private static Activity click(Activity from, int id) {
        from.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * RecyclerView only creates view holders during layout. Measuring and then laying out into a
     * 480 by 8000 area binds rows well down the list, so findViewHolderForAdapterPosition returns
     * a holder instead of null for the positions these tests touch.
     */
    private static RecyclerView lista(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 8000);
        return rv;
    }

    /**
     * There is no looper idle between the tap and reading the started intent, so the row's click
     * has to start its activity synchronously for this to find it.
     */
    private static Activity abrirFila(Activity a, RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return start(shadowOf(a).getNextStartedActivity());
    }

    /**
     * The tap goes to the star inside the row, not the row itself, so no activity is started.
     * Idling afterwards lets any list updates posted by the click run before the next assertion.
     */
    private static void estrella(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.imgButton_Favourite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(RecyclerView rv, int position) {
        TextView t = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtView_Word);
        return t.getText().toString();
    }

    /**
     * Path under test: main, then the diet list, then the first diet's detail. Button2 there opens
     * a dialog whose dia1 view must show the day 1 string. Switching to the day 3 tab must swap in
     * FragmentDia3, and after that the same button must show the day 3 string instead.
     */
    @Test
    public void dietShowsItsDaysMealsAndIsFoundInFavouritesAfterReopening() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity dietas = click(main, R.id.main_dietas);
        assertTrue(dietas instanceof DietasActivity);

        RecyclerView rv = lista(dietas, R.id.recicladort);
        Activity dieta = abrirFila(dietas, rv, 0);
        assertTrue(dieta instanceof DetailDietasActivity);
        dieta.findViewById(R.id.Button2).performClick();
        TextView comida = ShadowDialog.getLatestDialog().findViewById(R.id.dia1);
        assertEquals(dieta.getString(R.string.Dieta1_dia1_c2), comida.getText().toString());
        // The fragment swap is a fragment transaction, so the looper is idled before the container
        // is checked.
        dieta.findViewById(R.id.dietas_dia3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DetailDietasActivity) dieta).getSupportFragmentManager()
                .findFragmentById(R.id.dietas_detalle_contenedor) instanceof FragmentDia3);
        dieta.findViewById(R.id.Button2).performClick();
        comida = ShadowDialog.getLatestDialog().findViewById(R.id.dia1);
        assertEquals(dieta.getString(R.string.Dieta1_dia3_c2), comida.getText().toString());

        // The star is tapped on the first diet list, which is still held in rv. The diets screen
        // opened next must list exactly that diet among its favourites.
        estrella(rv, 0);

        // main's first started intent was already taken by the earlier click, so this returns the
        // newly started diets screen.
        Activity otraVez = click(main, R.id.main_dietas);
        otraVez.findViewById(R.id.dietas_favoritas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The favourites list uses the id reciclador, while the full diet list uses recicladort.
        RecyclerView favoritas = lista(otraVez, R.id.reciclador);
        assertEquals(1, favoritas.getAdapter().getItemCount());
        assertEquals(otraVez.getString(R.string.Dieta1), texto(favoritas, 0));
        assertTrue(abrirFila(otraVez, favoritas, 0) instanceof DetailDietasActivity);
    }

    /**
     * Checks that a meal's tick is stored per diet. A fresh detail screen for diet 0 must come up
     * ticked, while diet 1 must not. Both are new activities, so the state has to come from
     * storage, not from the first screen's views.
     */
    @Test
    public void aTickedMealIsKeptForThatDietOnly() {
        Activity dietas = start(new Intent(RuntimeEnvironment.getApplication(), DietasActivity.class));
        RecyclerView rv = lista(dietas, R.id.recicladort);

        Activity dieta1 = abrirFila(dietas, rv, 0);
        dieta1.findViewById(R.id.circle_check_box_2).performClick();

        Activity otraVez = abrirFila(dietas, rv, 0);
        assertTrue(((CircleCheckBox) otraVez.findViewById(R.id.circle_check_box_2)).isChecked());
        Activity dieta2 = abrirFila(dietas, rv, 1);
        assertFalse(((CircleCheckBox) dieta2.findViewById(R.id.circle_check_box_2)).isChecked());
    }

    /**
     * The diet is starred and then deleted straight from the database, so row 0 is left pointing
     * at a diet that is no longer stored. After the row is rebound, one tap must add it again,
     * leaving exactly one stored word.
     */
    @Test
    public void aStarRowReboundToADietNoLongerKeptAddsItOnTheFirstTap() {
        Activity dietas = start(new Intent(RuntimeEnvironment.getApplication(), DietasActivity.class));
        RecyclerView rv = lista(dietas, R.id.recicladort);
        RecyclerAdapter adapter = (RecyclerAdapter) rv.getAdapter();
        estrella(rv, 0);
        DBSQLiteHandler db = new DBSQLiteHandler(dietas);
        db.removeWord(adapter.wordsListDB.get(0));

        // With no item animator, notifyItemChanged rebinds the existing holder in place instead of
        // using a separate holder for a change animation. The lista call that follows lays out
        // again and performs that rebind.
        rv.setItemAnimator(null);
        adapter.notifyItemChanged(0);
        rv.requestLayout();
        lista(dietas, R.id.recicladort);
        estrella(rv, 0);
        assertEquals(1, db.getWords().size());
    }

    /**
     * Positions 4 and 5 hold two diets with equal titles. Adding keto1 twice must still leave 2
     * rows, so duplicates are told apart per diet, not per title. Removing keto1 must leave keto2,
     * which is identified by its first and last day fields.
     */
    @Test
    public void theTwoKetogenicDietsShareATitleButAreKeptAndRemovedApart() {
        Activity dietas = start(new Intent(RuntimeEnvironment.getApplication(), DietasActivity.class));
        List<Word> todas = ((RecyclerAdapter) lista(dietas, R.id.recicladort).getAdapter()).wordsListDB;
        Word keto1 = todas.get(4);
        Word keto2 = todas.get(5);
        assertEquals(keto1.getTitulo(), keto2.getTitulo());

        DBSQLiteHandler db = new DBSQLiteHandler(dietas);
        db.addWord(keto1);
        db.addWord(keto2);
        db.addWord(keto1);
        assertEquals(2, db.getWords().size());

        db.removeWord(keto1);
        List<Word> quedan = db.getWords();
        assertEquals(1, quedan.size());
        assertEquals(keto2.getDia1(), quedan.get(0).getDia1());
        assertEquals(keto2.getDia7_7(), quedan.get(0).getDia7_7());
        assertEquals(keto2.getCDia7_7(), quedan.get(0).getCDia7_7());
    }

    /**
     * Path under test: main, then the exercise catalogue, then the muscle 2 list. The first row
     * must open WordActivity titled z18. After that row is starred, the favourites screen must
     * list exactly one entry, z18.
     */
    @Test
    public void catalogueOpensAnExerciseAndKeepsOneAsFavourite() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity catalogo = click(main, R.id.main_ejercicios);
        assertTrue(catalogo instanceof EjerciciosActivity);
        Activity musculo2 = click(catalogo, R.id.ejercicio_musculo_2);
        assertTrue(musculo2 instanceof Ejercicio2Activity);

        RecyclerView rv = lista(musculo2, R.id.reciclador);
        Activity ejercicio = abrirFila(musculo2, rv, 0);
        assertTrue(ejercicio instanceof WordActivity);
        TextView titulo = ejercicio.findViewById(R.id.mirutina_titulo);
        assertEquals(ejercicio.getString(R.string.z18), titulo.getText().toString());

        estrella(rv, 0);

        // catalogo's earlier started intent was already taken, so this yields the favourites
        // screen.
        Activity favoritos = click(catalogo, R.id.ejercicio_favoritos);
        assertTrue(favoritos instanceof FavouriteListActivity);
        RecyclerView fav = lista(favoritos, R.id.reciclador);
        assertEquals(1, fav.getAdapter().getItemCount());
        assertEquals(favoritos.getString(R.string.z18), texto(fav, 0));
    }

    /**
     * The same z18 exercise appears at row 3 in the muscle 1 list and at row 0 in the muscle 2
     * list. Starring it in one list must show its star as filled in the other, which is read from
     * the button's tag "filled". The star state therefore follows the exercise, not the list.
     */
    @Test
    public void anExerciseStarredInOneCatalogueShowsStarredInAnotherAndUnstarringLeavesTheFavourites() {
        Activity musculo1 = start(new Intent(RuntimeEnvironment.getApplication(), Ejercicio1Activity.class));
        RecyclerView rv1 = lista(musculo1, R.id.reciclador);
        assertEquals(musculo1.getString(R.string.z18), texto(rv1, 3));
        estrella(rv1, 3);

        Activity musculo2 = start(new Intent(RuntimeEnvironment.getApplication(), Ejercicio2Activity.class));
        RecyclerView rv2 = lista(musculo2, R.id.reciclador);
        assertEquals("filled", rv2.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.imgButton_Favourite).getTag());

        Activity favoritos = start(new Intent(RuntimeEnvironment.getApplication(), FavouriteListActivity.class));
        RecyclerView fav = lista(favoritos, R.id.reciclador);
        View quitar = fav.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgButton_Favourite);
        // Two taps in a row on a favourites row being removed must leave both the list and the
        // database empty. The second tap must neither add the exercise back nor break the removal.
        quitar.performClick();
        quitar.performClick(); // a second tap while the row is being removed
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fav.getAdapter().getItemCount());
        // This is the exercise section's own DBSQLiteHandler, a separate class from the diets
        // handler imported above.
        assertEquals(0, new com.veldanex.workoutsuspension.Ejercicio.sqlite.DBSQLiteHandler(favoritos)
                .getWords().size());
    }
}
