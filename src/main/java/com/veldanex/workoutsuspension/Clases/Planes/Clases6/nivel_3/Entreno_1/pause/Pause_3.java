/*
 * Runs a 40-second countdown shown before an exercise, with an animated GIF, a bottom banner ad
 * and optional whistle and spoken cues. onCreate loads the exercise's name, description and GIF
 * asset, wires the views and starts a timer whose ticks update a seconds label and a progress bar
 * and record the time left in timeRemaining. The isPaused and isCanceled flags are the shared
 * state: most controls set isPaused, the next tick then cancels the timer, and the continuar
 * control builds a new timer from timeRemaining. When an unpaused countdown ends it opens
 * MainActivity3 and calls finishAffinity. The left and right controls jump to MainActivity2 or
 * MainActivity3 directly.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity{
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    /**
     * True while the countdown is held; a tick that sees it calls cancel() and onFinish returns
     * early, so nothing advances until continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through left, right or the exit dialog; ticks and onFinish treat
     * it like isPaused, but continuar resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continuar restarts from this value, and it
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * ejercicio0Name is spoken when going back through left; ejercicioName is the title and the
     * spoken cue on finish or right, and it is passed to the detail screen with the description,
     * GIF and video fields.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Holds the GIF and the countdown; the countdown stays held until continuar is
                // tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno1 dialogInfo = new DialogInfoClases6Nivel3Entreno1(Pause_3.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z15);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, read through getAssets below and also sent to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Get gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Get raw bytes from file (try-catch block is required because InputStream#read() can throw IOException)
        try {
            // Reads the whole asset into memory for setBytes; if it cannot be opened, the
            // IOException is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // can't read bytes. something is wrong!
        }

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenCard = findViewById(R.id.image);
        imagenCard.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below read these values.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                Pause_3.this.startActivity(intent);
            }
        });

        mBottomBanner = ( AdView ) findViewById( R.id.av_bottom_banner );
        setUpBottomBanner();

        TextView title = findViewById(R.id.textPausa);
        title.setText(R.string.preparate);


        //Creamos una instancia del manejador de preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. Parsing the literal yields 40, so the timer runs 40,000 ms
        // and the progress divisor below is 400.
        duration = Integer.parseInt("40");



        //initialize ProgressBar and TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it empties from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Inicializamos el Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Tiempo total de la cuenta regresiva en milisegundos
        int startTime = duration * 1000;

        // Ticks every 100 ms. Pausing does not stop this timer directly: the next tick sees the
        // flag and calls cancel(), and timeRemaining keeps the last unpaused value.
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if(!isPaused && !isCanceled) {
                    // Integer division floors, so 39,950 ms shows 39 and the label reads 0 during
                    // the final second.
                    long seconds = leftTimeInMilliseconds / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Scales the time left to 0–100: with a duration of 40 the divisor is 400, so
                    // 40,000 ms gives 100 and 20,000 ms gives 50.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    //Actualiza el valor de timeRemaining con el tiempo restante
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    //Si el temporizador se pausa, se cancela la cuenta regresiva en lugar de reiniciarla
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A held or abandoned screen must not navigate, so a finish that arrives after
                // pausing or cancelling does nothing.
                if (isPaused || isCanceled) return;
                // Both the whistle and the voice cue default to on when these preferences have
                // never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the activities below it with the same
                // affinity, leaving the MainActivity3 just started.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Shows the exit confirmation and holds the countdown; choosing to exit there also
                // sets isCanceled.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends plain text through the system chooser; the countdown is held first and is
                // still held after returning.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String texto = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags means this also revives a countdown stopped through
                // isCanceled, as long as the activity is still shown.
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the previous timer in case it has not yet reached the tick where it
                    // cancels itself.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if(!isPaused && !isCanceled) {
                            long seconds = leftTimeInMilliseconds / 1000;
                            textView.setText(String.valueOf(seconds));
                            // duration is unchanged, so the bar resumes on the same scale; for
                            // example, 18,000 ms left gives 45.
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            //Actualiza el valor de timeRemaining con el tiempo restante
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            //Si el temporizador se pausa, se cancela la cuenta regresiva en lugar de reiniciarla
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same end-of-countdown path as the first timer, except that the whistle
                        // is triggered after startActivity below rather than before the voice cue.
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        finishAffinity();
                    }
                }.start();
            }
        });



        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //Establecer isPaused en true cuando se pausa el temporizador
                gifImageView.stopAnimation();
                // No cancel() here: the running timer stops itself on its next tick, and
                // timeRemaining keeps the last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String texto = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Skips back to MainActivity2. Both flags are raised first, so any pending tick or finish
        // of this timer does nothing, and ejercicio0Name is announced before leaving.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //detener el hilo del temporizador
                isPaused = true;
                isCanceled = true; // Cancela la cuenta regresiva

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Plain finish() closes only this activity, unlike the finishAffinity call on the
                // countdown's end.
                finish();
            }
        });

        // Skips the rest of the countdown forward to MainActivity3 and announces ejercicioName as
        // onFinish does, but plays no whistle and closes only this activity.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //detener el hilo del temporizador
                isPaused = true;
                isCanceled = true; // Cancela la cuenta regresiva

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }
    /**
     * Restarts the GIF whenever the activity becomes visible again, whatever isPaused holds; the
     * countdown itself is not touched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Start the GIF animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the GIF animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it opens the exit confirmation and holds the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation in its constructor; callers only construct it and
     * keep no reference. It writes the outer activity's isCanceled and calls its finish and
     * startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it; none of the ways of dismissing it clears
            // isPaused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the held timer's finish from opening MainActivity3 after
                    // the exit.
                    isCanceled = true; // Cancela la cuenta regresiva
                    dialog.dismiss();
                    finish();
                    // Opens the plan screen through the application context; finish() has already
                    // been requested, so this activity does not remain behind it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Only dismisses the dialog. isPaused stays true, so the countdown resumes
                    // only through the continuar control.
                    dialog.dismiss();
                    //Codigo Continuar Rutina
                }
            });

            dialog.show();

        }

    }
    /**
     * Requests a banner with DEVICE_ID registered as a test device and attaches a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mBottomBanner.loadAd( adRequest );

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
        // Forwards the activity's resume to the banner, matching the pause below.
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
        // Cancels the timer so its onFinish cannot start MainActivity3 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
