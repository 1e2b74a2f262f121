/*
 * Robolectric tests that drive the tool screens the way a user would, and check what each screen
 * shows. Most tests open MainActivity, click one of its buttons and build the activity that click
 * asked to start. They then type into fields with escribir and click with pulsar. Last, they
 * assert on view text, field errors, started intents, toasts or notifications. The main looper is
 * idled after each start and each click, so posted work has run before anything is read.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldanex.workoutsuspension.Dietas.DietasActivity;
import com.veldanex.workoutsuspension.Tools.Calculadora.CalculadoraActivity;
import com.veldanex.workoutsuspension.Tools.Cardio.CardioActivity;
import com.veldanex.workoutsuspension.Tools.ComCorporal.ComCorporalActivity;
import com.veldanex.workoutsuspension.Tools.ComCorporal.Pliegue.PliegueActivity;
import com.veldanex.workoutsuspension.Tools.ComCorporal.ResultadosActivity;
import com.veldanex.workoutsuspension.Tools.Medidas.MedidasActivity;
import com.veldanex.workoutsuspension.Tools.Suplementos.SuplementosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The tools, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Builds the activity class named in the intent, runs its full lifecycle with setup() and
     * drains the main looper. The same intent is passed on, so its extras reach the activity.
     */
    private static Activity start(Intent intent) {
        Activity a = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Needs an explicit intent, because getComponent() is null for an implicit one. A missing
     * class becomes an AssertionError, which fails the test instead of forcing a checked exception
     * on callers.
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
     * The click only records the start request in MainActivity's shadow. The request is popped
     * here and built by start(). If the button launched nothing, the popped intent is null and
     * start() fails.
     */
    private static Activity desdeInicio(int boton) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(boton).performClick();
        return start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Idling after the click lets handlers that post work, such as the timer's first tick, finish
     * before the caller asserts.
     */
    private static void pulsar(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs no idle, because setText updates the field at once and the screen reads it on the next
     * click.
     */
    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /**
     * Also reads EditText fields, since EditText is a TextView, so inputs and outputs are read the
     * same way.
     */
    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void calculatorGivesItsResultAndMarksAnEmptyField() {
        Activity calc = desdeInicio(R.id.main_calculadora);
        assertTrue(calc instanceof CalculadoraActivity);

        // Gaining weight, sedentary: (10*70 + 6.25*175 - 5*30 - 5) * 1.2 = 1966.5, plus 350.
        escribir(calc, R.id.peso, "70");
        escribir(calc, R.id.altura, "175");
        escribir(calc, R.id.edad, "30");
        // The goal radio button is not chosen yet, so the error lands on radio button a and no
        // result is written.
        pulsar(calc, R.id.validar);
        assertEquals(calc.getString(R.string.complete), ((RadioButton) calc.findViewById(R.id.a)).getError().toString());
        assertEquals("", texto(calc, R.id.resultado));
        pulsar(calc, R.id.a);
        pulsar(calc, R.id.validar);
        // The sum 2316.5 is shown as 2316, so the half is dropped rather than rounded up. Here
        // calorias_a is four times gramos_a (740 = 4 * 185).
        assertEquals("2316", texto(calc, R.id.resultado));
        assertEquals("740", texto(calc, R.id.calorias_a));
        assertEquals("185", texto(calc, R.id.gramos_a));

        // Only height is cleared, so only the height field gets the error and weight keeps none.
        escribir(calc, R.id.altura, "");
        pulsar(calc, R.id.validar);
        EditText altura = calc.findViewById(R.id.altura);
        assertEquals(calc.getString(R.string.complete), altura.getError().toString());
        assertNull(((EditText) calc.findViewById(R.id.peso)).getError());
    }

    @Test
    public void womensCalculatorTakesItsDeficitAndOpensTheDiets() {
        Activity calc = start(new Intent(RuntimeEnvironment.getApplication(), CalculadoraActivity.class));
        // The women's weight-loss mode is chosen before typing, so the inputs are read under that
        // mode.
        pulsar(calc, R.id.calculadora_bajar_m);

        escribir(calc, R.id.peso, "60");
        escribir(calc, R.id.altura, "165");
        escribir(calc, R.id.edad, "30");
        pulsar(calc, R.id.a);
        pulsar(calc, R.id.validar);
        assertEquals("1184", texto(calc, R.id.resultado));
        assertEquals("554", texto(calc, R.id.calorias_a));
        assertEquals("577", texto(calc, R.id.calorias_b));
        assertEquals("296", texto(calc, R.id.calorias_c));
        assertEquals("32", texto(calc, R.id.gramos_c));

        // Only the class of the requested intent is checked; DietasActivity itself is never built.
        pulsar(calc, R.id.ImDietas);
        assertEquals(DietasActivity.class.getName(),
                shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMonthsMeasurementsAreKeptAfterReopening() {
        Activity medidas = desdeInicio(R.id.main_medidas);
        assertTrue(medidas instanceof MedidasActivity);
        // Values are typed and saved while March is selected, so they belong to that month.
        pulsar(medidas, R.id.medidas_marzo);
        escribir(medidas, R.id.peso, "80");
        escribir(medidas, R.id.cuello, "38");
        pulsar(medidas, R.id.guardar);

        // A fresh MainActivity and MedidasActivity hold no view state, so the values seen next
        // must come from what guardar stored.
        Activity otraVez = desdeInicio(R.id.main_medidas);
        pulsar(otraVez, R.id.medidas_marzo);
        assertEquals("80", texto(otraVez, R.id.peso));
        assertEquals("38", texto(otraVez, R.id.cuello));
        // April shows an empty weight, so saved values are kept apart by month.
        pulsar(otraVez, R.id.medidas_abril);
        assertEquals("", texto(otraVez, R.id.peso));
    }

    @Test
    public void cardioTimerCountsDownFromTheMinutesTypedToItsEnd() {
        // Robolectric's MediaPlayer.create gives null for a sound it has not been told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.pito),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity cardio = desdeInicio(R.id.main_cardio);
        assertTrue(cardio instanceof CardioActivity);
        escribir(cardio, R.id.enterMinutes, "2");
        pulsar(cardio, R.id.startTimer);
        // The countdown shows the full two minutes right after starting, before any tick.
        assertEquals("00:02:00", texto(cardio, R.id.countdownText));
        assertEquals(cardio.getString(R.string.stop_timer), texto(cardio, R.id.startTimer));

        // After 61 of the 120 seconds, 59 remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:00:59", texto(cardio, R.id.countdownText));

        // A further 60 seconds brings the total to 121, past the end. The screen must show its
        // finished text, post exactly one notification and set the button back to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(cardio.getString(R.string.tiempoTerminado), texto(cardio, R.id.countdownText));
        assertEquals(1, shadowOf((NotificationManager) cardio.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals(cardio.getString(R.string.start_timer), texto(cardio, R.id.startTimer));

        // Reset puts the placeholder label back in place of the finished text.
        pulsar(cardio, R.id.resetTimer);
        assertEquals(cardio.getString(R.string.timer), texto(cardio, R.id.countdownText));

        // The timer outlives its screen, so a screen opened while it runs offers to stop it.
        pulsar(cardio, R.id.startTimer);
        Activity otra = start(new Intent(RuntimeEnvironment.getApplication(), CardioActivity.class));
        assertEquals(cardio.getString(R.string.stop_timer), texto(otra, R.id.startTimer));
        pulsar(otra, R.id.startTimer);
    }

    @Test
    public void cardioWithoutMinutesDoesNotStart() {
        Activity cardio = start(new Intent(RuntimeEnvironment.getApplication(), CardioActivity.class));
        String antes = texto(cardio, R.id.startTimer);
        pulsar(cardio, R.id.startTimer);
        // The toast text is compared as a literal English string, not as a string resource.
        assertEquals("Please enter no. of Minutes.", ShadowToast.getTextOfLatestToast());
        // An unchanged button label shows that no timer was started.
        assertEquals(antes, texto(cardio, R.id.startTimer));
    }

    @Test
    public void bodyCompositionGivesItsResultsAndItsSkinfoldInformation() {
        Activity com = desdeInicio(R.id.main_comcorporal);
        assertTrue(com instanceof ComCorporalActivity);
        // Values go into fields a to i in order. Fields d to i give the skinfolds 10 + 12 + 8 + 15
        // + 20 + 9.
        String[] medidas = {"80", "100", "80", "10", "12", "8", "15", "20", "9"};
        int[] campos = {R.id.a, R.id.b, R.id.c, R.id.d, R.id.e, R.id.f, R.id.g, R.id.h, R.id.i};
        for (int n = 0; n < campos.length; n++) {
            escribir(com, campos[n], medidas[n]);
        }
        pulsar(com, R.id.floatingActionButton);

        // The results screen is built from the intent the button recorded, so the values reach it
        // only through that intent.
        Activity resultados = start(shadowOf(com).getNextStartedActivity());
        assertTrue(resultados instanceof ResultadosActivity);
        // The six skinfolds add up to 74: 0.097 * 74 + 3.64 = 10.818 % fat; of 80 kg, 8.6544 fat.
        assertEquals(0.8, Double.parseDouble(texto(resultados, R.id.textView_a)), 1e-9);
        assertEquals(10.818, Double.parseDouble(texto(resultados, R.id.textView_b)), 1e-9);
        assertEquals(8.6544, Double.parseDouble(texto(resultados, R.id.textView_c)), 1e-9);
        // Lean mass is the weight minus the fat: 80 - 8.6544 = 71.3456.
        assertEquals(71.3456, Double.parseDouble(texto(resultados, R.id.textView_d)), 1e-9);

        // The info item belongs to the body composition screen's menu, so PliegueActivity is
        // started from com and not from the results.
        shadowOf(com).clickMenuItem(R.id.action_info);
        Activity pliegue = start(shadowOf(com).getNextStartedActivity());
        assertTrue(pliegue instanceof PliegueActivity);
        assertEquals(pliegue.getString(R.string.pliegue_info), texto(pliegue, R.id.pliegue_texto));
    }

    @Test
    public void bodyCompositionMarksTheFirstEmptyFieldAndOpensNothing() {
        Activity com = start(new Intent(RuntimeEnvironment.getApplication(), ComCorporalActivity.class));
        // Field e is the only one left out, so it is the field expected to get the error.
        int[] campos = {R.id.a, R.id.b, R.id.c, R.id.d, R.id.f, R.id.g, R.id.h, R.id.i};
        for (int campo : campos) {
            escribir(com, campo, "10");
        }
        pulsar(com, R.id.floatingActionButton);
        // The error text is the app_name string.
        assertEquals(com.getString(R.string.app_name),
                ((EditText) com.findViewById(R.id.e)).getError().toString());
        // A null next intent shows the results screen was never requested.
        assertNull(shadowOf(com).getNextStartedActivity());
    }

    @Test
    public void supplementsShowThePageChosen() {
        Activity sup = desdeInicio(R.id.main_suplementos);
        assertTrue(sup instanceof SuplementosActivity);
        // Before any click, the screen shows the suplemento8_1 text.
        assertEquals(sup.getString(R.string.suplemento8_1), texto(sup, R.id.Texto));
        // Clicking suplemento_w_c replaces the text in the same view, with no new activity.
        pulsar(sup, R.id.suplemento_w_c);
        assertEquals(sup.getString(R.string.suplemento23_3), texto(sup, R.id.Texto));
    }
}
