/*
 * One timed exercise screen in a suspension-training plan. It shows a looping GIF from assets,
 * counts down 30 seconds on a text timer and a progress bar, and speaks cues by text-to-speech
 * when the "voz" preference allows it. The shared flags isPaused and isCanceled drive the
 * countdown: any control that sets one makes the running timer cancel itself on its next tick and
 * skip its finish step. Tapping continue starts a fresh timer from timeRemaining. Finishing the
 * countdown, or tapping either arrow, replaces this screen with a pause screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to the ad request as a test device id; the value is used as it stands.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * AdMob banner.
     */
    private AdView mBottomBanner;
    /**
     * These exercise strings are filled in onCreate and captured into final locals for the detail
     * intent. ejercicioNext is spoken by the right arrow and by the end of the countdown.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress bar, so changing it alters both the
     * timer and the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the exercise. Only the continue icon clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the exercise as abandoned (arrows, exit). The timer treats it like a pause, but
     * continue also resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each tick that runs while active. It stays 0 until the first
     * tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog halts the GIF and pauses the countdown. Nothing here resumes it
        // when the dialog closes.
        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno8(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        // An id string handed to the detail screen as the "video" extra.
        ejercicioVideo= "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imageTITLE = (ImageView) findViewById(R.id.image);
        imageTITLE.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing the bytes to the view. On an
        // IOException the view is left without an image and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) { }

        // Final copies let the anonymous listener below read the values when it is clicked.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageView = (ImageView) findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info row pauses the countdown and opens the detail screen with this
        // exercise's title, description, GIF name and video id.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The shared layout has slots for more equipment icons. This exercise uses only ejer3, so
        // slots 9 to 15 are removed from layout.
        ImageView imageView9 = (ImageView) findViewById(R.id.ejer9);
        imageView9.setVisibility(View.GONE);
        ImageView imageView10 = (ImageView) findViewById(R.id.ejer10);
        imageView10.setVisibility(View.GONE);
        ImageView imageView11 = (ImageView) findViewById(R.id.ejer11);
        imageView11.setVisibility(View.GONE);
        ImageView imageView12 = (ImageView) findViewById(R.id.ejer12);
        imageView12.setVisibility(View.GONE);
        ImageView imageView13 = (ImageView) findViewById(R.id.ejer13);
        imageView13.setVisibility(View.GONE);
        ImageView imageView14 = (ImageView) findViewById(R.id.ejer14);
        imageView14.setVisibility(View.GONE);
        ImageView imageView15 = (ImageView) findViewById(R.id.ejer15);
        imageView15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "30", so duration is 30 seconds and durationMillis below is 30000.
        String durationText = "30";
        duration = Integer.parseInt(durationText);

        /**
         * AdMob banner.
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView Restart = (ImageView) findViewById(R.id.continuar);
        Restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the countdown. This keeps a second timer from
                // starting while one is already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a new timer from the last saved remaining time, and the paused
                // one is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A tick that sees either flag cancels its own timer, so the pause takes
                        // effect within one 100 ms tick and leaves timeRemaining at the last
                        // active value.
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
                }.start();

                // The voice preference defaults to on when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing only sets the flag. The running timer notices on its next tick and stops
                // itself.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer stops on its next tick and
                // its finish step cannot also launch a pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa)
                            + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Goes to Pause_3 and announces this exercise's own name. finish() drops this
                // screen from the back stack.
                Intent next = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(next);
                // Zero animations switch screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but heads for Pause_4 and announces the next exercise
                // instead of this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa)
                            + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent next = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon behaves like the back key: it shows the exit dialog and pauses
                // the countdown until continue is tapped.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser, pausing the
                // exercise first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The bar and timer text are looked up before the timer starts below, because its first
        // tick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is only used from click handlers and the finish step. All of these run
        // after this line.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;
        // Continue does nothing while the countdown runs, so only one timer counts down.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing milliseconds by duration*10 gives a percentage. With duration 30
                    // the divisor is 300, so 30000 ms gives 100, 15000 gives 50, and 299 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches zero after a pause or cancel does nothing, so only an
                // uninterrupted countdown advances the plan.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, whatever isPaused holds. After
        // returning from the detail screen it animates while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. It asks through the exit dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer counts to zero: clears the bar, plays the cues and moves on to Pause_4,
     * the same target as the right arrow.
     */
    private void onCountdownFinish() {
        // The bar is cleared here because the last tick can fire before reaching zero.
        progressBar.setProgress(0);
        // The whistle has its own "pito" preference, which defaults to on, separate from the voice
        // cue.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa)
                    + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent next = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    //******************************************************************************************
    //********************************* AdMob banner *************************************
    //**************************************************************************************

    /**
     * Sets and loads AdMob banner.
     */
    private void setUpBottomBanner() {

        // Create Ad Request
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Add the Test Device
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Build Ad Request
        AdRequest adRequest = adRequestBuilder.build();

        // Load Ad Request
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect on the screen.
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
        // The banner follows the activity lifecycle, resuming and pausing with it. The null check
        // covers a call before onCreate assigned it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from ticking into the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //******************************************************************************************
    //********************************* CUADRO DIALOGO STOP Sesiones*************************************
    //**************************************************************************************

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed. Callers pass this
         * activity and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like the continue button does,
            // leaving the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Exit marks the exercise cancelled first, so no running timer can still finish and
            // open a pause screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the plan's start screen opens as the new entry.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                }
            });

            // Continue only closes the dialog. The countdown stays paused until the screen's
            // continue icon is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
