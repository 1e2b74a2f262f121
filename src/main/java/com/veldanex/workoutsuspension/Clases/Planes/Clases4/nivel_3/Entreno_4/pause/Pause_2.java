/*
 * Runs a ten-second countdown between exercises, showing the seconds left, a draining progress bar
 * and the animated GIF of the exercise that comes next. A CountDownTimer ticks every 100 ms, and
 * the shared isPaused and isCanceled flags let any button stop it. The next tick then cancels the
 * timer and onFinish does nothing, while timeRemaining keeps the last ticked value so the continue
 * button can start a new timer from there. A timer that runs out can whistle and speak the
 * exercise name, then opens MainActivity2 and closes the affinity. The arrow buttons jump straight
 * to MainActivity1 or MainActivity2, and banner and interstitial ads are loaded and follow the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Bottom banner ad; onResume, onPause and onDestroy pause, resume and destroy it.
     */
    private AdView mBottomBanner;
    /**
     * Marked as the test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Set by every button that stops the timer or leaves the screen. While true, the next onTick
     * cancels the timer and onFinish returns early. Only the continue button sets it back to
     * false.
     */
    private boolean isPaused;
    /**
     * Holds whichever timer is running, first the one from onCreate and later any built by the
     * continue button, so it can be cancelled before a restart and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves via an arrow or the exit dialog, so a timer that is still running
     * can't also launch the next screen.
     */
    private boolean isCanceled;

    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button uses it as
     * the length of the restarted timer.
     */
    private long timeRemaining;

    /**
     * The exercise the pause leads into. Its name is the title, is spoken when the countdown ends
     * or the right arrow is pressed, and along with the others is passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the left arrow returns to MainActivity1.
     */
    String ejercicio0Name;

    /**
     * Interstitial shown when the user exits through the close dialog; it reloads itself after
     * each close.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Default preferences. "pito" turns the whistle on or off and "voz" turns speech on or off,
     * and both default to true when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager;

    /**
     * Countdown length in seconds. It sets the timer length and is also the divisor in the
     * progress formula.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so a rotation can't recreate the activity and restart the countdown from
        // the full ten seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Info ejercicio

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; the user must press continue afterwards to
        // resume it.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(Pause_2.this);
            }

        });

        // Read once here because the left-arrow listener speaks it later.
        ejercicio0Name = this.getResources().getString(R.string.z63);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);

        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] gifBytes;
        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be read, the
            // view is left without an animation and setup goes on.
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red color.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // Copies of the exercise data, captured by the listener below and sent as extras to the
        // detail screen.
        final String finalExName = ejercicioName;
        final String finalExDesc = ejercicioDesc;
        final String finalExGif = ejercicioGif;
        final String finalExVideo = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Tapping the info area pauses the countdown before opening the detail screen, so time
        // doesn't run out while the user reads.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalExName);
                intent.putExtra("desc", finalExDesc);
                intent.putExtra("gif", finalExGif);
                intent.putExtra("video", finalExVideo);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ttsManager = null;
        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;

        // Gives 10, so millisInFuture below is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties from the other side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be set up before any timer or button callback calls initQueue on it.
        ttsManager.init(this);

        long millisInFuture = duration * 1000; // 10 sec * 1000 millisecond (1 second)
        final long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are only checked on each tick, so a pause takes effect at the next
                // tick, at most about 100 ms later.
                if (!isPaused && !isCanceled) {
                    // display remaining time in the textView. (millisUntilFinished is in milliseconds. so divide it to 1000.)
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // millis / (10 * 10) turns milliseconds into a value from 100 down to 0. For
                    // example, 10000 ms gives 100, 4500 ms gives 45 and 99 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // update timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or exit must not move to the next
                // screen.
                if (isPaused || isCanceled) return;
                // timer is finished

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and any below it in the same task affinity, so Back from
                // MainActivity2 doesn't return to this pause.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Both this button and onBackPressed show the exit dialog and pause the countdown.
        // Dismissing the dialog leaves it paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the close-routine dialog
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Sharing also pauses, so the countdown doesn't end while the share chooser is open.
            public void onClick(View view) {

                gifImageView.stopAnimation();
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
            @Override
            public void onClick(View view) {
                // Only acts while paused, so repeated taps can't start a second timer alongside
                // the running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // For example, a pause at the tick with 6300 ms left restarts with 6300 ms. The
                // screen shows 6 and the bar 63, picking up where it stopped.
                long millisInFuture = timeRemaining;

                final long countDownInterval = 100;
                // Cancels the old timer before replacing it, so two timers never tick on the
                // shared fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // display remaining time in the textView. (millisUntilFinished is in milliseconds. so divide it to 1000.)
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same formula as the first timer. It is still based on the full
                            // duration, so the bar continues from its old position rather than
                            // refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // update timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // cancel the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same rules as the first timer's onFinish: no whistle, speech or
                        // navigation once paused or cancelled.
                        if (isPaused || isCanceled) return;
                        // timer is finished

                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String textToSpeech = ejercicioName;
                                ttsManager.initQueue(textToSpeech);
                            }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike continue, this pause has no guard, so pressing it again while paused only
                // repeats the spoken cue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer at its next tick, so it can't open
                // MainActivity2 after this screen has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike the finishAffinity() used when the countdown ends.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Moves on to MainActivity2 before the countdown ends, with the same spoken name
                // the timer would have used.
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Requests a new ad each time one is closed, so the next exit can show one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad may already be loaded by the time the exit dialog is used.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while isPaused is true. Only
        // the countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {

        super.onStop();
        // Stops the GIF while the screen is hidden; onStart restarts it.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. It pauses and asks through the exit dialog instead.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance shows the dialog at once. Its buttons act on the enclosing activity's
     * flags, ad and navigation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour value 0 is fully transparent, so only the dialog layout's own background is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Clears this task's activities and then opens the Clase4Nivel3Entreno4
                    // screen, with the interstitial shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno4.class));
                    mInterstitialAd.show();
                    // Set in case the timer is still running, so a late onFinish can't also open
                    // MainActivity2.
                    isCanceled = true;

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

    private void requestNewInterstitial() {
        // Each load builds a new request, and the same builder setup is used for the banner below.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner needs no extra handling when it loads or closes.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Stops further ticks, so callbacks don't touch views or start activities after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
