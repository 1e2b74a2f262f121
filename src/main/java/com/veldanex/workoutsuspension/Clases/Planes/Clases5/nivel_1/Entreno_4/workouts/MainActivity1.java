/*
 * Runs the z63 exercise as a twenty-second timed screen with a title, a looping GIF, a seconds
 * counter, a progress bar, a bottom banner and an interstitial ad that is reloaded after each
 * close. When time runs out, onCountdownFinish may whistle and speak the pause text followed by
 * the next exercise's name, then replaces this screen with Pause_2. The isPaused and isCanceled
 * flags are shared by both timers and every button. Any pausing action makes the running timer
 * cancel itself on its next tick, and continue starts a new timer from timeRemaining. The left
 * arrow, the close button and back all open the same exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.DialogInfoClases5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {


    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Used by both the banner and the interstitial requests to mark that device for test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Created in onCreate and reloaded after every close; only the exit button of the close dialog
     * shows it.
     */
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, appended to the spoken pause text when moving on to Pause_2.
     */
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action and cleared only by the continue button, which also builds the
     * replacement timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (the right arrow or exit in the close dialog), so no late
     * finish can navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; stays 0 until that first tick and becomes the
     * length of a resumed timer.
     */
    private long timeRemaining = 0;

    @ Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        /*------- Cuando se haga click en el botón info Clases -------*/
        ImageView buttonInfClases = findViewById(R.id.buttonInfoClases);
        buttonInfClases.setOnClickListener(new View.OnClickListener() {
            @ Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick; closing the info dialog does not restart
                // it, only continue does.
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno4(MainActivity1.this);
            }
        });

        /*------- Datos a cargar en la clase -------*/

        ejercicioName = this.getResources().getString(R.string.z63);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = this.getResources().getString(R.string.z33);

        /*------- Cargar imagen de fondo de la clase -------*/
        ImageView imagen=findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        /*------- Cargar el titulo de la clase -------*/
        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*------- Cargar los gif o imagen de los ejercicios -------*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se continúa sin animación
        }

        // Final copies so the anonymous info listener can capture them.
        final String titu= ejercicioName;
        final String des= ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        /* ------- Cargar imagen del icono del ejercicio ------- */
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        /*------- Cuando se haga click en el botón info -------*/
        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @ Override
            public void onClick(View view) {

                // Pausing before the detail screen opens means that on return the timer stays
                // stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        /*------- Cargar las preferencias y la duración del ejercicio -------*/
        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // Always 20 seconds: 20000 ms for the first timer and a progress divisor of 200.
        duration = Integer.parseInt("20");

        /*------- Creando nuestra publicidad -------*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* Cuando se haga click en el botón continuar */
        ImageView buttonStart=findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @ Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local variable shadows the field and holds milliseconds, which is why the
                // tick reads MainActivity1.this.duration, the value in seconds, for the progress
                // divisor.
                long duration = timeRemaining ;
                // The old timer is cancelled first so it cannot tick or finish alongside the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 12600 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, 12600 ms / (20 × 10) = 63, measured against the full
                            // duration so the bar resumes where it stopped.
                            int progress = (int) (millisUntilFinished / (MainActivity1.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that arrives while paused or canceled ends this timer for
                            // good; a later continue builds another one.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Stops a timer that ends after a pause or an exit from moving on to
                        // Pause_2.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();
                // The spoken continue phrase is queued after the timer has already restarted.
                if (sharedPref.getBoolean("voz", true)) {
                String text =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        /* Cuando se haga click en el botón pausa */
        ImageView buttonPause=findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @ Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The voice preference defaults to true, so "pause" is spoken unless the user
                // turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                String text =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;            }
        });

        /*------- Cuando se haga click en el botón cerrar el dialogo-------*/
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
                 // The left arrow behaves like the close button: it opens the exit dialog and
                 // pauses the countdown.
                 new DialogCerrarRutina(MainActivity1.this);
                 gifImageView.stopAnimation();
                 isPaused = true;
            }
        });

        /*------- Cuando se haga click en el botón siguiente ejercicio -------*/
        ImageView buttonRight=findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @ Override
            public void onClick(View v) {
                // Both flags stop the running timer at its next tick so it cannot also reach
                // onCountdownFinish; the same text is then spoken and Pause_2 opens at once,
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                MainActivity1.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        /*------- Cuando se haga click en el botón cerrar el dialogo-------*/

        ImageView buttonClose=findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @ Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is kept.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        /*------- Cuando se haga click en el botón compartir -------*/
        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @ Override
            public void onClick(View v) {
                // The countdown is paused while the share chooser is open and stays paused on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Inicializar ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation makes the fill shrink from the opposite end as progress falls.
        progressBar.setRotation(180);

        // Inicializar TextView
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech engine is set up before the first timer starts, so onCountdownFinish can
        // always queue text.
        ttsManager.init(MainActivity1.this);

        // Iniciar CountDownTimer
        long duration = this.duration * 1000;
        // Ticks every 100 ms; the tick logic matches the resumed timer in the continue handler.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity1.this.duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on running ticks, so a pause keeps the last real value as the
                    // resume point.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both this timer and any resumed one end in the same onCountdownFinish step.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();



        /*------- Configuración del anuncio intersticial -------*/

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Se establece el ID de unidad de publicidad
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Configurar el AdListener para el anuncio intersticial
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close keeps a fresh ad requested for the next show() call.
                requestNewInterstitial();
            }
        });

        // The first load starts here so an ad can be ready by the time the exit button asks for
        // it.
        requestNewInterstitial();

    }

    @ Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts when the screen becomes visible again; the countdown stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @ Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @ Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses and offers the exit dialog.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can reach the activity's flags, its interstitial and its
     * navigation calls.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a tap outside dismisses it like the close and
            // continue buttons do, and the countdown stays paused until the screen's continue
            // button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button ButtonContinuar = dialog.findViewById(R.id.buttonContinuar);
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @ Override
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @ Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those beneath it in the task before
                    // Clase5Nivel1Entreno4 is started, then the interstitial is asked to show;
                    // isCanceled keeps the timer from reaching onCountdownFinish.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno4.class));

                    mInterstitialAd.show();
                    isCanceled = true;


                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @ Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * This end step is shared by the first timer and any resumed one. It empties the bar, plays
     * the whistle if enabled, and speaks the pause text joined to the next exercise's name. It
     * then switches to Pause_2 without animation, and finish() closes only this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text =  getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }

        Intent i = new Intent(this, Pause_2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The listener only calls the superclass callbacks, so banner load and close events trigger no
     * app behaviour.
     */
    private void setUpBottomBanner() {

        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });


    }

    @ Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwarding the activity's resume and pause lets the AdView stop and restart its own
            // work while the screen is hidden.
            mBottomBanner.resume();
        }
    }

    @ Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @ Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that may still be running, so it cannot tick against the
        // views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time; it is called once from onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
