/*
 * Runs one timed exercise of a workout sequence: it shows the exercise's title and animated gif,
 * counts down a fixed 40 seconds on a text label and a progress bar, then whistles, speaks the
 * next exercise's name and moves on to the following pause screen. The click handlers for pause,
 * continue, info, close, share and the two arrows never stop the timer themselves; they set the
 * shared isPaused and isCanceled flags, and each timer tick checks them. Continuing builds a fresh
 * timer from timeRemaining, the value saved by the last tick. The left arrow opens Pause_2 and the
 * right arrow or a finished countdown opens Pause_3, each replacing this screen without animation.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise data passed to the detail screen; the name and description are both read from the
     * same string resource.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken after the pause text when the screen moves forward to Pause_3.
     */
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds: it sets the first timer's total (40 gives 40000 ms) and scales
     * the progress bar so a full duration reads 100.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the exercise; a running timer only stops at
     * its next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this marks the screen as being left, so onFinish must not open the next
     * pause; continuar clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so ads on that device are served as test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info button pauses the exercise and opens the class info dialog over it.
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno6(MainActivity2.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejercicioNext = getResources().getString(R.string.trx_17);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole gif asset is read into memory and handed to the view; if the asset can't
            // be opened or read, the exception is ignored and the gif view stays empty while the
            // countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif); // The gif file is in the 'assets' folder
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can capture the exercise data.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = findViewById(R.id.info);
        // Tapping the info area pauses and opens the detail screen with the exercise's title,
        // description, gif file name and video id as extras.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                MainActivity2.this.startActivity(intent);

            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the constant string yields 40 seconds.
        duration =  Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Continuar botón
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused screen can be continued, so a tap while running doesn't start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing at 23400 ms left makes the new timer run 23400 ms, and the bar
                // resumes at 58.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled first, because a paused timer may not have ticked
                // again yet and would otherwise keep running beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference defaults to on when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Pausa botón
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag below stops the countdown; the gif stops at once, the timer at its
                // next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }
        });

        // Cerrar rutina botón
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing shows the confirm dialog and pauses underneath it; closing or continuing
                // in the dialog leaves the exercise paused until continuar is tapped.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir rutina botón
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses first so the countdown doesn't finish while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                MainActivity2.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Cambiar activities con flecha izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so neither the tick nor onFinish of the running timer can
                // still open Pause_3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.pausa);
                    String name = ejercicioName;
                    // The announcement is the pause text followed by this exercise's name, since
                    // Pause_2 leads back to it.
                    ttsManager.initQueue(text + name);
                }

                // Goes back to the pause before this exercise
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                MainActivity2.this.startActivity(intent);
                // Passing 0 for both animations swaps screens without a transition, and finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Cambiar activities con flecha derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled stops the countdown here too, so it cannot also open Pause_3 from
                // onCountdownFinish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                // Starts next exercise
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                MainActivity2.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The bar is turned half a round, so its filled part shrinks from the other end as time
        // runs down.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is created here, after the listeners that use it are set but before
        // any of them can run, since clicks only arrive once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown when the activity is created
        final long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets the flags, and the next tick, within 100 ms, stops a
                // running timer.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 20000 ms left divided by 40 * 10 gives 50, half the bar; at 40000
                    // ms it gives 100.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A paused or cancelled timer may still reach its end, and this check keeps it
                // from leaving the screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs whenever the screen becomes visible again, for example on return from the detail
        // screen, while the countdown stays stopped until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it shows the same confirm dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar, which the last tick may have left just above zero.
        progressBar.setProgress(0);

        // The whistle preference also defaults to on.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            Resources res = getResources();
            String text = res.getString(R.string.pausa);
            String next = ejercicioNext;
            // The pause text and the next exercise's name are joined with no separator and queued
            // as one utterance.
            ttsManager.initQueue(text + next);
        }


        // Starts next exercise
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        MainActivity2.this.startActivity(intent);
        // Without a transition animation, and finish keeps this exercise out of the back stack.
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds and shows the confirm dialog from its constructor, so creating an instance is all
     * callers need to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close icon does,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the timer as cancelled so its tick stops it and onFinish can't open
                    // the next pause while the screen closes.
                    isCanceled = true;

                    dialog.dismiss();
                    // All activities of this task below and including this one are finished before
                    // the class overview screen is started.
                    finishAffinity();
                    startActivity (new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));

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
     * Loads one banner ad; both listener callbacks are empty, so load and close events do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    @Override
    public void onResume() {
        super.onResume();

        // The banner is resumed and paused with the activity so it doesn't run while the screen is
        // hidden.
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
        // Cancelling here keeps the timer from calling onFinish and starting Pause_3 after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
