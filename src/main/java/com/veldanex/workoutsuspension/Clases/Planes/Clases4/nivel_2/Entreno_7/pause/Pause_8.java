/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's animated GIF,
 * title, seconds left and a draining progress bar. A CountDownTimer ticks every 100 ms and stores
 * the time left in timeRemaining. Pausing only raises isPaused, so the running timer cancels
 * itself on its next tick, and the resume button builds a fresh timer from timeRemaining. When the
 * countdown ends unpaused, it can whistle and speak the exercise name, then opens MainActivity8
 * and closes this activity together with those beneath it. The arrows jump to MainActivity7 or
 * MainActivity8 at once, and closing goes through a confirmation dialog that can lead back to the
 * plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.Clase4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.DialogInfoClases4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Read for the "pito" (whistle) and "voz" (spoken cue) switches, and both count as on when the
     * key has never been stored.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every tick and every onFinish checks this flag. Pause, close, info, share and back set it,
     * and only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves by an arrow or the exit button, so a running timer stops on its
     * next tick and can never open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, and the resume button starts
     * its new timer from exactly this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Full countdown length in seconds, which also serves as the divisor base that turns
     * milliseconds left into a progress value.
     */
    private int duration;

    /**
     * Announced only when the left arrow leads to MainActivity7.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, announced when the countdown ends or the right arrow is tapped, and
     * passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Opening the info dialog stops the GIF and pauses the countdown, which stays
                // stopped until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno7 dialog = new DialogInfoClases4Nivel2Entreno7(Pause_8.this);
            }
        });

        // These strings and asset names describe the exercise that follows this rest, and the
        // title, detail screen and spoken cues all reuse them.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // The layout is shared with the exercise screens, so the five markers ejer11 to ejer15 are
        // hidden here.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from the app assets as raw bytes. If the asset cannot be opened, the
        // IOException is caught and ignored, and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Tinting with SRC_IN keeps the icon's shape but paints every opaque pixel red, which
        // highlights the ejer8 marker.
        ImageView ejer7 = findViewById(R.id.ejer8);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView nivelclase = (ImageView)findViewById(R.id.image);
        nivelclase.setImageResource(R.drawable.clases_04);

        // These are final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise data as extras. The countdown does not
                // restart on return, because onResume leaves isPaused untouched, so the user must
                // tap resume.
                Intent i = new Intent(Pause_8.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before setUpBottomBanner runs, because that method loads
        // the ad into it at once.
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById (R.id.textPausa);
        preparate.setText(R.string.preparate);

        /**
         * Get instance of shared prefrences
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * Fixed pause duration in seconds
         */
        duration = Integer.parseInt("40");

        /**
         * Get progress bar and setup format
         */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its direction, so it visibly drains from the other
        // side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is set up before the timer starts, because every spoken cue on this
        // screen goes through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // For example, 40 s becomes 40000 ms. The 100 ms interval keeps the label and
        // timeRemaining within a tenth of a second of the real countdown.
        long countDownTimeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(countDownTimeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick. Once either flag is true, the
                // next tick stops this timer and leaves timeRemaining at its last unpaused value.
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds left, so 39500 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Milliseconds left divided by duration × 10 gives the percentage remaining.
                    // With 40 s that is 40000 / 400 = 100 at the start, 20000 / 400 = 50 halfway
                    // and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // This guard keeps a paused or abandoned countdown from whistling, speaking or
                // opening the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    final String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity, so earlier routine screens are not left behind. The arrow
                // buttons use plain finish instead.
                Intent next = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(next);
                Pause_8.this.overridePendingTransition(0, 0);
                Pause_8.this.finishAffinity();
            }
        };

        countDownTimer.start();


        final ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor. Setting isPaused keeps
                // the countdown from reaching zero and navigating while the user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown, and the chooser lists the apps that accept a
                // plain-text ACTION_SEND.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");

                startActivity(shareIntent);

            }
        });

        final ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume does nothing unless the screen is paused, which keeps a second timer from
                // being stacked on a running one.
                if (!isPaused) return;

                // Resume restarts by building a new timer, after the old one is cancelled.
                if (sharedPref.getBoolean("voz", true)) {

                    // The cue is queued before the new timer starts.
                    final String sn = Pause_8.this.getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(sn);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The new timer starts from the last recorded value. For example, pausing with
                // 12300 ms left restarts a 12300 ms countdown that shows 12 and progress 12300 /
                // 400 = 30.
                long countDownTimeRemaining = timeRemaining;

                // Cancelling the old timer before replacing it means only one timer can write the
                // display or reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer has the same tick and finish logic as the first one, so pause and
                // resume can alternate any number of times.
                countDownTimer = new CountDownTimer( countDownTimeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit after this timer started
                        // blocks the whistle, cue and navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String sn = ejercicioName;
                            ttsManager.initQueue(sn);
                        }

                        progressBar.setProgress(0);

                        Intent next = new Intent(Pause_8.this, MainActivity8.class);
                        Pause_8.this.startActivity(next);
                        Pause_8.this.overridePendingTransition(0, 0);
                        Pause_8.this.finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        final ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Setting isPaused is all that pausing needs, because the running timer cancels
                // itself on its next tick, at most 100 ms later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String sn = Pause_8.this.getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(sn);
                }
            }
        });

        final ImageView buttonleft = (ImageView)findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the current timer stops on its next tick and its onFinish
                // cannot open a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String sn = ejercicio0Name;
                    ttsManager.initQueue(sn);
                }

                // This opens MainActivity7 after announcing ejercicio0Name, and finishes only this
                // activity.
                Intent next = new Intent(Pause_8.this, MainActivity7.class);
                Pause_8.this.startActivity(next);
                Pause_8.this.overridePendingTransition(0, 0);
                Pause_8.this.finish();
            }
        });

        final ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }

                // The right arrow leads to the same MainActivity8 and announcement that the
                // countdown's end would, without waiting.
                Intent next = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(next);
                Pause_8.this.overridePendingTransition(0, 0);
                Pause_8.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the screen is visible. The countdown is not tied to
        // onStart and onStop, so it keeps running in the background unless paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit confirmation instead of closing the screen, and pauses the countdown
        // while the dialog is open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is shown as a side effect of construction, so callers only create an instance.
     * Its close and continue buttons just dismiss it, and the countdown stays paused until resume
     * is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key or a touch outside it also dismisses
            // it, with the same effect as continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById (R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled makes any timer callback still pending stop. This screen then
                    // finishes and the plan screen Clase4Nivel2Entreno7 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    Intent next = new Intent(getApplicationContext(),Clase4Nivel2Entreno7.class);
                    startActivity(next);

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

    /**
     * Sends one banner request that registers DEVICE_ID as a test device, and the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {


        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is told to resume here and to pause in onPause. The null check covers the
        // case where the banner was never assigned.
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
        // Cancelling here means no tick or finish callback runs after the activity is gone, so
        // none can update destroyed views or start a new screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
