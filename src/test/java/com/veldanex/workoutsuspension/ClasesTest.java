/*
 * Robolectric tests for the classes without equipment. next only reads the recorded intent and
 * open builds it, so each step between screens is explicit. lista goes from MainActivity to
 * RutinasSinEquipActivity. recorrer drives a class through countdown, exercise 1, Pause_2 and
 * exercise 2 using the durations passed to it. The tests cover the 24-row list, two class runs,
 * the premium row leading to VideoRecClases1, a pause pressed just before an exercise ends, and a
 * pause screen's info dialog.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases1;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Classes without equipment: the list, a free class run through its timers, the premium gate. */
@RunWith(RobolectricTestRunner.class)
public class ClasesTest {

    private static Intent next(Activity a) {
        // Returns null when the activity started nothing, which the assertNull checks below rely
        // on.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String titulo(Activity a) {
        return ((TextView) a.findViewById(R.id.titulo)).getText().toString();
    }

    private static RutinasSinEquipActivity lista() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_clases).performClick();
        Intent intent = next(main);
        assertEquals(RutinasSinEquipActivity.class.getName(), intent.getComponent().getClassName());
        RutinasSinEquipActivity lista = Robolectric.buildActivity(RutinasSinEquipActivity.class, intent).setup().get();
        // Runs the messages posted during setup before the test touches the list.
        idle(100);
        return lista;
    }

    private static void tocarFila(RutinasSinEquipActivity lista, int fila) {
        RecyclerView r = lista.findViewById(R.id.recicladort);
        r.measure(0, 0);
        // 20000 pixels of height lets every row used here, up to position 7, have a bound holder.
        r.layout(0, 0, 1080, 20000);
        r.findViewHolderForAdapterPosition(fila).itemView.performClick();
    }

    /** Runs a class screen's countdown into exercise 1, its pause, then exercise 2. */
    private static void recorrer(Activity clase, int ej1, int ej2, long ejMs, long pausaMs) throws Exception {
        clase.findViewById(R.id.continuar).performClick();
        // The countdown gets 10100 ms. Each wait below adds 100 ms to the given span; for example,
        // ejMs 50000 becomes 50100.
        idle(10100);
        Activity e1 = open(next(clase));
        assertEquals("MainActivity1", e1.getClass().getSimpleName());
        assertEquals(clase.getString(ej1), titulo(e1));
        idle(ejMs + 100);
        Activity p2 = open(next(e1));
        assertEquals("Pause_2", p2.getClass().getSimpleName());
        // A pause is titled with the next exercise, so ej2 is checked both on Pause_2 and on
        // exercise 2.
        assertEquals(clase.getString(ej2), titulo(p2));
        idle(pausaMs + 100);
        Activity e2 = open(next(p2));
        assertEquals("MainActivity2", e2.getClass().getSimpleName());
        assertEquals(clase.getString(ej2), titulo(e2));
    }

    @Test
    public void listaAbreUnaClaseYSusEjercicios() throws Exception {
        RutinasSinEquipActivity lista = lista();
        RecyclerView r = lista.findViewById(R.id.recicladort);
        assertEquals(24, r.getAdapter().getItemCount());
        // Position 2 is the third row, and it opens Clase3Activity.
        tocarFila(lista, 2);
        Intent intent = next(lista);
        assertEquals(Clase3Activity.class.getName(), intent.getComponent().getClassName());
        Activity clase = open(intent);
        TextView text01 = clase.findViewById(R.id.text01);
        assertEquals(clase.getString(R.string.z04), text01.getText().toString());
        // Clases3: exercises of 50 s, pauses of 40 s
        recorrer(clase, R.string.z04, R.string.z19, 50000, 40000);
    }

    @Test
    public void filaPremiumNoAbreLaClaseSinRecompensa() {
        RutinasSinEquipActivity lista = lista();
        tocarFila(lista, 7);
        Intent intent = next(lista);
        assertEquals(VideoRecClases1.class.getName(), intent.getComponent().getClassName());
        VideoRecClases1 gate = Robolectric.buildActivity(VideoRecClases1.class, intent).setup().get();
        // A minute of looper time passes before the button's state is checked.
        idle(60000);
        // Offline no rewarded video loads: the button stays off and no class opens.
        assertFalse(gate.findViewById(R.id.videorec_ver).isEnabled());
        gate.findViewById(R.id.videorec_ver).performClick();
        // After the click, no intent is recorded, so the class is still not reachable without the
        // reward.
        idle(1000);
        assertNull(next(gate));
    }

    @Test
    public void clase2RecorreEjercicioPausaEjercicio() throws Exception {
        Clase2Activity clase = Robolectric.buildActivity(Clase2Activity.class).setup().get();
        recorrer(clase, R.string.z02, R.string.z15, 40000, 40000);
    }

    @Test
    public void pausaEnElUltimoTickNoPasaAlDescanso() throws Exception {
        Clase2Activity clase = Robolectric.buildActivity(Clase2Activity.class).setup().get();
        clase.findViewById(R.id.continuar).performClick();
        idle(10100);
        Activity e1 = open(next(clase));
        // Paused after the last 100 ms tick, before the 40 s run out.
        idle(39950);
        e1.findViewById(R.id.pausa).performClick();
        idle(1000);
        assertNull(next(e1));
        e1.findViewById(R.id.continuar).performClick();
        // After continuar, 200 ms is enough to start Pause_2. That only works if the remaining 50
        // ms was kept rather than restarted.
        idle(200);
        assertEquals(Pause_2.class.getName(), next(e1).getComponent().getClassName());
    }

    @Test
    public void infoDeLaPausaMuestraLosGifsDeLaClase19() {
        Activity pausa = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.Clases.Clases19.pause.Pause_2.class).setup().get();
        // The info dialog of class 19's Pause_2 names z15 in text08 and has images in both gif01
        // and gif08.
        pausa.findViewById(R.id.buttonInfoClases).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(pausa.getString(R.string.z15),
                ((TextView) dialog.findViewById(R.id.text08)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.gif01)).getDrawable());
        assertNotNull(((ImageView) dialog.findViewById(R.id.gif08)).getDrawable());
    }
}
