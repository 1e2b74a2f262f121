/*
 * Runs one timed exercise screen in the middle of a class sequence: it shows the exercise name and
 * its GIF, counts down 20 seconds with a text readout and a progress bar, and gives spoken and
 * whistle cues depending on the "voz" and "pito" preferences. Controls and the timer share two
 * flags. Setting isPaused or isCanceled makes the running timer cancel itself on its next tick.
 * Continue builds a new timer from timeRemaining. When the count ends, or when the right arrow is
 * pressed, it announces the next exercise and moves to Pause_4. The exit dialog closes this screen
 * and the ones below it, then reopens the class screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; the handlers that speak run only on clicks or timer
     * callbacks after that.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    /**
     * Setting either flag makes the next onTick cancel the timer and makes onFinish skip
     * onCountdownFinish. isCanceled marks leaving the screen, while isPaused marks a pause that
     * Continue can undo.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused, and the starting point for the timer
     * that Continue builds.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken before moving forward by the right arrow or when the
     * count ends.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the info dialog opens makes the timer cancel itself on its next
                // tick; it resumes only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(MainActivity3.this);
                }
            });

        // Fixed content for this exercise and its successor; the first four are copied into finals
        // below for the detail Intent.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if it
            // cannot be opened the exception is dropped and the screen runs without animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imagenEjerc3 = (ImageView)findViewById(R.id.ejer3);
        imagenEjerc3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the extra keys "titulo", "desc",
                // "gif" and "video"; after returning, the countdown stays paused until Continue.
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 20 seconds; this sets both the countdown length and the progress scale.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btncontinuar = findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remaining = timeRemaining;

                // Without this, a pause and Continue within one tick interval would leave the old
                // timer running next to the new one, because its next tick would find isPaused
                // false again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts only the remaining time, while the progress divisor still
                // uses the full duration, so the bar continues from its paused level.
                countDownTimer = new CountDownTimer(remaining, 100) {// 1sec= 1000, Adjust the milliseconds here
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Actualizar progressBar. 1. Restar la cantidad de tiempo transcurrido
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This gives the percentage of the full duration still left: with
                            // duration 20 the divisor is 200, so 20000 ms gives 100, 7000 gives 35
                            // and 199 gives 0. The text shows whole seconds rounded down.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer, so it doesn't keep running in the background
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or exit during the last interval can still reach onFinish, so
                        // the flags are checked again before moving on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)){
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView btnpausa = findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag; the timer notices the flag on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }

                isPaused = true;

                }
            });

        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so any pending onFinish does nothing after
                // this screen is finished. The cue joins the "pausa" string with the current
                // exercise name.
                isPaused = true;
                isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)){
                        String ttsText = getResources().getString(R.string.pausa);
                        String ejer = ejercicioName;
                        ttsManager.initQueue( ttsText + ejer);
                    }

                    // Left goes to Pause_3 and right goes to Pause_4; the transition animation is
                    // turned off for both.
                    Intent intent = new Intent(MainActivity3.this,Pause_3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The right arrow has the same effect as a finished count: it announces
                // ejercicioNext and moves to Pause_4, but it also sets the flags so the running
                // timer stops.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ttsText = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue( ttsText + ejer);
                }

                Intent intent = new Intent(MainActivity3.this,Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The dialog shows itself from its constructor; the pause set here remains after the
            // dialog is dismissed.
            new DialogCerrarRutina(MainActivity3.this);

            gifImageView.stopAnimation();
            isPaused = true;
        }});

        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers the store link as plain text through the system chooser; the workout is
                // paused first.
                Intent i = new Intent("android.intent.action.SEND");
                i.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(i, "Share with"));

            }});

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after every listener is registered; the listeners speak only on clicks, which
        // arrive after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long; 20 gives 20000 ms.
        final long totalDuration = duration * 1000;

        // First countdown from the full duration with an interval argument of 100 ms; its handlers
        // match the ones Continue builds.
        countDownTimer = new CountDownTimer(totalDuration, 100) {// 1sec= 1000, Adjust the milliseconds here
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Actualizar progressBar. 1. Restar la cantidad de tiempo transcurrido

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer, so it doesn't keep running in the background
                    cancel();
                }
            }

            // A pause or exit during the last interval can still reach here, so the flags decide
            // whether to move on.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * The GIF runs while the screen is visible and stops when it is hidden; these callbacks do not
     * touch the timer or the flags.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    };

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; like the close button, it opens the exit dialog and
        // pauses.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without being cancelled; it moves on to the Pause_4
     * screen and closes this one.
     */
    private void onCountdownFinish() {
        // No flag needs setting here because the timer has already finished and finish() below
        // ends the screen.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ttsText = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(ttsText + ejer);
        }

        // This is the same destination as the right arrow, so finishing the count and skipping
        // ahead lead to the same screen.
        Intent intent = new Intent(MainActivity3.this,Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once from onCreate with a request tagged with DEVICE_ID; both
     * listener callbacks do nothing.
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
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused and resumed with the activity; the checks guard against it not
        // having been found.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here stops ticks that would otherwise keep updating the views of a destroyed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers create it only for
     * that effect. The close icon and the continue button just dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending tick or finish from acting. finishAffinity then
                    // finishes this activity and the ones below it in the task that share its
                    // affinity, before the class screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase4Nivel2Entreno4.class));
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout stays paused after this; the timer restarts only through the
                    // Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
