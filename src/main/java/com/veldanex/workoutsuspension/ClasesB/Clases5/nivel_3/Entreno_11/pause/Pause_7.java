/*
 * Runs a 35-second countdown screen that shows the trx_19 exercise name, its looping gif and a
 * bottom banner ad, then opens MainActivity7. One CountDownTimer at a time drives the seconds text
 * and the progress bar. The isPaused and isCanceled flags are shared by every button and timer
 * callback: they make a running timer cancel itself on its next tick, and they make onFinish do
 * nothing. Continue builds a fresh timer from timeRemaining, the last value a running tick
 * recorded. An untouched countdown optionally whistles and speaks the name, opens MainActivity7
 * and calls finishAffinity; the arrow buttons leave early to MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It is set to 35 in onCreate and is also the base of the
     * progress divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops or leaves the screen. Timers check it on each tick and cancel
     * themselves, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer that is still scheduled
     * neither updates views nor starts the next activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue starts its new timer from this value,
     * so the countdown resumes where it stopped rather than from 35 s.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken only by the left arrow. ejercicioName is the title here and is
     * spoken when the countdown ends or the right arrow is used.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so turning the device does not recreate the activity and restart the
        // countdown from 35 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Stopping the gif and setting isPaused halts the countdown at its next tick while
                // the info dialog is up. It resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno11 dialogInfo =  new DialogInfoClases5Nivel3Entreno11(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_19);
        // The description reads the same string resource as the title, so the detail screen
        // receives the trx_19 text for both.
        ejercicioDesc = getResources().getString(R.string.trx_19);
        ejercicioGif = "trx_19.gif";
        ejercicioVideo = "IOi_UpRf5a4";

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the asset is read whole into an array; if it fails, the
        // countdown and buttons below are still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the gif is simply not shown if the asset can't be read
        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and paints it entirely in colorRojo, which marks the
        // ejer7 indicator.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies let the anonymous click listener below capture the exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The title, description, gif asset name and video id go as string extras under
                // these keys. After returning, the countdown stays paused until continue is
                // pressed.
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, which loads the ad into it.
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; tiempo below turns it into 35000 ms.
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn flipped, so the falling progress value shrinks
        // toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because the timer's onFinish and most buttons queue
        // speech through it.
        ttsManager.init(this);

        int tiempo = 1000 * duration;

        // Ticks every 100 ms over 35000 ms.
        countDownTimer = new CountDownTimer(tiempo, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how a pause takes effect: the timer stops at
                // the first tick after a flag is set, without any caller holding it.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Whole seconds are truncated; for example, 12400 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage of the full 35 s. The divisor is 35 * 10 = 350, so
                    // 35000 ms gives 100, 17500 ms gives 50, and anything under 350 ms gives 0.
                    final int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so after a pause it holds the value continue
                    // resumes from.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or an exit must not whistle, speak or
                // navigate.
                if (isPaused || isCanceled) return;

                // Both cues default to on when the pito or voz preference has never been stored.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String toSay = ejercicioName;
                    ttsManager.initQueue(toSay);
                }
                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from MainActivity7 does not return here. The arrow
                // buttons use finish instead.
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                // The dialog shows itself from its constructor. Closing it without exiting leaves
                // isPaused true, so the countdown stays stopped.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_7.this);


                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String toSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSay);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled directly as well, in case it has not yet reached the
                // tick that would cancel it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress =  (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String toSay = ejercicioName;
                            ttsManager.initQueue(toSay);
                        }

                        progressBar.setProgress(0);

                        // Same exit as the first timer: MainActivity7 opens and the task's screens
                        // below are finished.
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and timeRemaining keeps its last value.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String toSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSay);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                // Both flags are set before leaving so the still-scheduled timer cannot reach
                // onFinish and open MainActivity7 after MainActivity6 has started.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces ejercicio0Name, the trx_12 string, instead of this
                    // screen's exercise.
                    String toSay = ejercicio0Name;
                    ttsManager.initQueue(toSay);
                }
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String toSay = ejercicioName;
                    ttsManager.initQueue(toSay);
                }
                // Skips the rest of the countdown. Unlike the natural end, no whistle plays and
                // only this activity is finished.
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again, for example after the detail
        // screen. The countdown stays paused because isPaused is not cleared here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so creating an instance is all
     * a caller does and the instance need not be kept.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cancelar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown remains stopped until the
                    // continue button.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the still-scheduled timer from navigating after this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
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
        // super is not called, so back never closes the screen directly; it shows the exit dialog
        // and pauses instead.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks below are
        // empty, so load and close events have no effect.
        AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Resume and pause are forwarded to the AdView so the banner follows the activity
        // lifecycle; the null checks skip this when no banner view was found.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels a timer that is still counting when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
