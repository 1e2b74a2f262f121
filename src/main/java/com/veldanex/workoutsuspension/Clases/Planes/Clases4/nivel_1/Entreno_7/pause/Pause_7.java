/*
 * Runs a fixed 40-second rest screen between two exercises, showing the next exercise's name, its
 * animated GIF from assets, a countdown text and a progress bar. A helper timer drives the
 * countdown, and its callbacks read the shared isPaused and isCanceled flags. Every pause, dialog,
 * share or navigation action sets isPaused, the next tick then cancels the timer, and
 * timeRemaining keeps the last ticked value so the resume button can start a new timer for what is
 * left. When a timer finishes while not paused or canceled, it can whistle and speak the exercise
 * name, then opens MainActivity7 and calls finishAffinity(); the left and right buttons jump
 * straight to MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.Clase4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.DialogInfoClases4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest step; all of its state lives in the fields below and is changed only from
 * UI listeners and timer callbacks on the main thread.
 */
public class Pause_7 extends AppCompatActivity {

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown while the screen stays open; isCanceled also stops it and is
     * set whenever the screen is left through navigation or the exit dialog. Both flags also block
     * onFinish from moving on to the next screen.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds whichever timer is running, the first one or one rebuilt by the resume button, so
     * onDestroy and the resume path can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Last millisecondsUntilFinished written by a tick that ran while not paused. It starts at 0
     * and is the length used when the countdown is resumed.
     */
    private long timeRemaining = 0;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Rest length in seconds; it is also used to scale the progress bar value.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is the upcoming exercise, shown as the title and spoken on finish or on a
     * right tap; ejercicio0Name is only spoken when the left button goes back to MainActivity6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced before the layout is set, so the shared layout
        // activity_clase_ejercicio is always inflated in that orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //infor ejercicios
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF before opening the info dialog. Nothing resumes them
        // when the dialog closes, so the continuar button has to be used.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno7(Pause_7.this);

            }
        });

        // Exercise data is fixed in code for this rest step; the GIF name is an asset file loaded
        // below and the video value is only passed on to DetailActivityClases.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // The shared layout has more exercise icons than this workout uses, so ejer11 to ejer15
        // are hidden with GONE, which also frees their space.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // Reads the whole asset into memory for GifImageView.setBytes. If the asset cannot be
            // opened, the IOException is swallowed, no GIF is set, and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        //CAMBIO COLOR ICONO COLOR
        ImageView mImageView = findViewById(R.id.ejer7);
        mImageView.setImageResource(R.drawable.ic_ejercicios);
        mImageView.setColorFilter(ContextCompat.getColor(Pause_7.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //CAMBIO COLOR ICONO FIN COLOR

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // Copies of the exercise data captured by the detail-screen listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opens the exercise detail screen with the title, description, GIF name and video id as
        // extras, pausing first so the countdown cannot finish and navigate away while the detail
        // screen is on top.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        //ads initialization
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be found before setUpBottomBanner, which calls loadAd on it.
        setUpBottomBanner();


        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //preference de bajo nivel
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duracion fija de la pausa en segundos
        duration = Integer.parseInt("40");

        //progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created once and reused for every spoken cue on this screen.
        ttsManager.init(this);

        //countdown timer clase
        long timermilisegundos = duration * (long) 1000;
        // Ticks every 100 ms. Each tick updates the seconds text, the progress and timeRemaining,
        // unless a pause flag is set, in which case the timer cancels itself.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timermilisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division floors the shown seconds: 39999 ms shows 39 and 999 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10, which is 400 for 40 s, so progress runs 100 at 40000
                    // ms, 50 at 20000 ms and 0 near the end; the result is a percentage of the
                    // full rest.
                    int b = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(b);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el chronómetro ha sido pausado o cancelado, cancelamos el CountDownTimer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause set after the last tick must not move on to the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    //preference sobre activar voz name
                    String voicePlayer = ejercicioName;
                    ttsManager.initQueue(voicePlayer);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close icon opens the exit dialog and pauses the countdown; leaving happens only
        // through the dialog's salir button.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pauses the countdown before handing a plain-text store link to the system share chooser,
        // so the timer does not run out while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes a paused countdown by building a new timer from timeRemaining instead of
        // restarting the old one.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the countdown is running are ignored; this also stops a second timer
                // from being stacked on top of the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    //preference sobre activar voz name
                    String voicePlayer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voicePlayer);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining is read before the flags can change again. For example, a pause at
                // 23400 ms resumes with a 23400 ms timer.
                long timerContinuar = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the earlier timer in case it has not yet cancelled itself on a
                    // paused tick.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timerContinuar, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 40, so the progress stays scaled to the full 40 s
                            // rest rather than to the shorter resumed span.
                            int b = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(b);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el chronómetro ha sido pausado o cancelado, cancelamos el CountDownTimer
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest path as the first timer: whistle and voice depend on
                        // the preferences, then MainActivity7 opens and this task's activities are
                        // finished.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            //preference sobre activar voz name
                            String voicePlayer = ejercicioName;
                            ttsManager.initQueue(voicePlayer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the running timer cancels itself on its
        // next tick, within about 100 ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voicePlayer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voicePlayer);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to the previous exercise screen. Both flags are set so any running timer
        // cancels and its onFinish does nothing after navigation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //preference sobre activar voz name
                    String voicePlayer = ejercicio0Name;
                    ttsManager.initQueue(voicePlayer);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest and opens the next exercise at once. finish() closes only this activity,
        // unlike the finishAffinity used when the timer ends.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //preference sobre activar voz name
                    String voicePlayer = ejercicioName;
                    ttsManager.initQueue(voicePlayer);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible; this does not change isPaused,
        // so a paused countdown stays paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_7.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds the banner ad request with a registered test device id and loads it; the listener
     * callbacks are empty.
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
        // The banner is paused and resumed with the activity lifecycle, and is checked for null
        // before each call.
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
        // Stops the current timer when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog para salir de la rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed; the object itself is not
         * kept. Pausing is done by the callers, not here.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like buttonCerrar,
            // leaving the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses the dialog; the countdown stays paused until continuar is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before leaving so a timer that has not yet cancelled
                    // cannot finish and open MainActivity7.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Returns to the Clase4Nivel1Entreno7 screen; the intent is started from the
                    // application context after finish() has been requested.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno7.class));

                }
            });

            // Despite its label, this only dismisses the dialog; it does not resume the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }
}
