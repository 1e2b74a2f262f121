/*
 * Runs one exercise of the workout as a 35-second countdown. onCreate fills the shared exercise
 * layout with this exercise's name, its GIF from assets and its tool icon, wires every button, and
 * starts a CountDownTimer that ticks every 100 ms. The listeners and the timer share isPaused,
 * isCanceled and timeRemaining. Pausing or leaving only sets flags; the next tick sees them,
 * cancels the timer and keeps the last remaining time, and Continue builds a new timer from that
 * time. When the countdown ends, onCountdownFinish whistles and speaks as the preferences allow,
 * then replaces this screen with Pause_6. The arrows jump straight to Pause_5 or Pause_6, and back
 * or close opens DialogCerrarRutina, whose exit button leaves the whole workout.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Set once in onCreate. The name, description, GIF asset name and video id also go to the
     * detail screen, and ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Only ejer11 to ejer15 are looked up, and all five are hidden on this screen.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets both the starting milliseconds (35 gives 35000) and the
     * divisor used for progress.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by every button that interrupts or leaves the countdown. Ticks check it and cancel the
     * timer, and only Continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer cTimer;
    /**
     * Set when the screen is left by an arrow or the exit button. Continue resets it to false
     * along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It starts at 0, changes only in
     * onTick, and is the length of the timer that Continue builds.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This only sets the flag. The running timer stops on its next tick, within about
                // 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno9(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView imageView;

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

        imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into a byte array. If the asset can't be opened or
        // read, the view shows no animation and the screen carries on.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Local copies that the info listener below captures.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        imageView = findViewById(R.id.ejer5);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearlayout = findViewById(R.id.info);
        linearlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF name and video id. When the
                // user comes back, isPaused is still true, so the countdown waits for Continue.
                Intent nextScreen = new Intent(MainActivity5.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu);
                nextScreen.putExtra("desc", des);
                nextScreen.putExtra("gif", g);
                nextScreen.putExtra("video", v);
                startActivity(nextScreen);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed exercise length of 35 seconds.
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                long millisInFuture = timeRemaining;
                // The paused timer has usually already cancelled itself on a tick. Cancelling here
                // also covers a Continue pressed before that tick came, when the old timer would
                // otherwise see isPaused false and keep going.
                if (cTimer != null) {
                    cTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                cTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, so 34999 ms reads as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Share of the full length still left, on a 0 to 100 scale. With
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that finds the screen paused or left stops this timer.
                            // timeRemaining keeps the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Stops the finish from running after a pause or exit that no tick has
                        // caught yet.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                cTimer.start();

                // The "voz" preference defaults to true, so speech is on unless it was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag; the timer stops on its own next tick.
                isPaused = true;
            }
        });

        // Despite the variable name, this is the left arrow, which goes back to Pause_5 and
        // announces this exercise's name.
        ImageView right = findViewById(R.id.left);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer cancels itself instead
                // of reaching onFinish and opening Pause_6 on top.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(myIntent);
                // The switch has no animation, and finish() removes this screen so back does not
                // return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The variable is reused for the right arrow, which skips ahead to Pause_6 and announces
        // the next exercise.
        right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only pauses. If it is dismissed, the countdown stays paused until
                // Continue is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser that shares the app's store link as plain text.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are set but before the timer starts. The listeners only read
        // ttsManager when they are clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s × 1000 = 35000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        cTimer = new CountDownTimer(millisInFuture, 100) {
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

            // Finishing always leads to Pause_6, the same screen as the right arrow, not Pause_5.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        cTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while the countdown is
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
        // Back never leaves directly. It opens the same close dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero: resets the bar, plays the whistle and speaks the next
     * exercise if those preferences are on (both default to on), then replaces this screen with
     * Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text = text + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device, builds the request and loads it into the bottom
        // banner. Both listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // Forwards the activity's resume and pause to the banner.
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
        // Cancels any timer still scheduled, so no tick or finish runs after the screen is gone.
        if (cTimer != null) {
            cTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance shows the close dialog at once. Nothing keeps a reference to the
     * object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent background leaves only the custom layout visible, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            final Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Cancels the timer before leaving so a late tick can't finish and open
                    // Pause_6.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this screen and the screens below it in the task. Then
                    // the plan screen opens from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class));
                }
            });

            // Both the X and Continue only dismiss the dialog, so isPaused stays true and the user
            // still has to press the on-screen Continue.
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
