/*
 * Shows a 40-second rest screen before the next exercise, with that exercise's name, an animated
 * GIF read from assets and a draining countdown bar. The timer callbacks and the button handlers
 * share two flags and a saved remaining time. Pausing sets isPaused, the timer cancels itself on
 * its next tick, and Continue starts a fresh timer from timeRemaining. When an unpaused countdown
 * ends, an optional whistle and the spoken exercise name play and MainActivity7 opens. Previous
 * and Next jump at once, and close or Back opens a confirm dialog that can exit to
 * Clase13Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity{

    //ADMOB---
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //----

    private TTSManager ttsManager = null;

    /**
     * Default shared preferences, read for the "pito" whistle switch and the "voz" speech switch;
     * a missing key counts as on for both.
     */
    private SharedPreferences sharedPref; //sonido

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. The progress formula also divides by it, so changing it
     * rescales the bar automatically.
     */
    private int duration; //tiempo de determinacion del timer

    /**
     * Set by pause, info, share, close and Back. Each timer tick checks it and cancels the timer
     * once it is true.
     */
    private boolean isPaused;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through Previous, Next or the exit dialog. A running timer then cancels and
     * skips its finish navigation.
     */
    private boolean isCanceled;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue builds its new timer from
     * this value.
     */
    private long timeRemaining;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back. ejercicioName is the upcoming exercise: shown as
     * the title, spoken on finish and Next, and sent to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName; //Nombre del proximo ejercicio
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so rotation cannot recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;

        ejercicio0Name = getResources().getString(R.string.z54);

        ejercicioName = getResources().getString(R.string.z60);
        ejercicioDesc=getResources().getString(R.string.Desc_z60);
        // File name inside the app's assets; it is read into memory just below.
        ejercicioGif="z60.gif";
        ejercicioVideo="dfI5p6mjDFo";

        TextView tituloEjercicio=findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById( R.id.gifImageView );

        try {
            // The GIF view takes raw bytes, so the whole asset is loaded at once. On an
            // IOException the view gets no image and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo
        ), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_13);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        // Set up click listener.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open. onStart restarts the GIF
                // on return, but the countdown waits for Continue.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //ADMOB---
        // Set up bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown lasts 40 seconds.
        duration=Integer.parseInt("40");
        progressBar=findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the other side as progress falls.
        progressBar.setRotation(180);
        textView =findViewById(R.id.timer);

        //Initialize the TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and widened to long.
        long miliseg = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases13NoEquip cdd = new DialogInfoClases13NoEquip(Pause_7.this);
            }
        });

        // Starts counting down from 40000 ms with a tick every 100 ms, using the project's own
        // CountDownTimer through the onTick/onFinish overrides below.
        countDownTimer = new CountDownTimer(miliseg, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick runs every 100 ms and checks the flags, so pausing or leaving stops
                // this timer within one tick; the timer cancels itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds, rounded down; 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) is millis / 400 here. So 40000 ms gives 100, 20000
                    // gives 50, and the last ticks approach 0.
                    int progrees = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progrees);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A countdown stopped by the flags must not play sounds or move on to the next
                // screen.
                if (isPaused || isCanceled) return;
                //AUDIO
                boolean pitoo = sharedPref.getBoolean("pito",true);
                if (pitoo){
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozz = sharedPref.getBoolean("voz",true);
                if (vozz){
                    String text = ejercicioName;
                    // Announces the upcoming exercise as its screen opens.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                //INTENT
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity7 cannot return here.
                finishAffinity();
            }
        }.start();

        //CUADRO DIALOGO CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // Building the dialog shows it immediately; the reference is not used again.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //CONTINUAR
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // Continue only acts after a pause, so at most one timer counts down at a time.
                if (!isPaused) return;
                //AUDIO
                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case it has not yet reached a tick that sees the pause
                // flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded time. duration is unchanged, so the bar continues
                // smoothly; for example, 18300 ms left gives progress 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        // Same finish steps as the first timer: guard, optional whistle and
                        // speech, then move to MainActivity7.
                        if (isPaused || isCanceled) return;
                        //AUDIO
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //INTENT
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                gifImageView.stopAnimation();
                // Only the flag changes here. The timer stops on its next tick, at most about 100
                // ms later, and timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;
                //AUDIO
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //PREVIOUS
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                isPaused = true;
                // Both flags are set so the running timer cancels itself and never reaches its
                // finish navigation after this screen is gone.
                isCanceled = true;
                //AUDIO
                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //Intent
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the finished countdown, finish() closes only this screen, not the
                // activities below it.
                finish();
            }
        });

        //NEXT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                isPaused = true;
                // Cancels the countdown so it cannot also open MainActivity7 after this jump.
                isCanceled = true;
                //AUDIO
                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Intent
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the leave-workout confirmation from its constructor. Nothing keeps the
     * instance, so each close or Back request makes a new dialog.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {	// Listener on the close button
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Stops the countdown first so it cannot open MainActivity7 after the user has
                    // exited.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the class screen; this activity is already finishing.
                    Intent intent = new Intent(getApplicationContext(), Clase13Activity.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Only closes the dialog; the countdown stays paused until the Continue button
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, such as after the detail
        // or share screens; the countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    // GESTION PULSAR BOTON ATRAS
    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It opens the exit dialog
        // and pauses the countdown instead.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ADMOB---
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Registers the test device on the request before it is built and loaded.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());
        // Set the ad listener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
//----

    /**
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is in the background; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish runs after destruction; the flags alone would
        // only stop it on its next tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
