/*
 * Runs one timed exercise of a circuit workout. It loads an exercise animation from assets, counts
 * down 20 seconds while updating a text timer and a progress bar, and on finishing plays optional
 * whistle and voice cues before replacing itself with the next pause screen. The fields isPaused,
 * isCanceled, timeRemaining and countDownTimer are shared by the timer callbacks and the button
 * listeners. Pausing only sets a flag, and the timer cancels itself on its next tick; resuming
 * builds a new timer from the last saved remaining time. The arrow buttons and the close dialog
 * leave the screen by setting isCanceled so that a pending timer does not advance.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.DialogInfoClases18;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private int duration;

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, share, detail, close and back actions, and cleared only by the continue
     * button. Timer callbacks read it and stop once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left. Unlike isPaused it is never cleared except on
     * continue, so onFinish can't launch the next screen after navigation has begun.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button uses this as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private TextView textView;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the workout; the timer stays stopped until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18(MainActivity4.this);
            }});

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // If the asset can't be opened or read, the exception is swallowed and the view is
            // left without an animation.
            stream = this.getAssets().open(ejercicioGif);
            byte[] gif = IOUtils.toByteArray(stream);
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the detail listener below captures these values for its
        // intent extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer4); {
            ejer.setImageResource(R.drawable.ic_tool_8);
        }
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this,DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. The initial timer uses duration * 1000, and the progress
        // math divides by duration * 10.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView mcontinuar = findViewById(R.id.continuar);
        mcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps can't stack several running timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before being replaced, so only one timer keeps
                // writing to timeRemaining and the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the remaining time rather than from duration, so a pause at 12400
                // ms resumes with 12400 ms still to count.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0..100 of the full duration. With duration
                            // 20 the divisor is 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante actual
                        } else {
                            // A pause or cancel is only noticed here, on the first tick after the
                            // flag changes, and that tick leaves timeRemaining untouched.
                            cancel();
                        }}

                    public void onFinish() {
                        // A timer that was paused or cancelled must not move on to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }}.start();
                // The "voz" preference defaults to true, so voice cues are queued unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }}});

        ImageView mpausa = findViewById(R.id.pausa);
        mpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }});

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself and its
                // onFinish returns early.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The previous-exercise arrow announces this exercise's name, then opens
                    // Pause_4 without a transition animation.
                    ttsManager.initQueue(message + next);
                }

                Intent i = new Intent(MainActivity4.this,Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();}});

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    // The next-exercise arrow announces ejercicioNext and goes to Pause_5, the
                    // same destination reached when the countdown completes.
                    String next = ejercicioNext;
                    ttsManager.initQueue(message + next);
                }
                Intent i = new Intent(MainActivity4.this,Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();}});

        ImageView bCerrar = (ImageView) findViewById(R.id.buttonClose);
        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor. Pausing here keeps the countdown
                // from finishing behind the dialog.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;}});

        ImageView bShare = (ImageView) findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share,"Share with"));}});

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created after the listeners are registered but before any of them can be clicked, so the
        // listeners always see a non-null ttsManager.
        ttsManager.init(this);


        // Iniciar el temporizador para la primera vez
        long millisInFuture = duration * 1000;
        // First run of the countdown, using the full duration. Its callbacks match the resume
        // timer, so a change to one usually belongs in both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19999 ms shows as 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante actual
                } else {
                    cancel();
                }}
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }}.start();}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground and restarts the animation even if the workout is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses and asks through the close dialog instead.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;}

    /**
     * Only reached from onFinish of an unpaused, uncancelled timer. Clears the bar, optionally
     * whistles ("pito") and announces the next exercise ("voz"), both defaulting to true, then
     * replaces this activity with Pause_5.
     */
    private void onCountdownFinish() {
        // onTick is not guaranteed to report 0, so the bar is emptied explicitly here.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(message + next);
        }
        Intent pause = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        // Finishing keeps the back stack from filling with exercise screens as the workout
        // advances.
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device before the banner loads
        // it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad loading and closing don't affect the workout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });}

    // Reanudar Ads
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed along with the activity lifecycle.
            mBottomBanner.resume();
        }}

    // Pausar Ads
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }}

    // Eliminar Ads
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks don't touch views or start Pause_5 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }}

    /**
     * Instantiated only for its side effect: the constructor builds and shows a confirm-exit
     * dialog bound to the outer activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or outside tap dismiss the dialog with the same
            // effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog. The workout stays paused until the main
                    // continue button is pressed.
                    dialog.dismiss();
                }});
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled before leaving so the timer can't fire
                    // onCountdownFinish during teardown.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes every activity in this task's affinity, then starts the class
                    // overview screen as the only one left.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
                }});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same effect as the close icon: dismiss only, with the workout still paused.
                    dialog.dismiss();
                }});
            dialog.show();}}}
