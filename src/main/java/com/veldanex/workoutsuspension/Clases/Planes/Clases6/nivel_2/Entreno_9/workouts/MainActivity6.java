/*
 * Runs one timed exercise of a workout: it shows the exercise name and an animated GIF, counts
 * down 40 seconds with a text readout and a progress bar, and then moves on to a pause screen. All
 * timer control goes through the shared flags isPaused and isCanceled, which the buttons set and
 * the timer callbacks read. Continuing builds a new timer from timeRemaining, the last value
 * stored by a live tick. At the end of the countdown, or on a left or right skip, the activity
 * speaks through TTSManager when the "voz" preference allows, opens Pause_6 or Pause_7 and
 * finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Set by the pause, info, share and close actions and by back. The next timer tick sees it and
     * cancels the timer, and onFinish then skips the move to the pause screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving, through a skip or the exit button. It stops timer
     * callbacks in the same way as isPaused, but continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Length of the exercise in seconds, parsed from entreno_id. It scales both the first timer
     * and the progress value.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Only ejer6 and ejer11 to ejer15 are touched here. ejer6 is looked up as a local in onCreate,
     * so the fields ejer8, ejer9 and ejer10 are never assigned.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno9 DialogInfoClases6Nivel2Entreno9 = new DialogInfoClases6Nivel2Entreno9(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The five image views ejer11 to ejer15 are removed from the layout with GONE. The other
        // ejer views keep the visibility the layout gives them.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView nombreRutina = (TextView) findViewById(R.id.titulo);
            nombreRutina.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and passed to the view as bytes. On an
            // IOException the view gets no image and the rest of the setup still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies exist so the anonymous click listener below can capture the exercise
        // data, which it forwards as extras to DetailActivityClases.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String entreno_id = "40";

        // With "40" this gives 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt(entreno_id);

        // Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Ads are loaded once here. onResume, onPause and onDestroy forward the lifecycle to the
        // same banner through the null checks on mBottomBanner.
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A tap only has an effect when the exercise is paused, so tapping continue during
                // a running countdown does nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets the exercise resume after any action that set it
                // without leaving the activity.
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing or leaving works only through these flags: the next tick sees
                        // them and cancels itself. A paused timer can still run up to one more 100
                        // ms interval before it stops.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                };
                countDownTimer.start();

                // Voice prompts are on unless the "voz" preference has been stored as false.
                boolean sharedVoice = sharedPref.getBoolean("voz", true);
                if (sharedVoice) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pausing only stops the GIF, speaks and sets the flag. The running timer stops
                // itself on its next tick, and timeRemaining keeps its last value for continue.
                gifImageView.stopAnimation();

                boolean sharedVoice = sharedPref.getBoolean("voz", true);
                if (sharedVoice) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView cambiarIzquierda = (ImageView) findViewById(R.id.left);
        cambiarIzquierda.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick and its
                // onFinish cannot also open a pause screen after this activity has moved on.
                isPaused = true;
                isCanceled = true;

                boolean sharedVoice = sharedPref.getBoolean("voz", true);
                if (sharedVoice) {
                    String text = getResources().getString(R.string.pausa);
                    // The left skip announces the current exercise name and goes to Pause_6. The
                    // right skip, like the natural end of the countdown, announces ejercicioNext
                    // and goes to Pause_7.
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(text + ejercicioSiguiente);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) turns off the transition animation, and finish()
                // removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cambiarDerecha = (ImageView) findViewById(R.id.right);
        cambiarDerecha.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean sharedVoice = sharedPref.getBoolean("voz", true);
                if (sharedVoice) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioSiguiente = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioSiguiente);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is never used.
                // Its dismiss buttons do not resume the timer, so the exercise stays paused until
                // continue is pressed.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // This shares the app's store link as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it run in the other direction while its value
        // falls.
        progressBar.setRotation(180);

        // textView and progressBar are assigned here, before countDownTimer.start() below, so the
        // first tick already has both views. ttsManager is also ready before any click can reach
        // it.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The tick interval is 100 ms. For duration 40 the progress value is millisUntilFinished /
        // 400: 40000 ms gives 100, 20000 ms gives 50, and 399 ms gives 0. The text shows whole
        // seconds rounded down, so 39950 ms shows "39".
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // If the timer ends while paused or canceled, nothing happens. Only a timer that
            // reaches zero while running moves the workout on.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

    }

    @Override
    protected void onStart() {

        super.onStart();
        // The GIF is restarted each time the activity becomes visible and stopped in onStop.
        // Neither method touches the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the activity. It opens the exit confirmation dialog and pauses the
        // exercise in the same way as the close button.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish while the activity is neither paused nor canceled. It
     * empties the bar, plays the whistle unless "pito" is stored as false, and announces
     * ejercicioNext when voice is on. It then replaces this activity with Pause_7.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        boolean sharedWhistle = sharedPref.getBoolean("pito", true);
        if (sharedWhistle == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean sharedVoice = sharedPref.getBoolean("voz", true);
        if (sharedVoice) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(text + ejercicioSiguiente);
        }

        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device. The listener's callbacks have empty
        // bodies.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
        // Cancelling here keeps timer callbacks from touching views or starting Pause_7 after the
        // activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Funciones Adicionales
    private class DialogCerrarRutina {

        /**
         * Builds and shows a cancelable dialog with a transparent background and no title. It has
         * three controls: an icon and a continue button, both of which only dismiss the dialog,
         * and an exit button.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // isCanceled is set first so that a timer tick still pending stops instead of
                    // updating the screen. finishAffinity() closes every activity in this task
                    // before the workout's overview screen, Clase6Nivel2Entreno9, is started
                    // again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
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
