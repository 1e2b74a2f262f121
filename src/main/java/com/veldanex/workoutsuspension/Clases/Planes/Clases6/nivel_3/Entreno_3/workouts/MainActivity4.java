/*
 * Runs one timed exercise step of a workout routine: it shows the exercise name, plays its GIF
 * from assets, and counts down 20 seconds on a progress bar and a seconds label. When the
 * countdown ends, it can play a whistle and announce the next exercise by text-to-speech, then
 * replaces itself with the Pause_5 screen. The flags isPaused and isCanceled are shared by every
 * click handler and by the timer callbacks. Handlers only set these flags, and each running timer
 * checks them on its next tick and stops itself. Continue builds a new timer from the saved
 * remaining time, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.DialogInfoClases6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each running timer cancels itself after its flags change, and its onFinish opens the next screen
 * only while both flags are false.
 */
public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so that this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and the divisor that
     * scales milliseconds to bar progress.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicioVideo;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioDesc;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise; the timer sees it on its next tick, up to
     * 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Holds only the latest timer; continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so that a timer still running cannot open a second next screen
     * from onFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last counted tick; continue starts its new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses, so the user must press continue to go on after
        // closing it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno3(MainActivity4.this);
            }
        });

        /* --- Ejercicio --- */
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ejercicioNext = getResources().getString(R.string.z38);

        ImageView tablaImagen = (ImageView) findViewById(R.id.image);
        tablaImagen.setImageResource(R.drawable.clases_06);

        TextView nameTxt = (TextView) findViewById(R.id.titulo);
        nameTxt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF is read into a byte array before it is handed to the view; if the
            // asset cannot be opened, no animation is set and the rest of setup still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies let the anonymous listener below read these values as they were when
        // setup ran.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Leaving for the detail screen pauses the exercise; the timer is not rebuilt when the
        // user comes back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent ti = new Intent(MainActivity4.this, DetailActivityClases.class);
                ti.putExtra("titulo", titu);
                ti.putExtra("desc", des);
                ti.putExtra("gif", g);
                ti.putExtra("video", v);
                startActivity(ti);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 20, so the first timer runs 20 × 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView iniciar = (ImageView) findViewById(R.id.continuar);
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer may not have reached the tick where it cancels itself, so it
                // is stopped here before its reference is lost.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scale as the first timer, so the bar resumes from
                            // where it stopped; 8000 ms left gives 8000 / 200 = 40.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends after pause or exit must not open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on until the user turns it
                // off; ttsManager is already set here because it is created before onCreate
                // returns.
                if(sharedPref.getBoolean("voz", true)){
                    String ttsGreeting = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsGreeting);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer reads it on its next tick, cancels
                // itself, and leaves timeRemaining at the last counted value.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String ttsGreeting = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsGreeting);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before the screen closes, so the running timer neither counts
                // further nor fires onFinish.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String ttsGreeting = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The spoken text is the pausa string followed directly by the name of this
                    // exercise.
                    ttsManager.initQueue(ttsGreeting + nombre);
                }

                // Opens Pause_4 without a transition animation and closes this screen, so back
                // does not return here.
                Intent siguiente = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String ttsGreeting = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    // Announces the next exercise, as the countdown's natural end does.
                    ttsManager.initQueue(ttsGreeting + nombre);
                }

                // Goes to the same Pause_5 screen that onCountdownFinish opens.
                Intent siguiente = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only pauses; dismissing the dialog with the X or continue leaves the exercise
                // paused until the continue control is pressed.
                new DialogCerrarRutina(MainActivity4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill and empty from the opposite side of its
        // default direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after all listeners are attached; this works because none of them can run until
        // onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts 20000 ms in 100 ms steps, and progress is millis / (20 × 10): 20000 gives 100,
        // 10000 gives 50, and the end gives 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so the label shows 19 as soon as the first tick
                    // reports 19900 ms.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, for example after the
        // detail screen; the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance is its whole use: the constructor creates, wires, and shows the
     * confirm-exit dialog.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes the dialog the same way the X does,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the running timer from opening the next screen while the routine is
                    // being left.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then opens the
                    // routine's overview screen in their place.
                    finishAffinity();
                    Intent siguiente = new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class);
                    startActivity(siguiente);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {

        // Back never leaves directly; it pauses and asks for confirmation first.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick may have left it just above zero.
        progressBar.setProgress(0);

        // The "pito" preference defaults to true, so the whistle plays unless it is turned off.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String ttsGreeting = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(ttsGreeting + nombre);
        }


        // The same move to Pause_5 that the right control makes, with no animation, and this
        // screen is finished so back cannot return to it.
        Intent siguiente = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(siguiente);
        overridePendingTransition(0,0);
        finish();
    }


    private void setUpBottomBanner() {
        // The built request carries the test-device id, so the loaded banner is a test ad on that
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these hooks from calling into a banner that was never found.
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
        // Cancelling here stops a timer that is still running from touching views or starting
        // Pause_5 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
