/*
 * Runs one timed exercise screen: it shows the exercise title, an animated gif from assets, and a
 * 40-second countdown as a seconds label and a progress bar, with optional speech and whistle
 * cues. Two shared flags control it: isPaused, set by pause and by any button that opens another
 * screen or dialog, and isCanceled, set when leaving. A running timer checks the flags on each
 * tick and cancels itself once either is set, while timeRemaining keeps the time left so continue
 * can start a new timer from there. When the countdown ends unpaused, or the forward arrow is
 * pressed, the screen announces the next exercise and is replaced by Pause_4; the back arrow goes
 * to Pause_3. A banner ad loads with the screen and follows its resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * While true, ticks stop updating the views and the running timer cancels itself; only
     * continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so a late tick or onFinish does nothing.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    /**
     * Milliseconds left as of the last unpaused tick; continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken before moving to Pause_4 from both the forward arrow
     * and the countdown end.
     */
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z19);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Convert .gif into gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // saving bytes array from gif/binary
        try {
            // The gif is read fully into memory before the view animates it; an IOException leaves
            // the view without bytes and onCreate continues.
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);

            // Init GifImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final snapshots of the exercise data read by the info listener when clicked.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image1 = (ImageView)findViewById(R.id.ejer3);
        image1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick and stays paused after returning from the
                // detail screen until continue is pressed.
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo1);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds: 40000 ms for the first timer and the base of the progress percentage.
        duration = Integer.parseInt("40");

        ImageView more = (ImageView)findViewById(R.id.buttonInfoClases);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the info dialog shows it; the local variable is not used
                // afterwards.
                DialogInfoClasesM5NoEquip info = new DialogInfoClasesM5NoEquip(MainActivity3.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only checks isPaused, then replaces any existing timer with one that
                // starts from timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining,100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the 40 s duration: 40 * 10 = 400, so 40000 ms gives
                            // 100, 10000 gives 25, and anything under 400 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else{
                            // Stops this timer for good once paused or left; a resume always
                            // builds a new timer.
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Reaching zero after a pause or leave must not move on to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken unless "voz" is stored as false.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }

                // Read on the next tick, so the countdown stops within one 100 ms interval.
                isPaused = true;
            }
        });

        ImageView back = (ImageView)findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the timer, which is not cancelled here, neither ticks nor
                // finishes after this screen closes.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }

                // Back goes to Pause_3 and announces this exercise's name.
                Intent next = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView forward = (ImageView)findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag handling as the back arrow before switching screens.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String nextName = ejercicioNext;
                    ttsManager.initQueue(text + nextName);
                }

                // Forward goes to Pause_4 and announces the next exercise, just as a finished
                // countdown does.
                Intent next = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end as the value drops.
        progressBar.setRotation(180);
        textView =(TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // The first countdown, 40 * 1000 = 40000 ms, starts right away. Its body is the same as
        // the one continue builds.
        countDownTimer = new CountDownTimer(duration * 1000,100){
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else{
                    this.cancel();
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
        // Will make gif animated
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero without being paused or canceled. It plays the whistle
     * unless "pito" is false, announces the next exercise, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish(){
        // Only the progress bar is reset; timeRemaining and the label stay as they were because
        // the screen is replaced right after.
        progressBar.setProgress(0);

        // Play Sound
        if(sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(this.getApplicationContext());

        if(sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        // The screen change comes after the sound and speech are started, and finish drops this
        // screen from the back stack.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads one banner request; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Exit confirmation built and shown in its constructor; it needs the activity's isCanceled and
     * finish, so it is an inner class.
     */
    private class DialogCerrarRutina{

        private  DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing only hides the dialog; the countdown stays paused until continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the still-running timer from finishing into Pause_4. finish
                    // only marks the activity to close, so the startActivity after it still runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: the dialog goes away and the countdown stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any running timer from touching the views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }
}
