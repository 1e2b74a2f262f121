/*
 * Runs the first exercise of the routine. It counts down 35 seconds with the same tick logic as
 * the rest screens: whole seconds, a percent bar and a timeRemaining value saved on each tick.
 * When it ends, the whistle sounds and the pause text joined to the next exercise name is spoken,
 * if the settings allow, and Pause_2 opens. isPaused and isCanceled are shared by every button and
 * timer; any tick that sees either flag set cancels its timer, and play starts a new one from
 * timeRemaining. The left button opens the close dialog instead of a previous exercise. An
 * interstitial ad is loaded at startup and reloaded after each close, and the dialog's exit button
 * shows it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is both the timer length and the divisor in the progress
     * formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting button and cleared only by play; a running timer cancels itself on
     * its next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button so that a pending onFinish cannot open
     * Pause_2; play clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, used as the length of the next timer that play builds.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Created in onCreate, reloaded whenever it is closed, and shown only from the close dialog's
     * exit button.
     */
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise after the rest; it is appended to the pause text when that text is
     * spoken.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //region UI
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //endregion

        //region Dialog Info Clases

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses before the info dialog opens, so the countdown halts on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(MainActivity1.this);
            }
        });
        //endregion

        //region Información de la rutina

        //ejercicio actual
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_02);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        //endregion

        //region Ilustración del ejercicio i Info

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF asset is read fully into memory; if it cannot be opened, the exception is
            // swallowed and no animation is shown.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are captured by the detail listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout toolInfo = findViewById(R.id.info);
        toolInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //endregion

        //region Sonido

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //endregion

        //region Barra temporizadora y progreso

        // duración
        duration = Integer.parseInt("35");

        //endregion

        //region AdMob Banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner as soon as the view is found, before the other controls are set up.
        setUpBottomBanner();

        //endregion

        //region Play

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play acts only after a pause; otherwise it would discard the running timer and
                // start again from the last saved tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a fresh one from the saved remaining
                // time. If no tick has run yet, this value is 0.
                long value = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(value, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress stays relative to the full 35 s, so resuming with 17500 ms
                            // left shows 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume phrase is queued after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        //endregion

        //region Pausa

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // Setting the flag is enough: the running timer cancels itself on its next tick,
                // so at most about one 100 ms interval is replayed on resume.
                isPaused = true;
            }
        });

        //endregion

        //region Atras

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first exercise, left has no previous screen to open; it offers to leave
                // the routine and sets both flags so the countdown cannot finish behind the
                // dialog.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //endregion

        //region Adelante

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping sets both flags so the running timer neither ticks nor finishes; the
                // pause text and next name are joined with no separator, exactly as in
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    ttsManager.initQueue(message + exercise);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //endregion

        //region Close

        ImageView buttonClosa = findViewById(R.id.buttonClose);
        buttonClosa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close pauses but does not cancel, so closing the dialog and pressing play
                // resumes the same exercise.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Pauses before the chooser opens, so the exercise cannot end while the user is
                // sharing.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //endregion

        //region Progress bar y Temporizador

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it draw from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //endregion

        //region Text to Speech

        ttsManager = new TTSManager();
        // The listeners above read ttsManager only when clicked, so creating it here is early
        // enough, as long as no click happens before onCreate returns.
        ttsManager.init(MainActivity1.this);

        //endregion

        //region Countdown Timer

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //endregion

        //region AdMob Intersticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so the next exit has an ad
        // ready to load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        //endregion
    }

    //region GIF

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //endregion

    //region Dialog Cerrar rutina

    @Override
    public void onBackPressed() {
        // Back is replaced by the close dialog, and the exercise pauses while the dialog is open.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the dialog itself; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touching outside or by back leaves the exercise paused
            // until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botones
            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //uso de los botones
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine overview, shows the interstitial, cancels the countdown
                    // and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //mostrar el cuadro
            dialog.show();
        }
    }

    //endregion

    //region Finalizar ejercicio

    private void onCountdownFinish() {
        // Both timers call this from onFinish after checking the flags. It zeroes the bar, applies
        // the "pito" and "voz" settings, which default to true, and replaces this screen with
        // Pause_2.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(message + exercise);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class); //Levantaremos la otra clase para que haga su función.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //endregion

    //region AdMob Banner

    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device; the listener's callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity; the null checks cover the case where
        // the view was never found.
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
        // Only the current timer is referenced; each earlier timer was cancelled when play
        // replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //endregion

    //region AdMob Intersticial

    private void requestNewInterstitial() {
        // The same request form is used for the first load and for each reload after the ad
        // closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //endregion
}
