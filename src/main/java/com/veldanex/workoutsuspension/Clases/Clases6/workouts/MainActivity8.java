/*
 * Runs one timed exercise screen of a workout class: it shows the exercise title, a looping GIF
 * read from the app assets, and a 40-second countdown whose text and reversed progress bar update
 * every 100 ms. Pause, info, detail, share, close and back actions set the shared isPaused flag.
 * The running timer reads that flag on each tick and cancels itself, keeping the last remaining
 * time in timeRemaining, and the continue button builds a new timer from that value. When the
 * countdown ends, or the user skips forward or back, the screen may whistle and speak, then opens
 * a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Clases6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Clases.Clases6.DialogInfoClases6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases6.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases6.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Data for the current exercise: its display name, description, asset GIF file name, a video
     * id passed to the detail screen, and the name of the following exercise, which is spoken when
     * moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It sets the first timer's length and is also the base of the
     * progress divisor, so the bar stays scaled to the full exercise even when a timer runs only
     * for a resumed remainder.
     */
    private int duration;
    /**
     * Set by every action that interrupts the exercise. Ticks and onFinish read it, so setting it
     * is enough to stop the timer at its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (skip left, skip right, exit dialog). Like isPaused, it
     * makes the timer cancel itself and blocks onCountdownFinish; only the continue button clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It starts at 0, so resuming
     * before any such tick builds a zero-length timer.
     */
    private long timeRemaining = 0;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z28);

        // Icons ejer11 to ejer15 of the shared exercise layout are hidden on this screen, while
        // ejer8 below gets its icon set instead.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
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

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // The whole asset is read into a byte array because the GIF view is given bytes rather
            // than a stream. An IOException is caught, so the screen still opens without the
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Copies into final locals so the anonymous click listener below can capture them.
        final String titulo;
        final String desc;
        final String gif;
        final String video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        ImageView ejer8Icon = (ImageView) findViewById(R.id.ejer8);
        ejer8Icon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoMasejercicios = (LinearLayout) this.findViewById(R.id.info);
        // Stops the GIF and pauses the countdown, then opens the detail screen with the title,
        // description, GIF name and video id as extras.
        infoMasejercicios.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity8.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);

                startActivity(detailIntent);
            }
        }));

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog class builds and shows itself in its constructor, so nothing keeps
                // the instance.
                new DialogInfoClases6NoEquip(MainActivity8.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView next = (ImageView) findViewById (R.id.continuar);
        next.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();

                // Both flags are cleared so the new timer's ticks are not cancelled at once.
                isPaused = false;
                isCanceled = false;

                // Configura el temporizador y la barra de progreso con el tiempo restante
                long durationInMillis = timeRemaining;
                // The old timer is cancelled before its reference is replaced, so no earlier timer
                // is left counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder, but the progress formula still
                // divides by the full duration, so the bar resumes where it stopped. For example,
                // with 23400 ms left it shows 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcula el progreso de la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling at the first tick after a pause or cancel stops the
                            // timer, while timeRemaining keeps the previous tick's value for a
                            // later resume.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guards against a timer that ends before a tick has seen the pause, so a
                        // paused or departing screen does not advance.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById (R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById (R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels itself and cannot trigger
                // onCountdownFinish after the move to the previous pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(pausa + text);
                }

                Intent SiguienteIntent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(SiguienteIntent);

                // Turning off the transition animation and calling finish() replace this screen in
                // place, so Back does not return to it.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById (R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left arrow, but it announces the next exercise and goes to
                // Pause_9, the same destination used when the countdown ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(pausa + text);
                }

                Intent SiguienteIntent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(SiguienteIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById (R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {

                // Continue does nothing while the countdown runs, so only one timer counts down.
                new DialogCerrarRutina(MainActivity8.this);
                // The pause is set after the dialog is shown. The dialog's exit button sets
                // isCanceled, while its close and continue buttons only dismiss it, so the
                // countdown stays paused until the screen's continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById (R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                // Pauses the exercise, then offers a plain-text share through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                MainActivity8.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Invierte la barra de progreso
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Inicializa el TTS
        ttsManager = new TTSManager();
        // TTS is created after the listeners that use it are set; those listeners run only on
        // taps, which are handled after onCreate returns.
        ttsManager.init(this);

        // Configura el temporizador y la barra de progreso
        final int durationInMillis = 1000 * duration;
        // Starts at 1000 * 40 = 40000 ms with a tick every 100 ms. Each tick shows whole seconds
        // (23999 ms shows 23) and a progress of millis / (40 * 10) = millis / 400, which falls
        // from 100 at the start to 0 at the end.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcula el progreso de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Same self-cancelling rule as the resumed timer: any tick after a pause or
                    // cancel stops counting and leaves timeRemaining unchanged.
                    cancel();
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
        // The GIF animation follows the start and stop callbacks and restarts on every start;
        // these callbacks do not touch the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing the activity, and pauses the exercise in
        // the same way as the close button.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish of a timer that is neither paused nor canceled. It empties the
     * bar, plays the whistle when "pito" (default on) allows, announces the next exercise when
     * "voz" allows, then replaces this screen with Pause_9 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(pausa + text);
        }
        Intent SiguienteIntent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(SiguienteIntent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * An inner class, so its buttons can set isCanceled and finish the enclosing activity. The
     * constructor does all the work, and callers only create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with Back or an outside tap has the same effect as the close button: the
            // screen stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new    ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the stopped timer from moving on to the next exercise while
                    // this activity finishes and the class screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads; both listener
        // callbacks are empty.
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
        // Forwards the activity's resume and pause to the banner so it follows the screen's
        // visibility.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a timer that is still counting, so its onFinish cannot open Pause_9 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

}
