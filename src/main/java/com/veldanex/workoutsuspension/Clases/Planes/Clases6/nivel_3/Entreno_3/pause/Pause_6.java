/*
 * Runs a timed rest screen whose countdown state lives in fields shared by every listener:
 * isPaused, isCanceled and timeRemaining. Controls that interrupt or leave the countdown do not
 * stop the timer directly. They set flags that the timer checks on its next 100 ms tick, where it
 * cancels itself, and its onFinish returns early while either flag is set. Resuming replaces the
 * timer with a new one built from timeRemaining. Whichever timer ends normally runs the same
 * whistle, speech and navigation steps. The close button and the back key open the same inner
 * dialog, which can abandon the workout.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.DialogInfoClases6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 5 of this workout. It counts down a fixed 10 seconds, then
 * opens MainActivity6. The countdown can be paused and resumed, or skipped back to MainActivity5
 * or ahead to MainActivity6.
 */
public class Pause_6 extends AppCompatActivity {


    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Countdown length in seconds. It sets the timer length and is also the divisor base for the
     * progress bar, so both stay in step.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts the countdown. The running timer reads it on each tick
     * and cancels itself when it is set, and only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (previous, next, or Salir in the dialog). It keeps
     * onFinish from launching MainActivity6 after another screen has been chosen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The play button uses it as the
     * length of the replacement timer, so a resume continues from where the pause took effect.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;


    //Banner
    private AdView mBottomBanner;
    //Ads Request
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown. Dismissing it does not resume anything;
                // the user must tap play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno3(Pause_6.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // Final copies so the anonymous info listener below can capture them for the detail
        // screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The gif bytes are read whole from the app's assets and handed to the view. Animation
        // starts here and is also restarted in onStart.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioNum = findViewById(R.id.ejer6);
        ejercicioNum.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the colorRojo color, marking
        // this position in the row of exercise indicators.
        ejercicioNum.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. When the user comes back,
                // onStart restarts the gif, but the timer stays paused until play is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        //Banner Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds for this rest.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // The TTS manager is created before the timer starts, so onFinish and the button handlers
        // always find it set.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        long millisInFuture = duration*1000; //10 seconds
        long countDownInterval = 100; //0.1 second
        // Ticks every 100 ms for duration*1000 = 10000 ms. Each unpaused tick updates the digits,
        // the bar and timeRemaining. A paused or canceled tick calls cancel() on this same timer
        // instead.
        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows 9 and the last second shows 0.
                    textView.setText((millisUntilFinished / 1000) + "");
                    // With duration 10 the divisor is 100, so 10000 ms gives 100, 6400 ms gives 64
                    // and the bar reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences default to true when unset, so the whistle and the spoken name
                // play unless the user turned them off.
                if (sharedPref.getBoolean("pito",true)){SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz",true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this, com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.workouts.MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity clears this whole task, so Back from MainActivity6 does not
                // return here or to earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown paused. Choosing Continuar or dismissing
                // the dialog leaves it paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown before the chooser opens, so the rest does not run
                // out while another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                String href = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, href);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView playButton = (ImageView) findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the countdown is running, so a second timer is never started
                // on top of the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming after a pause at 6400 ms builds a 6400 ms timer. Progress is still
                // divided by the full duration, so the bar continues from 64 instead of jumping
                // back to 100.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; //0.1 second
                // The old timer is canceled before it is replaced, so only one timer can be
                // ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText((millisUntilFinished / 1000) + "");
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    // Same end sequence as the first timer's onFinish, so a resumed rest leads to
                    // MainActivity6 and clears the task the same way.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)){
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is enough; the running timer cancels itself on its next tick,
                // at most 100 ms later, keeping timeRemaining from that last unpaused tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // launching MainActivity6 from onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    // Announces ejercicio0Name before moving back. This is the only place that
                    // field is used.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                final Intent intent = new Intent (Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish ();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the previous button. The voice announces the exercise that
                // MainActivity6 is about to show.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                final Intent intent = new Intent (Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish ();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The gif is restarted each time the screen becomes visible again, independent of whether
        // the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The default back behavior is not invoked. Back opens the exit dialog and pauses the
     * countdown instead of closing the screen.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once. The object is not kept. Being an inner class
     * lets its buttons set isCanceled and call finish and startActivity on this activity.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes the dialog like Continuar, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape and corners show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set so a tick arriving before destruction cannot let onFinish
                    // open MainActivity6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() only marks the activity to close and does not return, so the plan
                    // screen is still started here.
                    startActivity((new Intent(getApplicationContext(),Clase6Nivel3Entreno3.class)));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device. Both listener callbacks
     * are empty, so load and close events change nothing.
     */
    private void setUpBottomBanner(){

        //AdRequest
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Canceling the timer on destruction stops later ticks from touching views of a finished
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
