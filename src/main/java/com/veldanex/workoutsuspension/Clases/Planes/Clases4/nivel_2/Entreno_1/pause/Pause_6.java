/*
 * Runs a timed rest screen that shows the upcoming exercise's title and animated GIF, counts down
 * 40 seconds, then whistles, speaks the exercise name and opens MainActivity6. The buttons and the
 * back key share two flags, isPaused and isCanceled, which every timer callback checks. Pausing
 * only sets a flag, and the running timer cancels itself on its next tick. Resuming builds a new
 * timer from timeRemaining, the value the last tick saved. Banner and interstitial ads are loaded
 * alongside, and an exit dialog can leave for the workout overview.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Lives for one rest period; each way forward or back starts another activity and finishes this
 * one.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Both names come from string resources. ejercicioName is spoken and shown as the upcoming
     * exercise, and ejercicio0Name is spoken when going back to MainActivity5.
     */
    String ejercicioName, ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    String ejercicioGif;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    String ejercicioVideo, ejercicioDesc;
    private TTSManager ttsManager = null;
    /**
     * Set by any button that interrupts the rest; a timer tick that sees it true cancels that
     * timer, so it acts as the pause request.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen by a button or the exit dialog, so a timer that is still
     * scheduled neither updates the views nor navigates in onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; resume restarts from this value, so it stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configura la orientación de la actividad a portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //botón de info de la clase de entrenamiento
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        //dialog con información de todos los ejercicios del entrenamiento de hoy
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown as well as the animation; only the
                // resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(Pause_6.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // If the GIF asset can't be read, the exception is swallowed and the screen carries on
        // without an animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Copied into locals so the click listener below can capture them; anonymous classes need
        // effectively final values.
        String titulo6 = ejercicioName;
        String desc6 = ejercicioDesc;
        String gif6 = ejercicioGif;
        String video6 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo6);
                intent.putExtra("desc", desc6);
                intent.putExtra("gif", gif6);
                intent.putExtra("video", video6);
                startActivity(intent);
            }
        });

        //banner AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        //texto pause
        textPausa.setText(R.string.preparate);

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //*********** Contador ***********
        duration = Integer.parseInt("40");

        // Viewing Progress
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar fills from the other end as it drains; the progress value
        // itself is not changed.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s becomes 40000 ms; an int is enough here and is widened to long for the timer.
        long millis = duration * 1000;

        // Built with the full 40000 ms and a 100 ms interval; the same callback logic is repeated
        // in the resume listener, so any change must be made in both.
        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; it is cancelled here on the next tick
                // after the flag is set, and timeRemaining keeps its previous value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 39999 ms shows 39 and the last ms of
                    // the final second shows 0.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Divides by duration*10 to scale to 0–100: 40000/400 = 100, 20000/400 = 50,
                    // 399/400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards a finish that arrives after pause or cancel so the screen does not move
                // on while stopped or after leaving.
                if (isPaused || isCanceled) return;
                // Both cues default to on when the preference keys have never been written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                    if (sharedPref.getBoolean("voz", true)) {
                        ttsManager.initQueue(ejercicioName);
                    }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears this task's activities rather than just this one, so going back from the
                // exercise does not return to the pause screen.
                finishAffinity();
            }
        }.start();


        // BUTTON CLOSE
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back and close both open the same exit dialog; pausing here stops the countdown
                // while the dialog is shown, and choosing continue in it does not restart the
                // timer.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARE
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // BUTTON RESUME
        final ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Solo se reanuda si el contador está en pausa
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer explicitly in case it has not yet reached a tick to cancel
                // itself, before it is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
// Reanudar desde el tiempo restante almacenado
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Same tick logic as the first timer; duration stays 40, so the progress scale
                    // still maps a full rest to 100 even though this timer starts shorter.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-rest path as the first timer: the guard, the optional whistle
                    // and voice, then the switch to MainActivity6 with the task cleared.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // BUTTON STOP
        final ImageView stop = (ImageView) findViewById(R.id.pausa);
        // Pause only raises the flag and stops the GIF; the voice prompt depends on the "voz"
        // preference.
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // BUTTON RIGHT
        final ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest: both flags are set so the running timer neither ticks the views nor
        // fires its finish navigation, then it goes straight to MainActivity6. Only this activity
        // is finished, not the whole task.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BUTTON LEFT
        final ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous exercise screen, MainActivity5, and speaks ejercicio0Name
        // instead of the upcoming exercise.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //inicializamos anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // When a shown interstitial closes, a fresh one is requested so the next exit has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                //cargamos nuevo anuncio
                requestNewInterstitial();
            }
        });
        // The first load starts here; the exit dialog's show call depends on it having finished
        // loading.
        requestNewInterstitial();

    }

    /**
     * Restarts the animation whenever the activity becomes visible; the countdown is not touched
     * here.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the animation while hidden; the countdown keeps its own state through the flags.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the exit dialog, so back never simply closes the
     * screen.
     */
    public void onBackPressed()
    {
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //banner AdMob
    private void setUpBottomBanner() {
        // Builds a request with the DEVICE_ID test device and listeners that do nothing, so load
        // events have no effect on the screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards pause and resume to the banner, guarded in case the view was not found.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the current timer so no tick or finish runs against a destroyed activity. A timer
     * already replaced by resume has been cancelled there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Shared by the first load in onCreate and by onAdClosed; each call builds its own request
     * with the test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers keep no reference, and the
     * buttons act on the outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or back dismisses it just like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Button que cierra el dialog
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Button salir del entrenamiento
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            //Button que cierra el dialog y vuelve al entrenamiento
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the task, opens the workout overview, then shows the interstitial
                    // over it. isCanceled then keeps a timer still scheduled from navigating
                    // afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
