/*
 * Shows a 35-second timed exercise with its title and animated GIF, then moves on to the rest
 * screen Pause_2. When it gets there, it announces "pausa" followed by the next exercise's name.
 * The countdown, pause and resume logic works as on the rest screens. Buttons set isPaused or
 * isCanceled, a running timer calls cancel() on its next tick, and continue rebuilds the timer
 * from timeRemaining. The natural end and the skip button both reach Pause_2 with the same spoken
 * cue. The back arrow and the back key open the close-routine dialog instead of going to an
 * earlier screen. A banner ad and an interstitial are loaded, and the interstitial is shown only
 * when the routine is exited from the dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Passed to both ad requests as the test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Loaded in onCreate and reloaded after each close. The dialog's exit button shows it.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick, used as the length of the resumed timer. It stays
     * 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * The upcoming exercise's name, spoken after the "pausa" string when this screen ends or is
     * skipped.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown and the GIF until continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(MainActivity1.this);
            }
        });

        // z11 is the title, detail text and GIF on this screen. z15 is the exercise named when
        // moving on.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imagenRutinaDia = (ImageView) findViewById(R.id.image);
        imagenRutinaDia.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the empty catch leaves the GIF view without an image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imagenEjer1 = (ImageView) this.findViewById(R.id.ejer1);
        // ejer1 shows ic_tool_8 on this screen.
        imagenEjer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonDetail = (LinearLayout) findViewById(R.id.info);
        {
            // Final copies for the anonymous listener. The block braces only limit their scope.
            final String titulo1 = ejercicioName;
            final String desc1 = ejercicioDesc;
            final String gif1 = ejercicioGif;
            final String video1 = ejercicioVideo;

            buttonDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titulo1);
                    intent.putExtra("desc", desc1);
                    intent.putExtra("gif", gif1);
                    intent.putExtra("video", video1);
                    startActivity(intent);
                }
            });
        }

        ImageView imagenTool12 = (ImageView) findViewById(R.id.ejer11);
        // Icons ejer11 to ejer15 of the shared layout are hidden.
        imagenTool12.setVisibility(View.GONE);

        ImageView imagenTool13 = (ImageView) findViewById(R.id.ejer12);
        imagenTool13.setVisibility(View.GONE);

        ImageView imagenTool14 = (ImageView) findViewById(R.id.ejer13);
        imagenTool14.setVisibility(View.GONE);

        ImageView imagenTool15 = (ImageView) findViewById(R.id.ejer14);
        imagenTool15.setVisibility(View.GONE);

        ImageView imagenTool16 = (ImageView) findViewById(R.id.ejer15);
        imagenTool16.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses "35" into 35 seconds. This is the timer length and the progress divisor, so it
        // must not be 0.
        duration = Integer.parseInt("35");

        // ************************************* INIT ANUNCIOS *************************************

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before setUpBottomBanner loads an ad into it.
        setUpBottomBanner();

        // ************************************* END ANUNCIOS *************************************

        ImageView buttonReanudar = (ImageView) findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer is never started while one is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last active tick. For example, paused at 20300 ms, the new
                // timer lasts 20300 ms and shows "20" with progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // An active tick shows whole seconds and progress from 100 down to 0. A
                        // paused or canceled tick calls cancel() instead, so timeRemaining keeps
                        // its last value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends while paused or canceled does not move on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // "sn_weiter" is spoken after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and stops the GIF. The running timer halts itself on its next
                // tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });

        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow opens the close-routine dialog and pauses, rather than opening
                // another exercise screen.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonSaltar = (ImageView) findViewById(R.id.right);
        buttonSaltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags stop the running timer from updating or opening Pause_2 a second time
                // after this screen is replaced.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The two strings are joined with no separator added in between.
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the same dialog as the back arrow and pauses the
                // countdown.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser, with the
                // countdown paused.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar 180 degrees, so it drains toward the opposite end from its default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, ticking every 100 ms. The progress divisor is 35 * 10 = 350, so
        // 35000 ms gives 100 and 17500 ms gives 50.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused &&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both this timer and the resumed one finish through onCountdownFinish.
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // init interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the dialog's exit shows it.
        requestNewInterstitial();
    }


// ================================================================================================

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, without touching isPaused
        // or the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses, instead of leaving the screen.
        new DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end step: empties the bar, plays the whistle if "pito" is on and speaks "pausa" plus
     * the next name if "voz" is on. It then replaces this screen with Pause_2, without a
     * transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Only this activity is finished. The activities below it in the task stay.
        finish();
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the banner with a request that marks DEVICE_ID as a test device. The listener
        // callbacks do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });

    }


// ================================================================================================
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner ad with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner ad with the activity.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer on destroy, so its callbacks do not run against a finished
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

// ================================================================================================


    // Request a new interstitial.
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call loads a new request into the same InterstitialAd instance.
        mInterstitialAd.loadAd(adRequest);
    }

// ================================================================================================

    // INTENT AL CERRAR RUTINA (BOTONES -SALIR -CONTINUAR)

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // The constructor builds, wires and shows the dialog, so creating an instance is
            // enough. Cancelable means back or an outside tap dismisses it.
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
                    // Only dismisses the dialog. isPaused stays true, so the countdown waits for
                    // the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this activity and those below it with the same affinity, then opens
                    // Clase6Nivel1Entreno9 and shows the interstitial over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));

                    mInterstitialAd.show();

                    // Marks the timer as canceled, so its finish step returns instead of opening
                    // Pause_2.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only, and the countdown stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

// ================================================================================================

}
