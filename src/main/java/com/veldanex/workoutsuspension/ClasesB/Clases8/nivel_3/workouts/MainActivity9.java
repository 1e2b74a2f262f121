/*
 * Runs one timed exercise. It loads the exercise GIF from assets and counts 50 seconds down on a
 * text view and a rotated progress bar. When time runs out it whistles, speaks the next exercise
 * and replaces itself with Pause_15. Every control writes one of two flags, isPaused and
 * isCanceled. The running timer reads them on each tick and stops itself. timeRemaining keeps the
 * last ticked value, so the continue button can build a fresh timer from that point. The left and
 * right arrows jump straight to Pause_9 or Pause_15. The close button and the back key both open a
 * dialog whose Salir button leaves for Clase8ActivityNivel_3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Exercise data for this screen. These values go to the detail screen and into spoken text.
     * ejercicioNext is what the forward arrow and the end of the countdown announce.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Exercise length in seconds, set to 50 in onCreate. It sets both the timer length (duration *
     * 1000 ms) and the divisor that scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Both flags are written by the buttons and read by every timer. The continue button clears
     * both, and any navigation away sets isCanceled as well.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick. It starts at 0, so pausing before the first tick and
     * then resuming builds a timer of 0 ms.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so turning the device does not rerun onCreate, which
        // would start a new full 50-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and the countdown while the info dialog is up. Nothing here
                // resumes them; the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                 new DialogInfoClases8Nivel3(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo="S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView ejer1;
        ejer1 = findViewById(R.id.image);
        ejer1.setImageResource(R.drawable.clases_b_08);

        TextView txtName = findViewById(R.id.titulo);
        txtName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed. The GIF view stays empty while
        // the countdown still runs.
        try {
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them. They hold the field
        // values as of this point in onCreate.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String resource = ejercicioGif;
        final String resource2 = ejercicioVideo;
        ImageView nextWorkout;
        nextWorkout = findViewById(R.id.ejer9);
        nextWorkout.setImageResource(R.drawable.ic_tool_8);

        LinearLayout nextWorkout2 = findViewById(R.id.info);
        nextWorkout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the detail screen. Coming back does not resume the
                // countdown; the user must press continue.
                Intent mainIntent = new Intent(MainActivity9.this, DetailActivityClases.class);
                mainIntent.putExtra("titulo", title);
                mainIntent.putExtra("desc", description);
                mainIntent.putExtra("gif", resource);
                mainIntent.putExtra("video", resource2);
                startActivity(mainIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration comes from this fixed text, not from sharedPref. "50" parses to 50 seconds.
        String settDuration = "50";
        duration = Integer.parseInt(settDuration);

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // The banner view must be assigned before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the countdown is paused, so tapping continue while it runs
                // changes nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value. For example, pausing at 31,400 ms rebuilds a
                // 31,400 ms timer.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a new timer. The old one is cancelled just above, so only
                // the newest timer keeps updating the UI.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Every pause, navigation or dialog path only sets a flag, and the timer
                        // cancels itself on its next tick, within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the value, so at 49,950 ms the label reads
                            // 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 50 the divisor is 500. Progress runs from 100 at
                            // 50,000 ms down to 0; at 31,400 ms it is 62 and at 49,950 ms it is
                            // 99.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or exit flag was set must not move
                        // on to Pause_15.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voz preference counts as on when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech_weiter = getResources().getString(R.string.sn_weiter);
                    String msgOnlySpeech = speech_weiter;
                    // ttsManager is assigned later in onCreate. Click handlers only run after
                    // onCreate has returned, so it is set by then.
                    ttsManager.initQueue(msgOnlySpeech);
                }
            }
        });

        ImageView buttonPausa;
        buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only the flag. timeRemaining keeps the last tick's value for the continue
                // button to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech_pausa = getResources().getString(R.string.sn_pause);
                    String msgOnlySpeech = speech_pausa;
                    ttsManager.initQueue(msgOnlySpeech);
                }
                isPaused = true;
            }
        });

        ImageView workoutLeft;
        workoutLeft = findViewById(R.id.left);
        workoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled makes sure the running timer stops and does not fire
                // onCountdownFinish after this screen has moved on to Pause_9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech_pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name.
                    String msgOnlySpeech = speech_pausa + ejercicio;
                    ttsManager.initQueue(msgOnlySpeech);
                }
            Intent mainIntent = new Intent(MainActivity9.this, Pause_9.class);
            startActivity(mainIntent);
                // A zero animation makes the switch to Pause_9 immediate. finish removes this
                // screen, so back from Pause_9 does not return here.
                overridePendingTransition(0,0);
             finish();
            }
        });

        ImageView workoutRight;
        workoutRight = findViewById(R.id.right);
        workoutRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, but goes forward to Pause_15 and announces
                // ejercicioNext.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech_pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String msgOnlySpeech = speech_pausa + ejercicio;
                    ttsManager.initQueue(msgOnlySpeech);
                }
                // onCountdownFinish also goes to Pause_15, so skipping forward and letting the
                // time run out land on the same screen.
                Intent mainIntent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(mainIntent);
               overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose;
        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                 // Closing only pauses. Leaving happens through the dialog's Salir button. Its
                 // Continuar button just dismisses the dialog, and the countdown stays paused
                 // until the on-screen continue button is pressed.
                 new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then sends a plain-text store link through the system chooser. The
                // countdown stays paused after coming back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });




        progressBar=findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the mirrored direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 * 1000 = 50,000 ms. The int product is widened to long when assigned.
        long millisInFuture = duration * 1000;
        // This first timer starts at once, without waiting for any button, and ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000) ));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Building this object shows the leave-workout dialog at once. Its buttons act on the outer
     * activity's flags and navigation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the custom layout's own shape
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                    // Stops the timer before the task is cleared, so no finishing timer can open
                    // Pause_15 afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it with the same affinity, then
                    // starts Clase8ActivityNivel_3.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
         // Back never leaves directly. It opens the same dialog and pauses, just like the close
         // button.
         new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches zero without having seen a pause or cancel flag. It always
     * moves on to Pause_15.
     */
    private void onCountdownFinish() {
        // on Countdown finish, switch to the next workout item
        progressBar.setProgress(0);
        // The pito preference, like voz, counts as on when it was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech_pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String msgOnlySpeech = speech_pausa + ejercicio;
            ttsManager.initQueue(msgOnlySpeech);
        }
        Intent mainIntent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(mainIntent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(bottomBannerAdRequest);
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
        // findViewById returns null if the layout has no view with that id, which is why the
        // banner is checked here and in the methods below.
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
        // Cancels the last timer so it cannot tick after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
