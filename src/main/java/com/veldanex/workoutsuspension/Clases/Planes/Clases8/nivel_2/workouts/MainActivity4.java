/*
 * Runs one timed suspension-exercise screen: it shows the exercise's animated GIF and a 40-second
 * countdown, then moves on to a pause screen. The isPaused and isCanceled flags are shared by
 * every button handler and both timer instances. Pausing sets isPaused, and the running timer
 * cancels itself on its next tick, keeping the last remaining time in timeRemaining. Continue
 * starts a fresh timer from that value. Leaving the screen by the arrows, by the timer ending or
 * by the exit dialog sets isCanceled first, so a timer still running can no longer trigger a
 * second screen change.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

        /**
         * Data for the current exercise, set in onCreate. ejercicioNext holds only the next
         * exercise's display name, which is used in the spoken announcements.
         */
        String ejercicioName;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioDesc;
        String ejercicioNext;


    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Fixed at 40 in onCreate. It sets both the timer length (duration * 1000 ms) and the progress
     * divisor (duration * 10).
     */
    private int duration; // In seconds
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Checked on every tick of whichever timer is running. Setting it to true does not stop the
     * timer at once; the next onTick sees it and calls cancel().
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left. onFinish also checks it, so a countdown that ends after
     * navigation has started cannot open Pause_5 again.
     */
    private boolean isCanceled = false;

    /**
     * Updated only on ticks while the timer is running, so it holds the last time seen before a
     * pause. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise. Nothing in this handler clears the pause,
        // so the continue button is needed afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused  = true;
                new DialogInfoClases8Nivel2(MainActivity4.this);

            }
        });
        ejercicioName = this.getResources().getString(R.string.z44);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = this.getResources().getString(R.string.z23);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The GIF is read from the app assets by file name. If opening or reading fails, the
            // catch block does nothing, and the view is left without bytes or animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies of the exercise data, so the anonymous click listener below can put them
        // into the detail Intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ActivityCambio = new Intent(MainActivity4.this, DetailActivityClases.class);
                ActivityCambio.putExtra("titulo", titu);
                ActivityCambio.putExtra("desc", des);
                ActivityCambio.putExtra("gif", g);
                ActivityCambio.putExtra("video", v);
                startActivity(ActivityCambio);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        // Admob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView boton2 = (ImageView) findViewById(R.id.continuar);
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming only makes sense after a pause, so the handler returns early otherwise.
                // This also stops a second click from starting a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before replacing it, so two timers cannot both write to
                // the text, the progress bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining milliseconds rather than the full
                // duration. For example, a pause at 12 300 ms resumes from 12 300 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 0–100 scale. With a duration of 40
                            // the divisor is 400, so 40 000 ms gives 100 and 20 000 ms gives 50.
                            // Integer division in the label above shows 39 for 39 999 ms.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself once a pause or cancel is seen. timeRemaining
                            // keeps the value from the previous running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero while paused or cancelled does nothing. Only
                        // an uninterrupted countdown leads to onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference defaults to on when it has never been stored. ttsManager is
                // assigned later in onCreate, but it is only used here when the button is clicked,
                // after onCreate has finished.
                if (sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
            }
        });

        ImageView boton3 = (ImageView) findViewById(R.id.pausa);
        // Pausing stops only the animation and sets the flag. The tick handler then cancels the
        // timer on its own.
        boton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() { //Atras
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish returns without opening Pause_5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }
                // The back arrow leads to Pause_4 and announces the current exercise.
                // overridePendingTransition(0, 0) turns off the switch animation, and finish()
                // removes this screen from the back stack.
                final Intent nextActivity = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() { //Adelante
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Mirrors the back arrow, but opens Pause_5 and announces ejercicioNext. This is
                // the same screen and announcement that the countdown end produces.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }
                final Intent nextActivity = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView boton4 = (ImageView) findViewById(R.id.buttonClose);
        boton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Building DialogCerrarRutina shows the dialog as a side effect of its
                // constructor, so the returned instance is not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new MainActivity4.DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar is rotated a half turn, so it is drawn mirrored.
        progressBar.setRotation(180); //progress bar girat 180
        textView = (TextView) findViewById(R.id.timer);
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String appPackageName = "com.veldanex.workoutsuspension"; // getPackageName() from Context or Activity object
                // The shared text is a store address built from the hard-coded package string,
                // sent through a plain-text ACTION_SEND chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        // The TTS manager is created after every listener is registered but before the first timer
        // starts. Handlers that use it all run later, in response to clicks or timer events.
        ttsManager = new TTSManager();  //Vozeta
        ttsManager.init(this);
        // The first countdown runs for the full duration, 40 000 ms, from the moment onCreate
        // ends. It uses the same pause and cancel checks as the timer created by the continue
        // button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even if isPaused is still set.
        // The countdown itself stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The system back action does not leave the screen. It pauses and asks for confirmation
        // through the same exit dialog as the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from onFinish of an uninterrupted timer. It empties the bar, plays the whistle
     * if the "pito" preference is on (the default), and announces the next exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = this.getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }

        // When time runs out the screen moves to Pause_5, the same place the forward arrow leads.
        // The spoken text names ejercicioNext.
        startActivity(new Intent(MainActivity4.this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * An inner class, so its button handlers can set isCanceled and call activity methods such as
     * finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap. Like the
            // close and continue buttons, this leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before the activities close keeps a timer that finishes
                    // late from opening Pause_5.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the same task
                    // before the level's plan screen, Clase8ActivityNivel_2, is started.
                    finishAffinity(); // Close all activities
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));
                }
            });

            // Continuing only closes the dialog. The countdown resumes only when the continue
            // button on the screen is pressed.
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
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device. The
     * listener's callbacks are empty, so load and close events change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last timer created, so its callbacks cannot reach views or start activities
        // after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
