/*
 * Runs one timed exercise of a workout session: it shows the exercise's animated GIF, counts down
 * 35 seconds on a text label and a progress bar, and speaks prompts through TTSManager when the
 * "voz" preference allows. The countdown is a chain of CountDownTimer objects: pausing sets a flag
 * that makes the running timer cancel itself on its next tick, and resuming builds a new timer
 * from the saved timeRemaining. When time runs out, or the user taps the arrow buttons, the
 * activity starts a pause screen and finishes itself. Closing goes through a confirm dialog, which
 * can end the task and reopen the workout's plan screen.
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // add your phone device id

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; the timers and the progress formula both read it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every control that leaves or freezes the exercise; timers check it on each tick and
     * cancel themselves, so the freeze can lag by up to one 100 ms tick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the activity is leaving, so a finishing timer does not start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button starts its new timer
     * from this value.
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
    String ejercicioName;

    String ejercicioNext;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView btnDetailInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnDetailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog counts as a pause; the timer stays stopped until the resume
                // button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno9 dialog1 = new DialogInfoClases6Nivel1Entreno9(MainActivity6.this);
            }
        });

        // Title, description, GIF asset name and video id of the current exercise, plus the next
        // exercise's name used in the spoken prompt on forward navigation.
        this.ejercicioName = getResources().getString(R.string.z73);

        this.ejercicioDesc = getResources().getString(R.string.Desc_z73);

        this.ejercicioGif = "z73.gif";
        this.ejercicioVideo = "CfPpScpPQVc";
        this.ejercicioNext = getResources().getString(R.string.z102);
        // Hides the exercise slots that this exercise's layout does not use.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.image);


        //TextView titulo
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because GifImageView takes a byte array; if
            // the asset cannot be opened, the view simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Play GIF
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView imageTool = (ImageView) findViewById(R.id.ejer6);
        imageTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise data under the keys "titulo", "desc",
                // "gif" and "video", pausing the countdown first.
                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // load the preferences from an XML file
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which keeps two timers from running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer explicitly rather than waiting for it to notice the
                // flag on its next tick.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0–100 percent: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A pause or exit that happened during the last tick interval suppresses
                        // the end-of-exercise navigation.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Voice prompts default to on when the "voz" preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    final String audioText = getResources().getString(R.string
                            .sn_weiter);
                    ttsManager.initQueue(audioText);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, keeping
                // timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String audioText = getResources().getString(R.string
                            .sn_pause);
                    ttsManager.initQueue(audioText);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                // Both flags are set so the still-running timer neither updates the views nor
                // finishes into the normal next screen after this activity has gone.
                isPaused = true;

                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String audioText = getResources().getString(R.string
                            .pausa);
                    final String audioText1 = ejercicioName;

                    // Speaks the pause word followed by this exercise's name before going back to
                    // Pause_6.
                    ttsManager.initQueue(audioText + audioText1);

                }

                // No transition animation, and the activity finishes so it is not left on the back
                // stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String audioText = getResources().getString(R.string
                            .pausa);
                    // Forward navigation announces the next exercise, the same prompt used when
                    // the countdown ends on its own.
                    final String audioText1 = ejercicioNext;

                    ttsManager.initQueue(audioText + audioText1);

                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog shows itself from its constructor; the returned object is not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text link through the system chooser, pausing the countdown
                // first.
                android.content.Intent sendIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(android.content.Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as the progress value falls from 100 to
        // 0.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts so voice prompts from the controls and from
        // onCountdownFinish have an engine to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Ticks every 100 ms; the display shows whole seconds by integer division, so 34999 ms
        // shows 34.
        long millisInFuture = duration * 1000;
        timer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example on return from
        // the detail screen.
        gifImageView.startAnimation();
    }
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly; it pauses and asks for confirmation through the same dialog as
     * the close button.
     */
    public void onBackPressed(){
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs only when the timer ends while neither flag is set: it zeroes the bar, plays the
     * whistle if "pito" allows (default on), announces the next exercise, then replaces this
     * activity with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            final String audioText = getResources().getString(R.string.pausa);
            final String audioText1 = ejercicioNext;

            ttsManager.initQueue(audioText + audioText1);

        }
        startActivity(new Intent(this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation from its constructor; it uses the activity's
     * isCanceled flag and navigation methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {

            final Dialog dialog = new Dialog(ctx);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            // A transparent window background so only the dialog layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {

                    // Dismissing leaves isPaused set, so the countdown stays frozen until the
                    // resume button is pressed.
                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {

                    // Marks the exercise canceled so no timer callback navigates, then
                    // finishAffinity closes this task's activities before the plan screen is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class);

                    startActivity(intent);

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

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the ad request; the listener callbacks below do
        // nothing.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The banner is forwarded the activity's resume and pause so it follows the lifecycle.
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
        // Cancels the current timer so no callback touches views or starts activities after
        // destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
