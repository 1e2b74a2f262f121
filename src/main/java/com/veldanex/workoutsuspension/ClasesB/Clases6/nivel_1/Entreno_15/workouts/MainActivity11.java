/*
 * Runs one timed exercise of a routine with a fixed title, a GIF asset and a 35-second countdown,
 * shown as whole seconds and on a rotated progress bar. Every pausing button or back press only
 * sets isPaused, and the arrows and the exit dialog also set isCanceled; the live timer reads
 * these flags each tick and cancels itself. The continue button clears both and replaces
 * countDownTimer with a new timer built from timeRemaining, the value saved by the last unpaused
 * tick. A timer that ends unpaused leads to Pause_12 after an optional whistle and announcement of
 * the next exercise; the right arrow goes there too without the whistle, and the left arrow
 * returns to Pause_11.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Shows the remaining whole seconds.
     */
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. The continue handler declares a local long with the same name,
     * so its tick reaches this field as MainActivity11.this.duration.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Null until near the end of onCreate; only click handlers and timer callbacks use it.
     */
    private TTSManager ttsManager = null;
    /**
     * Cleared only by the continue button; set by pause, info, share, close, back and both arrows.
     */
    private boolean isPaused = false;
    /**
     * The timer currently in charge: first the one from onCreate, then each replacement from
     * continue. onDestroy cancels whichever it holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button, never by the pause button; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, used as the length of the next resumed timer.
     */
    private long timeRemaining = 0;

    /**
     * Set once in onCreate. ejercicioNext is announced by the right arrow and onCountdownFinish,
     * and ejercicioName by the left arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the routine; the countdown stops at its next tick and
                // needs the continue button to restart.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno15(MainActivity11.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_22);
        // The description is the same string as the name.
        ejercicioDesc = getResources().getString(R.string.trx_22);
        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView image1 = findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The asset is read fully into a byte array. An IOException leaves the GIF empty
            // without stopping the rest of the screen.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies captured by the info listener.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen so the countdown cannot expire and move
                // on while it is showing.
                isPaused = true;

                Intent i = new Intent(MainActivity11.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35 seconds.
        int time = Integer.parseInt("35");
        duration = time;


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be set before this call loads an ad into it.
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a running countdown never gets a second timer beside
                // it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the previous timer and starts a fresh one from the last
                // recorded remainder. If timeRemaining is still 0, the timer finishes at once and
                // moves on to the next pause screen.
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long remainingTime) {
                        // Pausing never stops a running timer directly; every pause path sets
                        // isPaused or isCanceled and the timer cancels itself on its next tick, at
                        // most 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            // percentage of the full exercise time still left
                            int progress = (int) (remainingTime / (MainActivity11.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on unpaused ticks, so a later resume starts from the
                            // value last shown before the pause took effect.
                            timeRemaining = remainingTime;
                        }
                    }

                    public void onFinish() {
                        // Without this check, a pause or exit landing between the final tick and
                        // the end would still open Pause_12.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // The voice preference defaults to on; sn_weiter is announced on resuming.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausaText);
                }

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing sets only isPaused; the last timeRemaining is kept for continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaText);
                }

                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the countdown before the activity finishes, so onFinish
                // cannot also open Pause_12 on top of the screen started here.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioString = ejercicioName;
                    // pausa and the current exercise name are joined with no separator.
                    ttsManager.initQueue(pausaText + ejercicioString);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();


            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flags as the left arrow, so the stopped timer cannot also open Pause_12;
                // this path announces the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioString = ejercicioNext;
                    ttsManager.initQueue(pausaText + ejercicioString);
                }

                // The forward target matches the one in onCountdownFinish.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();


            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and the routine is paused behind it.
                new MainActivity11.DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();

                isPaused = true;


            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);

        // Rotated half a turn, so the bar is drawn mirrored.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised after the listeners but before any click can use it.
        ttsManager.init(this);


        // The 1000L literal makes the multiplication long: 35 * 1000L = 35000.
        long millis = duration * 1000L;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the full exercise time still left
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The arrows and exit set both flags before leaving, and this check stops the
                // ended timer from opening Pause_12 a second time.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }


    @Override
    protected void onStart() {
        super.onStart();

        // Only the GIF restarts on becoming visible; if paused, the countdown still waits for the
        // continue button.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back shows the close dialog instead of leaving and pauses the routine behind it.
        new MainActivity11.DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Runs only from a timer's onFinish with neither flag set. It resets the bar, whistles and
     * speaks according to the pito and voz preferences (both default on), then moves to Pause_12.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausaText = getResources().getString(R.string.pausa);
            String ejercicioString = ejercicioNext;
            // The announcement is pausa followed by the next exercise name.
            ttsManager.initQueue(pausaText + ejercicioString);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        //transición
        overridePendingTransition(0, 0);
        // finish drops this screen so the routine does not build up a back stack.
        finish();

    }


//*******************admob Open************************************************************************

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing.
        mBottomBanner.setAdListener(new AdListener() {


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
        if (mBottomBanner != null) {
            // Banner pause and resume follow the activity's lifecycle.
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
        // Cancelling the current timer keeps later ticks from touching views of a destroyed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


//***********************Fin admob Open*********************************************************************


    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor; callers do not keep the instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it without changing flags, leaving the routine
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled keeps a still-ticking timer from moving on after leaving.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, so the class screen started next is not stacked on the routine.
                    finishAffinity();

                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class);
                    startActivity(i);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This button only closes the dialog; the countdown restarts only from the
                    // continue button on the main screen.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

}
