/*
 * Robolectric tests of the timed class screens. Instead of waiting, they move the main looper's
 * virtual clock forward with idle. A count is started with continuar and held with pausa. The
 * tests then check what the timer shows, which screen opens next, how many screens were started,
 * and what text-to-speech was asked to say. The "voz" entry in the default preferences turns the
 * spoken cues off. readySpeech sends SUCCESS to the newest engine's init listener so the screen
 * treats speech as available, and startedCount empties an activity's queue of started intents to
 * count them. The last test runs the app's own CountDownTimer directly.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** The class engine: the countdown, pausing it, and the spoken cues. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * idleFor advances the looper clock and runs every message due in that window, so delayed
     * timer ticks fire as if that much real time had passed.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Clase2Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The speech engine of the newest screen, reported ready as a device's engine would be. */
    private static ShadowTextToSpeech readySpeech() {
        // getLastTextToSpeechInstance is the engine created most recently. readySpeech must
        // therefore be called after building the screen whose engine is wanted and before another
        // screen creates its own.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * Continuar starts the count, and after 3.05 s the display must read "7". The extra 50 ms lets
     * the third second's tick land. Twenty paused seconds must change neither the display nor
     * start a screen. After resuming, 8 s covers the remaining 7 and must open MainActivity1.
     */
    @Test
    public void pauseHoldsTheCountAndContinueResumesIt() {
        Clase2Activity activity = Robolectric.buildActivity(Clase2Activity.class).setup().get();
        activity.findViewById(R.id.continuar).performClick();
        idle(3050);
        String shown = text(activity, R.id.timer);
        assertEquals("7", shown);

        activity.findViewById(R.id.pausa).performClick();
        idle(20000);
        assertEquals(shown, text(activity, R.id.timer));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.continuar).performClick();
        idle(8000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
    }

    /**
     * With the default preferences, the start2 cue must be spoken. Once "voz" is stored as false,
     * a fresh screen that is started and paused must speak nothing.
     */
    @Test
    public void cuesAreSpokenOnlyWithVozOn() {
        Clase2Activity activity = Robolectric.buildActivity(Clase2Activity.class).setup().get();
        activity.findViewById(R.id.continuar).performClick();
        idle(500);
        ShadowTextToSpeech tts = readySpeech();
        assertEquals(activity.getString(R.string.start2), tts.getLastSpokenText());

        // commit writes synchronously, so the screen built on the next line already reads false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("voz", false).commit();
        Clase2Activity quiet = Robolectric.buildActivity(Clase2Activity.class).setup().get();
        quiet.findViewById(R.id.continuar).performClick();
        quiet.findViewById(R.id.pausa).performClick();
        idle(500);
        assertTrue(readySpeech().getSpokenTextList().isEmpty());
    }

    /** The screens that the activity started, in order. */
    private static int startedCount(ShadowActivity activity) {
        int count = 0;
        // Each call removes one intent, so the loop both counts the queue and empties it. A second
        // call on the same activity returns 0.
        while (activity.getNextStartedActivity() != null) {
            count++;
        }
        return count;
    }

    /**
     * A second continuar while the count is already running must not open the next screen twice.
     * The same is checked for two rest screens, each given long enough to run well past their end.
     */
    @Test
    public void continueWhileTheCountRunsOpensTheNextScreenOnce() {
        Clase2Activity clase = Robolectric.buildActivity(Clase2Activity.class).setup().get();
        clase.findViewById(R.id.continuar).performClick();
        idle(1000);
        clase.findViewById(R.id.continuar).performClick();
        idle(15000);
        assertEquals(1, startedCount(shadowOf(clase)));

        Pause_11 pause = Robolectric.buildActivity(Pause_11.class).setup().get();
        idle(1000);
        pause.findViewById(R.id.continuar).performClick();
        idle(45000);
        assertEquals(1, startedCount(shadowOf(pause)));

        com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_2 guarded =
                Robolectric.buildActivity(com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_2.class)
                        .setup().get();
        idle(1000);
        guarded.findViewById(R.id.continuar).performClick();
        idle(60000);
        assertEquals(1, startedCount(shadowOf(guarded)));
    }

    /**
     * A rest screen that is paused and then resumed with "voz" off must still open exactly one
     * next screen and speak nothing. The check is run on two different rest screens.
     */
    @Test
    public void aResumedRestFollowsTheVozSetting() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("voz", false).commit();
        Pause_4 pause = Robolectric.buildActivity(Pause_4.class).setup().get();
        ShadowTextToSpeech tts = readySpeech();
        pause.findViewById(R.id.pausa).performClick();
        idle(1000);
        pause.findViewById(R.id.continuar).performClick();
        idle(60000);
        assertEquals(1, startedCount(shadowOf(pause)));
        assertTrue(tts.getSpokenTextList().isEmpty());

        com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_10 rest =
                Robolectric.buildActivity(
                        com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_10.class)
                        .setup().get();
        ShadowTextToSpeech restSpeech = readySpeech();
        rest.findViewById(R.id.pausa).performClick();
        idle(1000);
        rest.findViewById(R.id.continuar).performClick();
        idle(60000);
        assertEquals(1, startedCount(shadowOf(rest)));
        assertTrue(restSpeech.getSpokenTextList().isEmpty());
    }

    /**
     * Both the left arrow on a first workout and the close button on a last workout open an exit
     * dialog. Its Salir button must dismiss the dialog and finish the activity.
     */
    @Test
    public void salirClosesTheDialogAndTheScreen() {
        android.app.Activity first = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity1.class)
                .setup().get();
        first.findViewById(R.id.left).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.buttonSalir).performClick();
        assertFalse(exit.isShowing());
        assertTrue(first.isFinishing());

        android.app.Activity last = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity15.class)
                .setup().get();
        last.findViewById(R.id.buttonClose).performClick();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.buttonSalir).performClick();
        assertFalse(exit.isShowing());
        assertTrue(last.isFinishing());
    }

    /**
     * Skipping forward with the right arrow must start this level's Pause_2 and finish the current
     * screen.
     */
    @Test
    public void skippingTheFirstExerciseFinishesIt() {
        android.app.Activity first = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.workouts.MainActivity1.class)
                .setup().get();
        first.findViewById(R.id.right).performClick();
        assertEquals(com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.pause.Pause_2.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    /**
     * After 41 s in a closing workout, pausing and then continuing must not speak the end cue a
     * second time. The second screen is only given continuar. readySpeech is called again so tts
     * tracks the new screen's engine.
     */
    @Test
    public void continueAfterTheEndPlaysTheEndOnce() {
        android.app.Activity listed = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity15.class)
                .setup().get();
        ShadowTextToSpeech tts = readySpeech();
        idle(41000);
        listed.findViewById(R.id.pausa).performClick();
        listed.findViewById(R.id.continuar).performClick();
        idle(5000);
        String end = listed.getString(R.string.end);
        assertEquals(1, Collections.frequency(tts.getSpokenTextList(), end));

        android.app.Activity unguarded = Robolectric.buildActivity(
                com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity15.class)
                .setup().get();
        tts = readySpeech();
        idle(41000);
        unguarded.findViewById(R.id.continuar).performClick();
        idle(5000);
        assertEquals(1, Collections.frequency(tts.getSpokenTextList(), end));
    }

    /**
     * Pausa followed at once by continuar in the same looper turn must still lead to exactly one
     * next screen, both on a rest screen and on a workout screen.
     */
    @Test
    public void continueRightAfterPauseOpensTheNextScreenOnce() {
        Pause_13 pause = Robolectric.buildActivity(Pause_13.class).setup().get();
        idle(1000);
        pause.findViewById(R.id.pausa).performClick();
        pause.findViewById(R.id.continuar).performClick();
        idle(60000);
        assertEquals(1, startedCount(shadowOf(pause)));

        MainActivity1 workout = Robolectric.buildActivity(MainActivity1.class).setup().get();
        idle(1000);
        workout.findViewById(R.id.pausa).performClick();
        workout.findViewById(R.id.continuar).performClick();
        idle(60000);
        assertEquals(1, startedCount(shadowOf(workout)));
    }

    /**
     * A screen destroyed mid-count must start nothing during 60 s of clock time. A last screen
     * destroyed before its end must not speak the end cue.
     */
    @Test
    public void aDestroyedScreenOpensNoNextScreen() {
        ActivityController<MainActivity3> controller =
                Robolectric.buildActivity(MainActivity3.class).setup();
        idle(1000);
        // The shadow is taken before destroy so its queue of started intents can still be read
        // afterwards.
        ShadowActivity workout = shadowOf(controller.get());
        controller.pause().stop().destroy();
        idle(60000);
        assertEquals(0, startedCount(workout));

        ActivityController<com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts.MainActivity15> last =
                Robolectric.buildActivity(
                        com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts.MainActivity15.class).setup();
        ShadowTextToSpeech tts = readySpeech();
        last.pause().stop().destroy();
        idle(60000);
        assertFalse(tts.getSpokenTextList().contains(last.get().getString(R.string.end)));
    }

    /**
     * With "voz" off, going back with the left arrow must not speak anything.
     */
    @Test
    public void theBackArrowIsSilentWithVozOff() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("voz", false).commit();
        com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity4 workout =
                Robolectric.buildActivity(
                        com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity4.class)
                        .setup().get();
        ShadowTextToSpeech tts = readySpeech();
        workout.findViewById(R.id.left).performClick();
        idle(500);
        assertTrue(tts.getSpokenTextList().isEmpty());
    }

    /**
     * A 1000 ms timer with 100 ms ticks cancels itself on the third tick. After 2 s there must
     * still be exactly 3 ticks and no finish, so cancel() called inside onTick has to stop any
     * later tick from being scheduled. AtomicInteger serves as a mutable counter that the
     * anonymous class can capture.
     */
    @Test
    public void cancelFromOnTickStopsTheTimer() {
        final AtomicInteger ticks = new AtomicInteger();
        final AtomicInteger finishes = new AtomicInteger();
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (ticks.incrementAndGet() == 3) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                finishes.incrementAndGet();
            }
        }.start();
        idle(2000);
        assertEquals(3, ticks.get());
        assertEquals(0, finishes.get());
    }
}
