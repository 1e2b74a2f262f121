/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF read from the app assets and a 35-second countdown with a progress bar, then moves on to a
 * pause screen. The countdown is a CountDownTimer whose ticks read the shared isPaused and
 * isCanceled flags. Setting either flag makes the next tick cancel the timer, while timeRemaining
 * keeps the last shown value so the continue button can start a fresh timer from there. The left
 * and right buttons and the end of the countdown each start a Pause activity and finish this one.
 * Spoken prompts and the whistle depend on the "voz" and "pito" preferences, which both default to
 * on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the listeners are attached; only click handlers and
     * onCountdownFinish use it, and they run after onCreate returns.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in whole seconds (35). It sets the first timer's length in
     * milliseconds and is also the scale divisor when ticks compute the progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Set by pause, info, share, close, back and navigation actions. A running timer checks it on
     * each tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, so no tick and no onFinish may act after that point.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. The continue
     * button uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    // DEVICE ID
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
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor. The pause flag stops the
                // countdown on its next tick until the user presses continue.
                new DialogInfoClases6Nivel1Entreno19(MainActivity14.this);
            }
        });

        // Leer string con el nombre del ejercicio
        ejercicioName = getResources().getString(R.string.z32);

        // Leer string con la descripción del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z32);

        // Leer string con el archivo donde se encuentra el gif
        ejercicioGif = "z32.gif";

        // Leer string con el id del video del ejercicio
        ejercicioVideo = "PCZJbQdYpsI";

        // Leer string con el nombre del siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.z38);

        //Leer imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Leer titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw GIF bytes, so the asset stream is read fully into an array
            // before the animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // The click listener below reads these effectively final local copies.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Leer imagen herramienta
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "35";

        // Parsed to the int 35, which is then used as seconds.
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner to be assigned first, because setUpBottomBanner loads an ad into it
        // at once.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be clear, or the new timer's first tick would cancel it.
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may still be scheduled if no tick has run since the pause.
                    // Cancelling it keeps two timers from writing the label.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The qualified field is needed because the local duration here
                            // shadows it and holds milliseconds. The divisor stays 35 * 10 = 350,
                            // so 20000 ms gives a progress of 57.
                            int progress = (int) (millisUntilFinished / (MainActivity14.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // onFinish returns at once if isPaused or isCanceled is set; it runs only if
                    // the timer reached zero without a tick having cancelled it.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                // The flag is only set here. The timer stops on its next tick, and timeRemaining
                // keeps the value to resume from.
                isPaused = true;
            }
        });

        // Leer imagen izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and cancel the countdown
                isPaused = true;
                // isCanceled is set as well so that neither timer reaches onCountdownFinish before
                // finish() takes effect.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }

                // Start the new activity
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Turns off the transition animation so the pause screen replaces this one without
                // a visible slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Leer imagen derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }

                // Same destination as the natural end of the countdown, so skipping forward and
                // waiting give the same next screen.
                Intent intent = new Intent(MainActivity14.this,  Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                // The close dialog does not clear this flag when dismissed, so the countdown stays
                // stopped until continue is pressed.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                // The chooser lets the user pick the sending app each time instead of a remembered
                // default.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the side its fill is drawn from as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize text-to-speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        long duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 34950 ms is shown as "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The result falls from 35000 / 350 = 100 at the start, to 50 at 17500 ms, and
                    // toward 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled tick stops this timer. timeRemaining is left at the
                    // value from the last running tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Same guard as in the resumed timer, so a screen that is paused or leaving never
                // advances on its own.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Play the animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop the animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Shows the close dialog in place of the default back action. super is not called, so the
        // activity stays open.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar, because the last tick may have drawn it at a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The application context is passed to SoundPool, so the whistle does not depend on
            // this activity, which finishes just below.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            // Announces the next exercise by joining the pause text and ejercicioNext with no
            // separator.
            ttsManager.initQueue(text1 + text2);
        }
        Intent intent = new Intent(MainActivity14.this,  Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device before it is built.
        AdRequest adBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBannerRequest);
        // The listener is set after loadAd, and both of its callbacks have empty bodies.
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
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from calling onCountdownFinish after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Null checks guard the case where the banner was never assigned because onCreate did not
        // get that far.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the lifecycle to the AdView, paired with pause() in onPause and destroy()
            // in onDestroy.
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


    /**
     * Built and shown entirely in its constructor; callers discard the instance. Being an inner
     * class, it can set this activity's flags and call finishAffinity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout define the visible shape of
            // the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog and leaves isPaused as it was.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled so no pending tick or onFinish moves to a
                    // pause screen during the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task that share its
                    // affinity, and then starts Clase6Nivel1Entreno19.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog; the workout resumes
                    // through the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
