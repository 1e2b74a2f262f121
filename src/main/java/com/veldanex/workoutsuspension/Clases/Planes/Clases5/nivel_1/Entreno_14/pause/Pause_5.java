/*
 * Runs the timed break before one exercise of a training session. It shows that exercise's title
 * and animated GIF over a 40-second countdown, then opens MainActivity5 when the count reaches
 * zero. Every button handler sets one or both of two shared flags, isPaused and isCanceled. A
 * timer tick that sees either flag cancels the timer, and a finish that sees either flag returns
 * early. Resuming builds a new timer from timeRemaining, the last remaining time a tick saved.
 * Whistle and spoken cues follow the "pito" and "voz" preferences, and a bottom banner ad follows
 * the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen state lives in fields so the anonymous listeners and timers created in onCreate can read
 * and change it after onCreate returns.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * The preferences are read at each cue rather than cached, so the "pito" and "voz" settings
     * are checked when a whistle or speech would play.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops or leaves the countdown and cleared only by the continue
     * button; ticks read it to stop the running timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen through the arrows or the exit dialog; the continue button
     * clears it together with isPaused.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while not paused; it starts at 0 and is the
     * start value for the timer built on resume.
     */
    private long timeRemaining = 0;

    /**
     * Name spoken when moving back to MainActivity4.
     */
    String ejercicio0Name;

    /**
     * The next four fields describe the upcoming exercise and are forwarded to
     * DetailActivityClases.
     */
    String Desc_ejercicio1;
    String ejercicio1Name;
    String ejercicio1Gif;
    String ejercicio1Video;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView b_Info = (ImageView) findViewById(R.id.buttonInfoClases);
        b_Info.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                // Opening the info dialog only sets isPaused; the next tick sees it and cancels
                // the timer, and only the continue button starts a new one.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(Pause_5.this);
            }});

        ejercicio0Name = getResources().getString(R.string.z12);

        ejercicio1Name = getResources().getString(R.string.z45);
        Desc_ejercicio1 = getResources().getString(R.string.Desc_z45);
        // Asset name, opened below for the animation and also passed as the "gif" extra.
        ejercicio1Gif = "z45.gif";
        ejercicio1Video = "Gd_n6VHpwJQ";
        TextView ejer = findViewById(R.id.titulo);
        ejer.setText(ejercicio1Name);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for setBytes; on IOException the view stays
            // without an image and the rest of the screen still loads.
            InputStream inputStream = getAssets().open(ejercicio1Gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener below capture these values.
        final String Titulo = ejercicio1Name;
        final String Desc = Desc_ejercicio1;
        final String Gif = ejercicio1Gif;
        final String Video = ejercicio1Video;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", Titulo);
                intent.putExtra("desc", Desc);
                intent.putExtra("gif", Gif);
                intent.putExtra("video", Video);
                startActivity(intent);
            }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textpause = findViewById(R.id.textPausa);
        textpause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is fixed at 40 seconds; the preferences loaded above play no part in
        // it.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips how it is drawn, so the filled part shrinks toward
        // the other side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before the timer starts, since the finish and several handlers call
        // initQueue on it.
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, computed as int and widened to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // 100 ms

        // Initialize a new CountDownTimer instance
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {

                // The flags are checked only here, so a pause or exit takes effect at the next
                // tick rather than at the click.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds rounded down: 39999 ms displays 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For 40 s, duration * 10 is 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // anything under 400 ms gives 0, falling linearly.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so a resume starts from the last time shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Without this guard, a finish that arrives after a pause or exit would still play
                // cues and open MainActivity5.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String exeName = ejercicio1Name;
                    ttsManager.initQueue(exeName);
                }

                progressBar.setProgress(0);

                Intent intentMainActivity = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intentMainActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity5 does not return to this break.
                finishAffinity();
            }}.start();

        ImageView atras = (ImageView) findViewById(R.id.buttonClose);
        atras.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                // The close icon behaves like the back key: it shows the exit dialog and pauses
                // the countdown.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused before leaving.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }});

        ImageView b_Continuar = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        b_Continuar.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)) {
          String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved time while the progress formula still divides by the full
                // duration, so the bar continues where it stopped instead of refilling.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // 100 ms

                // The old timer is cancelled before the field is replaced, so no earlier instance
                // keeps ticking beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Initialize a new CountDownTimer instance
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {

                        // Same stop-on-flag check as the first timer, so pausing again works the
                        // same way after a resume.
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer's finish: a late finish after a pause or
                        // exit does nothing.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String exeName = ejercicio1Name;
                            ttsManager.initQueue(exeName);
                        }
                        progressBar.setProgress(0);

                        Intent intentMainActivity = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intentMainActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }}.start();
            }});

        ImageView b_pausa = (ImageView) findViewById(R.id.pausa);
        b_pausa.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF, sets the flag and speaks a cue; the timer itself stops
                // at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
          String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }});

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any pending tick or finish does nothing;
                // finish() closes only this screen, unlike the finishAffinity used when the count
                // runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String exe0 = ejercicio0Name;
                    ttsManager.initQueue(exe0);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                // Skips the rest of the break and opens MainActivity5 directly, speaking the same
                // exercise name that the countdown's finish would speak.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String exe1 = ejercicio1Name;
                    ttsManager.initQueue(exe1);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // or share screens; the countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Creating an instance builds and shows the exit confirmation at once; the object itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onClick(View view) {
                    // The close icon only dismisses the dialog; the countdown stays paused.
                    dialog.dismiss();
                }});

            Salir.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so a pending tick or finish does nothing once the
                    // screen closes; then Clase5Nivel1Entreno14 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class));
                }});

            Continuar.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onClick(View view) {

                    // Only dismisses the dialog: the countdown stays stopped until the screen's
                    // continue button resumes it.
                    dialog.dismiss();

                }});

            dialog.show();
        }}

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device, then loads it into
        // the bottom banner.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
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
        // The null check covers lifecycle calls that run when the banner field was never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground, matching the resume
            // above.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a still-running timer once the activity is destroyed, so no later
        // tick or finish acts on its views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
