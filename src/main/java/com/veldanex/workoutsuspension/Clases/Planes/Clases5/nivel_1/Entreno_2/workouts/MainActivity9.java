/*
 * Runs one timed exercise screen: a 35-second countdown drives a seconds label and a reversed
 * progress bar while a GIF loaded from assets demonstrates the move, and optional whistle and
 * spoken cues mark pauses and transitions. When the countdown ends, or the right arrow is tapped,
 * it opens Pause_15 and finishes; the left arrow opens Pause_9 instead. The flags isPaused and
 * isCanceled, plus timeRemaining, are shared between the click handlers and the timers. Pausing
 * only raises a flag that the next tick acts on, and resuming builds a new timer from the saved
 * remainder. Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Length of the countdown in seconds; also the divisor base for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share and close; the running timer cancels itself on its next tick once
     * it sees this, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or exit), so no tick or finish callback advances
     * the workout afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses both the animation and the countdown; nothing here
                // resumes them, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused =true;

                DialogInfoClases5Nivel1Entreno2 dialogInfoClases5Nivel1Entreno2 = new DialogInfoClases5Nivel1Entreno2(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_05);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies for the listener below to put into the detail screen's extras.
        final String  titu = ejercicioName;
        final String  des = ejercicioDesc;
        final String  g = ejercicioGif;
        final String  v = ejercicioVideo;

        // Only the ejer9 slot receives an icon; ejer11 to ejer15 are hidden below.
        ImageView img8 = findViewById(R.id.ejer9);
        img8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        img8 = findViewById(R.id.ejer11);
        img8.setVisibility(View.GONE);

        img8 = findViewById(R.id.ejer12);
        img8.setVisibility(View.GONE);

        img8 = findViewById(R.id.ejer13);
        img8.setVisibility(View.GONE);

        img8 = findViewById(R.id.ejer14);
        img8.setVisibility(View.GONE);

        img8 = findViewById(R.id.ejer15);
        img8.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the first timer is built with 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


            ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while running, so repeated presses never stack a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer before replacing it, in case it has not yet seen the
                // pause flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, so a pause at 20400 ms resumes at 20400
                // ms, losing at most the time since the last tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer: a paused or canceled state cancels
                        // this timer instead of updating the display.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration * 10 = 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the value falls toward 0 as time runs out.
                            int progressValue = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() { if (isPaused || isCanceled) return; onCountdownFinish(); }}.start();
                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)){
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);                }}});
            ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused is all a pause does; the timer cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);                }
                isPaused =true;
            }});
            ImageView ir_ejercicio_atras = findViewById(R.id.left);
            ir_ejercicio_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving so this screen's timer cannot also fire
                // onCountdownFinish and open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String nowNext = ejercicioName;
                    // Going back announces the current exercise's name after the pause phrase.
                    ttsManager.initQueue(pausa + nowNext);}

                Intent ir_ejercicio_atras = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(ir_ejercicio_atras);
                // Disables the transition animation and finishes this screen so back does not
                // return to it.
                overridePendingTransition(0, 0);
                finish();
            }});
        ImageView ir_ejercicio_sigue = findViewById(R.id.right);
        ir_ejercicio_sigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String nowNext = ejercicioNext;
                    // Going forward announces the next exercise, matching what onCountdownFinish
                    // says.
                    ttsManager.initQueue(pausa + nowNext);}

                Intent ir_ejercicio_sigue = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(ir_ejercicio_sigue);
                overridePendingTransition(0, 0);
                finish();
            }});

        ImageView img_cerrar = findViewById(R.id.buttonClose);
        img_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it immediately; the object itself is not kept.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});


        // These views and ttsManager are assigned before the first timer starts because its ticks
        // and the continue handler use them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the falling progress value drain from the opposite
        // side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first timer starts as soon as the screen is created; later timers come only from the
        // continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() { if (isPaused || isCanceled) return; onCountdownFinish(); }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        /**Creamos un anuncio con el 'Id' proporcionado en la consola AdMob*/
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();


        // Reloads after each close so a fresh interstitial is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                //Carga de nuevo el intersticial
                requestNewInterstitial();
            }
        });

        // Initial load, so an ad can be ready by the time the user leaves through the close
        // dialog.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never calls super, so it opens the exit confirmation and pauses rather than leaving
        // directly.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // The whistle uses the "pito" preference, also on by default, independently of the voice
        // setting.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String nowNext = ejercicioNext;
            ttsManager.initQueue(pausa + nowNext);}
        // Natural completion leads to the same Pause_15 screen as the right arrow.
        Intent ir_ejercicio_sigue = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(ir_ejercicio_sigue);
        overridePendingTransition(0, 0);
        finish();
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(
                Context context) {

            // Title-less, cancelable dialog with a transparent window so only the layout's own
            // shape shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses; the workout stays paused until the continue
            // button is used.
            buttonCerrar.setOnClickListener(new View.OnClickListener() { // cerrar dialogo
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Finishes every activity in this task, then reopens the plan screen and shows
                    // the interstitial over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
                    mInterstitialAd.show();
                    // Marks the screen canceled so a timer still alive cannot advance after the
                    // exit.
                    isCanceled = true;
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});

            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // Each request registers DEVICE_ID as a test device; the same builder pattern is used for
        // the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Listener callbacks are empty, so banner load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdClosed() {}
        });
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer was created last, either the first one or one built by continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**Creamos la solicitud del intersticial*/
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading replaces the interstitial's pending ad; show() in the exit dialog uses whatever
        // has loaded by then.
        mInterstitialAd.loadAd(adRequest);
    }
}
