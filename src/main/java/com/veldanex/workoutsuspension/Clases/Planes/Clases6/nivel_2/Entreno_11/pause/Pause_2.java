/*
 * Runs a 40-second rest countdown between two exercises of a workout, showing the next exercise's
 * name, animated GIF, banner ad and a progress bar. When it reaches zero it plays a whistle,
 * speaks the exercise name and opens MainActivity2. Pausing is cooperative: the on-screen buttons,
 * the back key and the close dialog set isPaused or isCanceled, and the timer's next tick sees the
 * flag and cancels itself. Only the continue button restarts counting, by building a new timer
 * from timeRemaining, which every unpaused tick keeps current. The left and right buttons stop the
 * timer and jump straight to MainActivity1 or MainActivity2, and the close dialog can leave to
 * Clase6Nivel2Entreno11 while showing an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    // AD
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;

    // TextToSpeach
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds. It sets both the timer's starting milliseconds and the
     * divisor that scales the remaining milliseconds into progress-bar units.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every interruption: info, detail, close, share, pause, back, left and right. Only the
     * continue button clears it, and while it is true each tick cancels the timer and onFinish
     * does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (left, right, or exit in the close dialog), so a timer that
     * is still ticking stops without launching MainActivity2. The continue button clears it as
     * well.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by an unpaused tick. The continue button starts its
     * replacement timer from this value, so a resumed rest picks up where the display stopped, to
     * within one tick.
     */
    private long timeRemaining = 0;

    // Strings
    String ejercicio0Name;
    /**
     * Shown as the title, sent to the detail screen, and spoken when the countdown ends or right
     * is pressed. The left button speaks ejercicio0Name instead.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and the countdown before opening the info dialog. The countdown
                // stays halted after the dialog closes until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // Asset file name that is read into the GIF view below and also passed to the detail
        // screen, so both uses depend on the same file in assets.
        ejercicioGif = "z33.gif";
        // Passed unchanged as the "video" extra to DetailActivityClases.
        ejercicioVideo = "R4repvKqAmw";

        final TextView texto = findViewById(R.id.titulo);
            final String titulo = ejercicioName;
            texto.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before starting the animation. If the asset
            // can't be opened, the exception is dropped and the view shows no animation while the
            // rest continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
            ejer2.setImageResource(R.drawable.ic_ejercicios);
            ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),PorterDuff.Mode.SRC_IN);
        ImageView fondo = findViewById(R.id.image);
            fondo.setImageResource(R.drawable.clases_06);

        final LinearLayout linearlayout = findViewById(R.id.info);
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        linearlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The pause set above stops the countdown, so it cannot finish and jump to
                // MainActivity2 while the detail screen is in front.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner as soon as its view is found. onResume, onPause and onDestroy later
        // pass the activity lifecycle on to it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, which gives a 40000 ms countdown at the secondsInMilli line.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Fortschrittsbalken umdrehen
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        int secondsInMilli = duration*1000;

        // With an interval argument of 100, the text and bar refresh about ten times a second,
        // which also limits how late a pause takes effect.
        countDownTimer = new CountDownTimer(secondsInMilli,100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling this timer on its next tick, within about 100 ms of
                // isPaused or isCanceled being set.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms left shows 39 and the last second
                    // shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10 = 400, so 40000 ms maps to 100, 20000 ms maps to 50,
                    // and anything under 400 ms maps to 0.
                    int progressTime = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progressTime);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }
            public void onFinish()
            {
                // Guards against a finish that arrives after a pause or exit, so the whistle,
                // speech and navigation happen only for an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                // Both sound preferences default to true, so with nothing stored the screen both
                // whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); //PITO TERMINAL EJERCICIO
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeach = ejercicioName;
                    ttsManager.initQueue(textToSpeach);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                // Passing zero for both animations makes the switch to the next exercise screen
                // instant.
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the next exercise opens without the earlier screens beneath it.
                finishAffinity();
            }
        }.start();


        // Cerrar rutina
        final ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown in its constructor. The countdown is halted here
                // and stays halted even after the dialog's continue or close button, until the
                // on-screen continue button resumes it.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir app
        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before handing a plain-text ACTION_SEND intent to the system chooser, so
                // the countdown cannot finish while the share target is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Dialogo Continuar
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses are ignored while the timer is running, so a second timer is never
                // started alongside the live one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeach = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeach);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of where the rest stopped. For example, pausing at 23400 ms left
                // resumes from 23400, which shows 23 and progress 58.
                long remainingTime = timeRemaining;

                // Cancels the old timer directly in case its next tick has not yet seen the pause
                // flag, so only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer mirrors the first one, including the whistle in its onFinish.
                countDownTimer = new CountDownTimer(remainingTime,100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progressTime = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progressTime);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeach = ejercicioName;
                            ttsManager.initQueue(textToSpeach);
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

        // Dialogo Pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only halts the countdown and GIF. timeRemaining keeps the value from the last
                // unpaused tick for the continue button to use.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeach = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeach);
                }

            }
        });

        // Dialogo Left
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating so that a tick arriving before destruction
                // cancels the timer. onDestroy cancels it as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeach = ejercicio0Name;
                    ttsManager.initQueue(textToSpeach);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity and leaves the lower screens
                // of the task in place.
                finish();
            }
        });

        // Dialogo Rigth
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeach = ejercicioName;
                    ttsManager.initQueue(textToSpeach);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Inicializar el InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Escuchar cuando se cierra el anuncio para solicitar uno nuevo
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load request for the interstitial, made while the rest is still counting.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again. The countdown does not
        // resume here, because isPaused stays set by whatever opened the other screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close dialog instead of leaving, and pauses the countdown the
        // same way the close button does.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Ad
    private void requestNewInterstitial() {
        // Builds a request that marks DEVICE_ID as a test device, then loads it into the
        // interstitial.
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
        // Cancelling here stops a pending onFinish from starting MainActivity2 after this screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Its constructor builds and shows the exit-confirmation dialog. Callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrar.setCancelable(true);
            // A transparent window background, so only the layout's own drawing is visible around
            // the dialog content.
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialogCerrar.findViewById(R.id.buttonCerrar);
            Button salir = dialogCerrar.findViewById(R.id.buttonSalir);
            Button continuar = dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialogCerrar.dismiss();
                    // Clears this task's screens that share its affinity, opens
                    // Clase6Nivel2Entreno11 and shows the interstitial over it. isCanceled is set
                    // last, so any tick still arriving cancels the timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));

                    // mostramos publicidad
                    mInterstitialAd.show();

                    isCanceled = true;

                }
            });

            // Only dismisses the dialog. The countdown stays paused until the on-screen continue
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();

        }
    }
}
