/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, counts down a fixed number of seconds on a text label and progress bar, then opens
 * Pause_11 and closes itself. Pause and resume work through the isPaused and isCanceled flags,
 * which every click handler and both timer bodies share: a running timer cancels itself on its
 * next tick once either flag is set, and resume builds a fresh timer from timeRemaining. A whistle
 * and spoken cues depend on the "pito" and "voz" preferences, and a bottom banner ad is paused,
 * resumed and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds; set once in onCreate and used both for the total countdown
     * and as the divisor of the progress value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Once set, the next tick of the current timer cancels it, and onFinish skips the hand-off;
     * only the resume button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (left, right, or exit from the close dialog) so that a
     * pending tick or finish does nothing and no second navigation is started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button starts its
     * new timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio); // <- EDITAR

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the animation and the countdown; the timer only
                // stops on its next tick, and resuming needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno1(MainActivity10.this);

            }
        });

        // Name and description both read the same string resource; ejercicioNext is what the voice
        // announces when moving forward.
        ejercicioName = getResources().getString(R.string.trx_08); // <- EDITAR
        ejercicioDesc = getResources().getString(R.string.trx_08); // <- EDITAR
        ejercicioGif = "trx_08.gif"; // <- EDITAR
        ejercicioVideo = "puC1GZkIyxA"; // <- EDITAR
        ejercicioNext = getResources().getString(R.string.trx_09); // <- EDITAR

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable GIF is ignored, leaving the view without animation while the
        // rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open( ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies let the anonymous click listener below pass the values to
        // DetailActivityClases.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer10); // <- EDITAR
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a fixed text value, giving 35 seconds.
        duration =  Integer.parseInt(("35")); // <- EDITAR

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while already running, so a second timer is never started over a
                // live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer before replacing the field, so at most one timer
                // ticks through this reference.
                if (timer != null) {
                    timer.cancel();
                }
                // The new timer runs for timeRemaining and ticks every 100 ms. If the screen was
                // paused before any running tick stored a value, this is 0.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeLeftMillis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeftMillis / 1000));
                            // Scales milliseconds left to a 0 to 100 value: with duration 35,
                            // 35000 / 350 = 100 and 17500 / 350 = 50.
                            int progress = (int) (timeLeftMillis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeftMillis;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or cancel must not open the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The voice cue is on unless the "voz" preference was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the countdown actually stops when the running timer
                // sees it on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;

            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the still-running timer cancels itself and
                // cannot call onCountdownFinish after this screen hands off.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken cue names the current exercise, while the right button and the
                    // normal finish name ejercicioNext.
                    String exercise = pausa + name;
                    ttsManager.initQueue(exercise);
                }

                // Going back opens Pause_10; finish() removes this screen, and the zero transition
                // makes the switch without animation.
                Intent i = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String ejercicio = pausa + next;
                    ttsManager.initQueue(ejercicio);
                }

                // Skipping forward opens the same Pause_11 screen as a completed countdown.
                Intent i = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough; the
                // screen stays paused even if the dialog is dismissed without exiting.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its filled part is drawn from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTSManager is created here, after the click listeners are set up; any handler that
        // speaks reads this field, so this must run before the first spoken cue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds: 35 gives 35000. The multiplication is done in int
        // before widening to long.
        long totalTime = duration * 1000 ;
        timer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long timeLeftMillis) {
                // Each tick updates the label with whole seconds by integer division, so 34999 ms
                // shows 34, and records timeRemaining for a later resume.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeftMillis / 1000));
                    int progress = (int) (timeLeftMillis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeftMillis;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for user input.
        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the visible lifecycle: started in onStart, stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the exercise.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * optional whistle and voice cue, then moves on to Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle is played unless the "pito" preference was saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = pausa + ejercicioNext;
            ttsManager.initQueue(ejercicio);
        }

            Intent i = new Intent(MainActivity10.this, Pause_11.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }

    /**
     * Requests a banner ad once in onCreate; the listener callbacks take no action.
     */
    private void setUpBottomBanner() {
        // Añade el id de tu dispositivo para probar anuncios
        mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());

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
        // Null checks keep these lifecycle calls from failing if the banner view is not there.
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
        // Cancelling here stops any timer still running so it cannot update views or navigate
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor. As an inner class it
     * changes this activity's flags and starts activities on it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which keeps
            // the screen paused, like the close and continue buttons.
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the custom layout's own shapes are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            Button salir = dialog.findViewById(R.id.buttonSalir);

            Button seguir = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled before leaving so no pending timer callback
                    // opens the next screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the same task that
                    // share its affinity; the workout's overview screen is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));

                }
            });

            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
