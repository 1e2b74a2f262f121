/*
 * Runs a 40-second countdown that shows the upcoming exercise's name, looping GIF and detail link,
 * then opens MainActivity6 and clears the task when time runs out. Every control reads or sets the
 * shared flags isPaused and isCanceled, plus timeRemaining. Timer callbacks check the flags on
 * each tick, so pausing halts the count. Continue builds a fresh timer from timeRemaining.
 * Previous, next and the exit dialog set isCanceled before leaving, so an old timer cannot
 * navigate later. Voice and whistle cues depend on two preferences, and banner and interstitial
 * ads follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.DialogInfoClases6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    //anuncio
    private InterstitialAd mInterstitialAd;
    /**
     * Device id passed to both ad request builders, in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private AdView mBottomBanner;

    //Variables
    private TextView textView;
    /**
     * Default preferences, read each time a cue is due: "pito" gates the whistle and "voz" gates
     * spoken text, and both default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so it must stay
     * nonzero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager tm = null;
    /**
     * Set by every control that halts or leaves the countdown and cleared only by Continue; timer
     * callbacks check it, so a running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (previous, next, exit), so a leftover timer's finish
     * handler never launches another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; Continue restarts from this
     * value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info Inicio
        ImageView dialogInfo = findViewById(R.id.buttonInfoClases);
        // Halts the GIF and the countdown before creating the info dialog; the countdown stays
        // halted until Continue is pressed.
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // stop_pause_animation
                isPaused = true;

                DialogInfoClases6Nivel1Entreno18 mDialog = new DialogInfoClases6Nivel1Entreno18(Pause_6.this);
            }
        });
        //Dialog info Fin

        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        final TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because the view takes raw bytes; if the asset
        // cannot be opened the exception is swallowed, the view stays empty and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); // start_play_animation
        } catch (IOException ex) {
        }
        //fin del Gif

        ImageView ej6 = findViewById(R.id.ejer6);
        ej6.setImageResource(R.drawable.ic_ejercicios);
        //Color Icon Ejercicio ( Rojo )
        ej6.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; onStop then stops the GIF and onStart
        // restarts it on return, but the timer waits for Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // stop_pause_animation
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        // AdView mBottombanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//===============================================================================================
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 40 seconds, parsed from a string.
        String segundos = "40";
        duration = Integer.parseInt(segundos);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the shrinking progress drains from the other
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTS manager, initialised before any cue, carries every spoken cue through initQueue.
        tm = new TTSManager();
        tm.init(this);

        // 40 × 1000 gives 40000 ms; the 100 ms tick keeps the seconds label and the bar moving
        // smoothly.
        long timeOr = duration * 1000;
        countDownTimer = new CountDownTimer(timeOr, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39 and the last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The divisor is 40 × 10 = 400: 40000 ms gives 100, 20000 gives 50 and 399
                    // gives 0, the percentage of the full 40 seconds left.
                    int pro = (int)(millisUntilFinished/ (duration*10) );
                    progressBar.setProgress(pro);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or cancel does nothing, so a halted
                // screen never advances by itself.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    tm.initQueue(name);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and those below it in the task, so
                // pressing back in MainActivity6 cannot return here.
                finishAffinity();

            }
        }.start();

        ImageView stop = findViewById(R.id.buttonClose);
        stop.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Close opens the exit confirmation and halts GIF and countdown; leaving the
                // dialog without exiting keeps them halted.
                DialogCerrarRutina mDialog = new DialogCerrarRutina(Pause_6.this); // dialog cerrar rutina
                gifImageView.stopAnimation(); // stop_pause_animation
                isPaused = true; // play_pause_relog
            }
        });

        //Compartir Clases
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // stop_pause_animation
                isPaused = true; // play_pause_relog

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused after returning.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                Pause_6.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //Share Clases fin

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.sn_weiter);
                    tm.initQueue(name);
                }
                gifImageView.startAnimation(); // start_play_animation
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeOr = timeRemaining;
                // Cancels the old timer before the reference is replaced; it has normally already
                // cancelled itself on the first tick after pausing.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The restarted timer mirrors the first one, but progress still divides by the
                // full duration: resuming at 15000 ms shows 37 (15000 / 400, truncated), not a
                // refilled bar.
                countDownTimer = new CountDownTimer(timeOr, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int pro = (int)(millisUntilFinished/ (duration*10) );
                            progressBar.setProgress(pro);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            tm.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
///=================
        ImageView pause = findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer stops on its next tick, up to 100 ms later,
        // and timeRemaining keeps that last value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // stop_pause_animation
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.sn_pause);
                    tm.initQueue(name);
                }
            }
        });

        //Cambiar Ejercicio Pause Clases
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer stops and its finish
                // handler cannot open MainActivity6 on top of MainActivity5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicio0Name;
                    tm.initQueue(name);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish, unlike finishAffinity, closes only this screen and leaves the rest of
                // the task.
                finish();
            }
        });

        //Cambiar Ejercicio Play Clases
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    tm.initQueue(name);
                }

                // Skips the remaining countdown and opens the same screen the countdown would
                // reach, announcing the upcoming exercise.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


//====================
        //Anuncio Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, a new one is requested so a later exit has an ad to
        // show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load starts here; the exit dialog's show() can only display an ad once a load has
        // completed.
        requestNewInterstitial();
    }
///============
    //OnStart
    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible, whatever isPaused holds, so
        // after returning the GIF moves while the countdown is still halted.
        gifImageView.startAnimation(); // start_play_animation
    }//Fin OnStart

    //onStop
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation(); // stop_pause_animation
    }//Fin OnStop

    //onBackPressed
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and halts the GIF and countdown
        // just as the close button does.
        DialogCerrarRutina mDialog = new DialogCerrarRutina(this); // dialog cerrar rutina
        gifImageView.stopAnimation(); // stop_pause_animation
        isPaused = true; // play_pause_relog
    } //Fin onBackPressed

    //Anuncio Intersticial
    private void requestNewInterstitial() {
        // Called once at startup and again after each interstitial closes; each call builds a
        // fresh request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    } //fin Anuncio Intersticial

    //BottomBaner
    private void setUpBottomBanner() {

        com.google.android.gms.ads.AdRequest adRequesti = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The banner loads as soon as it is set up in onCreate; its listener callbacks are empty.
        mBottomBanner.loadAd(adRequesti);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }// Fin BottomBaner

    // Metodos OnResume OnPause OnDestroy
    @Override
    public void onResume() {
        super.onResume();

        // The null checks skip banner lifecycle calls if the view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }// Fin Metodo OnResume
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }// Fin Metodo onPause
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks and the finish handler from touching views or starting
        // MainActivity6 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }// Fin Metodo onDestroy

    //Clase Dialog Cerrar Rutina

    private class DialogCerrarRutina{

        /**
         * The constructor builds and shows the dialog itself, so callers never keep the object.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            // The no-title feature must be requested before setContentView, which is why it comes
            // first.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE); // sin titulo
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // fondo transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btncerrardialog = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown and
            // GIF stay paused until the play button is pressed.
            btncerrardialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Exit finishes this activity and those below it in the task, opens
                    // Clase6Nivel1Entreno18, shows the interstitial and marks the countdown
                    // canceled so its callbacks stop.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));

                    //Anuncio Intersticial
                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }
}
