/*
 * Runs the rest screen that comes before one exercise. It shows that exercise as a looping GIF
 * with its title and runs a 30-second countdown on a text label and a progress bar. When the
 * countdown ends it can whistle and speak the exercise name, then it opens MainActivity2. onCreate
 * wires everything up. The click handlers and the timers share isPaused, isCanceled and
 * timeRemaining, so any overlay (info, detail, share, exit dialog) stops the countdown at its next
 * tick. Only the continue button starts a fresh timer from the saved remaining time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise loaded below. It counts down from duracionEntrenamiento
 * seconds and then moves on to MainActivity2. The arrows go back to MainActivity1 or forward to
 * MainActivity2.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Banner found in the layout and loaded in setUpBottomBanner. The activity's resume, pause and
     * destroy events are passed on to it.
     */
    private AdView mBottomBanner;
    /**
     * Registered with AdRequest.Builder.addTestDevice each time the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Previous exercise's name; spoken only when the left arrow goes back.
     */
    String ejercicio0Name;
    /**
     * Exercise that follows this rest. It becomes the title, goes to the detail screen and is the
     * phrase spoken when the countdown ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its new
     * timer from this value; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Set by every handler that covers or pauses the screen and cleared only by the continue
     * button. Both timers check it on every tick and in onFinish.
     */
    private boolean isPaused = false;
    /**
     * Current timer. Continue cancels it and replaces it, so this always refers to the latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the exit dialog's leave button; continue clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also scales the progress-bar arithmetic.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses and calls the info dialog's constructor with this activity. The countdown stays
        // stopped after the dialog closes, until continue is pressed.
        buttonInfoClases.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;

            DialogInfoClases5Nivel3Entreno7 dialog = new DialogInfoClases5Nivel3Entreno7(Pause_2.this);

        });

            Resources res = getResources();

        ejercicio0Name = res.getString(R.string.trx_11);

        // Title and description are read from the same string resource, trx_15.
        ejercicioName = res.getString(R.string.trx_15);
        ejercicioDesc = res.getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        // Hides the slots ejer11 to ejer15 of the shared layout; the lower-numbered slots stay as
        // the layout defines them.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView txtTitle = findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // An IOException from opening or reading the asset is swallowed. The rest of onCreate
        // still runs, so the countdown starts even without the GIF.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        //cargar imagen
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of its opaque pixels in colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //cambiar la image por el nivel actual
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);


        // Local copies for the info click lambda, taken after the exercise fields are set.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and opens DetailActivityClases with title, description, GIF name
        // and video id as extras. On return the timer stays stopped until continue is pressed.
        info.setOnClickListener(v -> {

            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById above, because setUpBottomBanner dereferences
        // mBottomBanner.
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Holds the "pito" and "voz" booleans read by the timers and buttons. Both default to true
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duracion mediante el entrenamiento
        String duracionEntrenamiento = "30";

        // Parses "30" to 30. A non-numeric string would throw NumberFormatException and abort
        // onCreate.
        duration = Integer.parseInt(duracionEntrenamiento);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and shrinks toward the opposite end as
        // its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created and initialised before any handler or timer calls initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Runs duration * 1000 = 30000 ms with a tick every 100 ms. It starts at once, when the
        // screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // The pause and cancel flags are read on each tick and at the start of onFinish.
                // The timer therefore stops at the next tick, within 100 ms, and never restarts
                // itself; resuming builds a new timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Whole seconds, truncated: 29950 ms shows "29", and ticks under 1000 ms show
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining time onto 0–100. With duration 30 the divisor is 300, so
                    // 30000 ms gives 100, 15000 gives 50 and 299 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only on live ticks. A resume can therefore start up to one tick
                    // interval (100 ms) above what was really left when the pause came.
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                // The whistle plays unless "pito" is stored as false.
                boolean laut = sharedPref.getBoolean("pito", true);
                if (laut) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean sprach = sharedPref.getBoolean("voz", true);
                if (sprach) {
                    String ejerciciotextAPI = ejercicioName;
                    // Speaks the name of the exercise that MainActivity2 is opened for.
                    ttsManager.initQueue(ejerciciotextAPI);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                Pause_2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity. MainActivity2 is not stacked on top of them.
                Pause_2.this.finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog shows itself from its constructor. The countdown is paused and stays paused
        // if the dialog is only dismissed.
        buttonClose.setOnClickListener(view -> {

            DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
            gifImageView.stopAnimation();
            isPaused = true;

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share through the system chooser. The countdown does
        // not restart on return.
        buttonShare.setOnClickListener(view -> {

            gifImageView.stopAnimation();
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

        });

        ImageView btnContinue = findViewById(R.id.continuar);
        // Resumes the screen. It speaks sn_weiter when voice is on, restarts the GIF, clears both
        // flags and builds a timer that runs for timeRemaining ms.
        btnContinue.setOnClickListener(view -> {

            boolean sprach = sharedPref.getBoolean("voz", true);
            if (sprach) {
                String weiterText = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiterText);
            }

            gifImageView.startAnimation();

            isPaused = false;
            isCanceled = false;

            // Read before the cancel below. If pressed while a timer is already running, that
            // timer is cancelled and restarted from its own latest tick, so at most one tick is
            // repeated.
            long time = timeRemaining;
            if (countDownTimer != null) {
                // With the flags just cleared, the old timer would otherwise keep ticking beside
                // the new one, and both could reach onFinish.
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the first timer. Progress still divides by duration *
            // 10, so resuming at 12000 ms continues the bar from 40, not from 100.
            countDownTimer = new CountDownTimer(
                    time,
                    100
            ) {

                public void onTick(long millisUntilFinished) {

                    if (isPaused || isCanceled) {
                        cancel();
                    } else {

                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;

                    }
                }

                public void onFinish() {
                    if (isPaused || isCanceled) return;

                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejerciciotextAPI = ejercicioName;
                        ttsManager.initQueue(ejerciciotextAPI);
                    }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(intent);

                    Pause_2.this.overridePendingTransition(0, 0);
                    Pause_2.this.finishAffinity();
                }
            }.start();
        });

        ImageView btnPause = findViewById(R.id.pausa);
        // Sets only isPaused and leaves isCanceled unchanged, so continue can pick up from
        // timeRemaining.
        btnPause.setOnClickListener(view -> {
            gifImageView.stopAnimation();

            isPaused = true;

            boolean sprach = sharedPref.getBoolean("voz", true);
            if (sprach) {
                String pausaText = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pausaText);
            }

        });

        ImageView btnPrev = findViewById(R.id.left);
        // Sets both flags so the running timer cancels itself at its next tick and cannot reach
        // onFinish. It then speaks the previous exercise's name and opens MainActivity1, closing
        // only this screen with finish.
        btnPrev.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;

            boolean sprach = sharedPref.getBoolean("voz", true);
            if (sprach) {
                String ejerciciotextAPI = ejercicio0Name;
                ttsManager.initQueue(ejerciciotextAPI);
            }

            Intent intent = new Intent(Pause_2.this, MainActivity1.class);
            startActivity(intent);
            Pause_2.this.overridePendingTransition(0, 0);
            Pause_2.this.finish();

        });

        ImageView btnNext = findViewById(R.id.right);
        // Skips the rest of the wait without the whistle. It stops the timer the same way and
        // opens MainActivity2 directly.
        btnNext.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;

            boolean sprach = sharedPref.getBoolean("voz", true);
            if (sprach) {
                String ejerciciotextAPI = ejercicioName;
                ttsManager.initQueue(ejerciciotextAPI);
            }

            Intent intent = new Intent(Pause_2.this, MainActivity2.class);
            startActivity(intent);
            Pause_2.this.overridePendingTransition(0, 0);
            Pause_2.this.finish();
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF every time the screen becomes visible, including after the detail or
        // share screens. The countdown is left as the flags have it.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly. It opens the exit dialog and
     * pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor; callers keep no reference to it.
     * Dismissing it by the X, the continue button, back or a touch outside leaves the countdown
     * paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(d);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(v -> dialog.dismiss());

            buttonSalir.setOnClickListener(v -> {
                // Marks the countdown canceled so a late onFinish cannot open MainActivity2. It
                // then closes this screen and opens Clase5Nivel3Entreno7.
                isCanceled = true;
                dialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno7.class));
            });

            buttonContinue.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }

    /**
     * Loads one banner request that has the test device added. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current: the first one or the latest one built by continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
