/*
 * Runs a 40-second countdown for one exercise, showing its name, GIF and a link to its
 * description. When the time runs out it plays the enabled cues and opens Pause_12 through
 * onCountdownFinish. The timer, the pause and continue buttons, the arrows, the back key and the
 * close dialog share the isPaused and isCanceled flags: a tick that sees either flag set cancels
 * its timer, and onFinish returns without navigating. timeRemaining records the last running tick,
 * so continue can start a replacement timer from that point. Voice and whistle cues follow the
 * default shared preferences "voz" and "pito".
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the divisor for progress, so it must be non-zero
     * before any tick runs.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True while a pause, overlay or the exit dialog has stopped the countdown. Continue only acts
     * while it is set.
     */
    private boolean isPaused = false;
    /**
     * Replaced on each accepted continue tap; onDestroy cancels the current one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving, so a timer still running cannot also trigger onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by running ticks. Continue resumes from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise after this one, announced when moving on to Pause_12.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock, so a rotation does not recreate the screen and restart the full
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        // Asset name for the GIF, also sent to the detail screen.
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z48);

        final ImageView imageBackgr = findViewById(R.id.image);
        imageBackgr.setImageResource(R.drawable.clases_01);

        final TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. An IOException leaves the view empty without stopping
        // onCreate.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (

                IOException ex) {
        }

        // Final copies captured by the info listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //ejercicios
        ImageView maqEjercicios = findViewById(R.id.ejer11);
        // Shows this exercise's tool icon in the ejer11 slot.
        maqEjercicios.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String setTime = "40";
        // The countdown is fixed at 40 seconds.
        duration = Integer.parseInt(setTime);

        // infoDialog
        ImageView clases = findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown like the other overlays.
                isPaused = true;
                DialogInfoClasesM5NoEquip dialog = new DialogInfoClasesM5NoEquip(MainActivity11.this);
            }
        });

        // ADBANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner is assigned just above, and setUpBottomBanner uses it without a null
        // check.
        setUpBottomBanner();


        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored while the timer runs, so a tap cannot replace a live timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el tiempo restante acumulado
                long millisUntilFinished = timeRemaining;

                // Any previous timer is cancelled before the replacement is built, so only one
                // timer ticks at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: a pause after the tick at 12300 ms restarts here at 12300 ms, so the
                // first tick shows 12 and progress 30.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer. timeRemaining keeps the value from the last
                            // running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Also reached by a resumed timer, so finishing after a pause still
                        // advances to Pause_12.
                        onCountdownFinish();
                    }
                }.start();

                // The resume announcement is queued after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and announces the pause. The flag is set in the same click,
                // so the timer cancels itself at its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    //audio info
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // and its onFinish cannot also start Pause_12 after this screen has finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    // The resource text and the current exercise name are queued as one utterance.
                    String str = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    ttsManager.initQueue(str + str2);
                }
                // Going back leads to Pause_11, while going forward and the natural end of the
                // countdown both lead to Pause_12.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancellation as the left button, so the timer does not fire
                // onCountdownFinish and open Pause_12 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.pausa);
                    // Announces the exercise that follows, which Pause_12 leads to.
                    String str2 = ejercicioNext;
                    ttsManager.initQueue(str + str2);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen finishes; earlier activities in the task stay.
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses. Dismissing it leaves the timer stopped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser covers this screen, so the countdown pauses first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views are set after the listeners are registered but before the first timer
        // starts. Clicks are delivered only after onCreate returns, so no listener sees them
        // unset.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the countdown starts, because onCountdownFinish and the buttons queue
        // speech through it.
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms for the first timer.
        long millisUntilFinished = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds rounded down, so 39900 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 = 400, so 40000 ms gives 100, 20000 ms gives 50, and anything
                    // under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled screen ignores the end of the time instead of advancing.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible. A paused countdown still needs
        // continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: it shows the exit confirmation and pauses instead of leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor and keeps no fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button atrasCerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the user resumes with continue.
                    dialog.dismiss();

                }
            });

            atrasCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling stops the timer at its next tick, so it cannot start Pause_12
                    // over the screen that opens here.
                    isCanceled = true;
                    // Opens Clase1ActivityMusculo1 before dismissing the dialog and finishing this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown resumes only through continue.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end of a countdown: resets the bar, plays the enabled cues, then opens Pause_12 and
     * closes this screen.
     */
    private void onCountdownFinish() {
        // Empties the bar before leaving.
        progressBar.setProgress(0);

        // The whistle defaults to on when the preference was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String str2 = ejercicioNext;
            // Announces the next exercise, which matches the Pause_12 screen that follows.
            ttsManager.initQueue(str + str2);
        }
        // Opens Pause_12 with no transition animation, then finishes this screen.
        startActivity(new Intent(MainActivity11.this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // ADBANNER
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Assigned in onCreate. The lifecycle methods check it for null; setUpBottomBanner does not.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // Builds a request that marks DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events do not touch the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the screen is in the background.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or onFinish runs after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
