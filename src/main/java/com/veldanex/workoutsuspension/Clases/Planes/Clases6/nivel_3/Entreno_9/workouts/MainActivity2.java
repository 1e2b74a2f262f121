/*
 * Runs one timed exercise screen of a workout: it shows the exercise GIF, title and tool icon,
 * counts down 40 seconds on a text timer and progress bar, then hands off to a pause screen. The
 * countdown comes from a CountDownTimer whose ticks read isPaused and isCanceled and write
 * timeRemaining. Pause, info, share and close actions set isPaused, so the next tick cancels the
 * timer, and the resume button builds a new timer from timeRemaining. When time runs out, or the
 * user skips back or forward, optional speech and whistle cues play, the matching pause screen
 * starts and this activity finishes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioName and ejercicioNext also feed the spoken
     * cues when leaving the screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every action that interrupts the exercise; the next tick sees it and cancels the
     * timer, and only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer still running does not fire
     * onCountdownFinish a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never rebuilds the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ButtonInfoClases = findViewById(R.id.buttonInfoClases);
        ButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown but does not resume it; the user must tap
                // the resume button afterwards.
                new DialogInfoClases6Nivel3Entreno9(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15); //name exercise
        ejercicioDesc = getResources().getString(R.string.Desc_z15); //desc exercise
        ejercicioGif = "z15.gif"; //GIF exercise
        ejercicioVideo = "SzlE8B9SV6U"; //id video
        ejercicioNext = getResources().getString(R.string.z78); //Next exercise

        // Slots 11 to 15 of the exercise icon row are hidden for this workout.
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

        final int drw_e0 = R.drawable.clases_06;
        ImageView img = findViewById(R.id.image);
        img.setImageResource(drw_e0);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes. If opening or
        // reading fails, the empty catch leaves the view without an image and the rest of the
        // setup continues.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous info listener below captures these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final int eje2 = R.drawable.ic_tool_8; //herramienta
        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(eje2);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF file name and video id as extras,
                // and the countdown stays paused while it is open.
                Intent detailIntent = new Intent(MainActivity2.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });


        // Default preferences hold the "voz" and "pito" flags checked below; both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds: 40 gives a 40000 ms countdown.
        duration = Integer.parseInt("40"); //time

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume only acts after a pause, so a tap while the timer runs does not start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Any earlier timer is cancelled before a new one replaces it, so two timers never
                // drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto the progress bar: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and the bar
                            // drains toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Adjusted to show reverse fill
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer when paused or canceled
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume cue needs ttsManager, which is created at the end of onCreate,
                // before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String sound_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause button stops the GIF and sets the flag; the running timer is cancelled
                // on its next tick, leaving timeRemaining at the last shown value.
                if (sharedPref.getBoolean("voz", true)) {
                    String sound_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound_pause);
                }
                isPaused = true;
            }
        });

        ImageView Ig = findViewById(R.id.left);
        Ig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Going back sets both flags so the live timer cancels itself and cannot call
                // onCountdownFinish, then opens the earlier pause screen and finishes this
                // activity so it leaves the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity2.this.ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name.
                    ttsManager.initQueue(pausa+ejercicioName); //This is a line to make notification speech.
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                MainActivity2.this.startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView De = findViewById(R.id.right);
        De.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skipping forward follows the same path as a finished countdown, but with no
                // whistle and the timer's finish callback blocked by isCanceled.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity2.this.ejercicioNext;
                    ttsManager.initQueue(pausa+ejercicioNext); //This is a line to make notification speech.
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                MainActivity2.this.startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonCerrarR = findViewById(R.id.buttonClose);
        buttonCerrarR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog only pauses; its dismiss buttons leave the countdown paused
                // until the resume button is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shares plain text through the system chooser, pausing the exercise first.
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, (shareBody));
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the shrinking progress value reads as a bar emptying from the
        // other side.
        progressBar.setRotation(180); // Rotate the progress bar upside down to show reverse fill
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so speech cues from ticks and callbacks find an
        // initialized manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s × 1000 = 40000 ms with a tick every 100 ms; the text shows whole seconds, so 39999
        // ms shows 39.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Adjusted to show reverse fill
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer when paused or canceled
                }
            }

            public void onFinish() {
                // A finish reached after pausing or cancelling is ignored; only an uninterrupted
                // countdown moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown itself is
        // unaffected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" flag is on or absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            ttsManager.initQueue(pausa+ejercicioNext);
        }
        // Starting the next pause screen and then finishing means this exercise screen is not
        // returned to with Back.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a confirm dialog as soon as it is constructed; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        @SuppressLint("ResourceType")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // Transparent window background so only the custom layout's shape shows.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the exercise as left so a finishing timer does nothing, then clears
                    // the task's activities and reopens the workout plan screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Banner resume, pause and destroy follow the activity lifecycle, guarded by null checks.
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
        // Cancelling here stops ticks and the finish callback from touching views or starting
        // screens after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
