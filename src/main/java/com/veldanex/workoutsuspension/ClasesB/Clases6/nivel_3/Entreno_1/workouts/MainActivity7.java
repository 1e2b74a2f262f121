/*
 * Shows one 40-second exercise of the routine with its GIF, title, a progress bar and a seconds
 * counter, then hands over to the next pause screen. The countdown is a chain of timers: each tick
 * checks isPaused and isCanceled and cancels its own timer when either is set, storing the
 * milliseconds left in timeRemaining until then. Continue starts a new timer from that stored
 * value. Buttons that cover or leave the screen set the flags first, so a running timer cannot
 * also advance the workout. Spoken prompts follow the "voz" preference and the end whistle the
 * "pito" preference, each on unless turned off.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    // admob - publicidad visual - anuncios
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Found in onCreate, then paused, resumed and destroyed along with the activity in the
     * lifecycle methods below.
     */
    private AdView mBottomBanner;

    // progreso
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds per exercise; it sets the first timer's length and scales remaining milliseconds to
     * a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Checked on each tick; set by pause, info, detail, share, close and back, cleared only by
     * Continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so no timer callback may open another screen; Continue
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time written by an unpaused tick, used as the length of the timer Continue
     * builds.
     */
    private long timeRemaining = 0;

    /**
     * Shown as the title, passed to the detail screen and spoken when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when moving forward by button or by timeout.
     */
    String ejercicioNext;


    /* texto a voz */
    private TTSManager ttsManager = null;

    // load shared preference data manager
    private SharedPreferences sharedPref;

    /**
     * Shared by every button handler, which stop it when the countdown pauses; Continue and
     * onStart start it again.
     */
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // dialog info ejercicios
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(MainActivity7.this);
            }
        });


        //configuracion ejercicio
        ejercicioName = getResources().getString(R.string.trx_05);
        // Description comes from the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        // Passed unchanged to the detail screen as the video extra.
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // leer un GIF desde assets
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the entire asset into a byte array; if opening or reading fails, the catch
            // leaves the view empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // detalle del ejercicio
        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        // Opening the detail screen pauses the countdown; coming back leaves it paused until
        // Continue.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // pasamos los datos del ejercicio a la siguiente clase
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });



        // trigger de coontrol para sonido-voz-config.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // timer progreso
        duration = Integer.parseInt("40");

        //anuncio-reklame
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A second stop: a paused timer has normally cancelled itself on its next tick
                // already.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last value a tick stored, e.g. pausing with 17800 ms left
                // starts a 17800 ms timer whose first tick shows 17 and progress 44.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Checked first, so a pause between ticks stops this timer within 100 ms
                        // without touching the display.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40, dividing by 400 maps 40000 ms to 100 and 4000 ms
                            // to 10, so the bar tracks the percentage left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer running out after a pause or after leaving does nothing.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // condition for voice config.
                if (sharedPref.getBoolean("voz", true)) {

                    String conti = getResources().getString(R.string.sn_weiter);
                    // The shared TTS manager is created later in onCreate, before any click can
                    // arrive.
                    ttsManager.initQueue(conti);
                }
            }
        });


        // pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // condition for voice config.
                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);
                }

                // Only the flag is set; the next tick sees it and cancels, leaving timeRemaining
                // at the previous tick's value.
                isPaused = true;

            }
        });


        // anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before the new screen starts, so neither a pending tick nor
                // onFinish can also open Pause_8.
                isPaused = true;
                isCanceled = true;

                // condition for voice config.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the pause text joined to this exercise's name with no separator.
                    ttsManager.initQueue(pausa+ejercicio);
                }

                // Back goes to Pause_7 with no transition animation; finish drops this screen so
                // back from there does not return here.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // proximo
        ImageView proximo = findViewById(R.id.right);
        proximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // condition for voice config.
                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    // Forward speaks the next exercise's name, like the timeout path.
                    ttsManager.initQueue(pausa+ejercicio);
                }

                // Pause_8 is also where onCountdownFinish goes, so skipping and timing out end
                // alike.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // dialogo para cerrar la rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other buttons that cover the screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // A plain-text link goes through the system chooser titled "Share with".
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // reverse para que empieze en 0 y vaya a 100%
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        // Shows whole seconds left, rounded down by integer division.
        textView = findViewById(R.id.timer);

        // texto a voz con TTSManager
        ttsManager = new TTSManager();
        // Receives this activity; every later initQueue call in this class speaks through this
        // manager.
        ttsManager.init(this);

        // cuenta regresiva inicial
        final long millisInFuture = duration * 1000L;

        // Started with the full 40000 ms at the end of onCreate; its callbacks match those of the
        // timer Continue builds.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        };
        countDownTimer.start();

    } // end oncreate

    // reauda-gifimageview-palying
    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground starts the GIF again whatever isPaused says; the countdown
        // keeps its own state.
        gifImageView.startAnimation();
    }

    // parar-gifimageview-croring-off
    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while the screen is not visible.
        gifImageView.stopAnimation();
    }

    // deactivante the back button action
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog rather than finishing, and pauses exactly as the close button
        // does.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // dilog finish programm button is pressed
    private class DialogCerrarRutina {

        /**
         * Constructing it builds, wires and shows the dialog; callers discard the instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it, like the close and continue buttons, with the
            // countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled blocks any late timer callback; finishAffinity finishes this
                    // activity and the ones under it in its task, and the routine's overview
                    // activity is then started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the screen's own
                    // Continue button is used.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // al terminar la cuenta regresiva
    private void onCountdownFinish() {
        // Reached only when a timer ends with neither flag set; the bar is zeroed, the whistle and
        // voice run per preferences, and Pause_8 replaces this screen with no animation.
        progressBar.setProgress(0);

        // condition for sound config.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // condition for voice config.
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa+ejercicio);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {

        // Marks DEVICE_ID as a test device and loads the request into the bottom banner; the
        // listener overrides do nothing.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stopping the timer here prevents a callback after destruction; the banner is
            // released after it.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
