/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and a GIF from assets,
 * counts down 45 seconds with a number and a progress bar, then whistles, speaks the next exercise
 * and opens Pause_12. Every click handler and both timer objects share isPaused, isCanceled and
 * timeRemaining. Pausing only sets a flag, and the running timer cancels itself on its next tick.
 * Continue builds a fresh timer from the saved remaining time. The left and right buttons jump to
 * Pause_11 or Pause_12, while close and back open a confirm dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; the name and next-exercise strings are spoken by the
     * left/right handlers and onCountdownFinish, and the first four are sent as extras to
     * DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds, and also the base of the progress scale, since
     * millisUntilFinished / (duration * 10) turns remaining milliseconds into a percentage of the
     * full length.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that should halt the countdown; the running timer does not stop at once
     * but cancels itself on its next tick, within the 100 ms interval.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left (left, right or exit), so a timer's onFinish cannot also
     * open a pause screen; pausing alone leaves it false.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time written by onTick, in milliseconds; the continue handler starts its new
     * timer from this value, so it holds the pause point.
     */
    private long timeRemaining = 0;


    //declare ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    //end declare ads


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //orientacion Vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //orientacion Vertical

        setContentView(R.layout.activity_clase_ejercicio);


        // This handler only pauses; the continue button is the only code here that sets isPaused
        // back to false, so the countdown stays stopped after the info dialog until it is pressed.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases4Nivel2Entreno5(MainActivity11.this);
            }
        });



        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";
        ejercicioNext = getResources().getString(R.string.trx_10);

        // Resource
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        //titulo
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        //gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Read the file
        try {
            // Reads the whole GIF from the app's assets into memory; if the asset cannot be opened
            // the IOException is dropped, the view shows no animation, and the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Assign it to the view
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //listados herramientas
        ImageView image = (ImageView) findViewById(R.id.ejer11);
        image.setImageResource(R.drawable.ic_tool_8);


        //heramienta seleccionada
        LinearLayout lylInfo = findViewById(R.id.info);
        lylInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;


                // Pauses before leaving for the detail screen; onStop and onStart stop and restart
                // the GIF around the visit, but the countdown stays paused until continue is
                // pressed.
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so the first timer below starts at 1000 * 45 = 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView ibContinuar = (ImageView) findViewById(R.id.continuar);
        // Boton para continuar
        ibContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap unless paused, so a running countdown is never replaced by a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();


                // reanudar el ejercicio
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer in case it has not yet reached the tick where it would
                // cancel itself, so two timers never drive the same views.
                if (timer != null) {
                    timer.cancel();
                }
                // Resume the countdown timer from where it was
                // Create a new timer object with the remaining time
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the time remaining in milliseconds
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                // Start the timer
                timer.start();

                // The 'voz' preference defaults to true when unset, so prompts are spoken unless
                // the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

            }

        });

        ImageView ibPausa = (ImageView) findViewById(R.id.pausa);
        // Boton para pausar
        ibPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag changes here; the running timer sees isPaused on its next tick and
                // cancels, and timeRemaining keeps the last ticked value for continue.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                // pausar el ejercicio
                isPaused = true;

            }
        });


        // icono izquierda
        final ImageView ibLeft = (ImageView) findViewById(R.id.left);
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the current timer neither updates views nor
                // runs onCountdownFinish after the switch to Pause_11.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // Speaks the pause prompt joined directly to the current exercise name, while
                    // the right button and onCountdownFinish use the next exercise name instead.
                    ttsManager.initQueue(text + text2);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch instant; finish() removes this
                // screen so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();

            }

        });


        // icono derecha
        final ImageView ibRight = (ImageView) findViewById(R.id.right);
        ibRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead cancels the timer, so onCountdownFinish cannot also open
                // Pause_12.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's cross and continue buttons only dismiss it, so the countdown paused
                // here resumes only through the continue button.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();

                // Pause the countdown timer
                isPaused = true;
            }
        });


        // Button de Compartir
        final ImageView ibCompartir = (ImageView) findViewById(R.id.buttonShare);
        ibCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;


                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });


        //progreeBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Created before the first timer starts, so onCountdownFinish and every handler find it
        // set.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        int initialDuration = 1000 * duration;
        timer = new CountDownTimer(initialDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 44999 ms shows 44 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration * 10 gives the percent left: 45000 / 450 =
                    // 100, 22500 / 450 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time remaining in milliseconds
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled screen stops this timer from inside its own tick, which
                    // is how pausing takes effect.
                    cancel();
                }
            }

            public void onFinish() {
                // Skips navigation when the timer ends after a pause or exit, so only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Start the timer
        timer.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown follows
        // isPaused, not this callback.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is not passed to the superclass, so it never closes the screen directly; it pauses
        // and asks through the dialog instead.
        new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();

        // Pause the countdown timer
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, so callers only create an
     * instance; only the exit button does more than dismiss.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Crear un objeto Dialog.
            final Dialog dialog = new Dialog(context);
            // Sin barra de titulo
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            // colocar un recurso drawable como fondo.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            //relacioonar la actividad con el layout.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so a pending onFinish cannot open a pause screen;
                    // finishAffinity then closes this activity and those below it with the same
                    // affinity, and the routine screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));

                }
            });


            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    /**
     * Reached only from a timer's onFinish when neither flag is set; zeroes the bar, whistles if
     * 'pito' is on (default true), announces the next exercise, then replaces this screen with
     * Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }


        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    //Banner bottom
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request and loads it into the bottom banner;
        // both listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume and pause; the null checks skip it when the
        // layout has no banner view.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or finish touches the views of a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //End banner


}
