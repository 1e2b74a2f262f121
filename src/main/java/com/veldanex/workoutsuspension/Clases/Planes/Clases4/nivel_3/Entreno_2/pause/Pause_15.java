/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, GIF and
 * a draining progress bar, then whistles, speaks the name and opens the next exercise screen.
 * onCreate wires every view and starts the first CountDownTimer; pause, info, share, close and
 * back set isPaused so the timer cancels itself on its next tick, and continue builds a fresh
 * timer from timeRemaining. Previous, next and the exit dialog set isCanceled so no late timer
 * callback can navigate. A bottom banner ad follows the activity's resume, pause and destroy
 * calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /* Nivel 3 Entreno 2 */

    /* AdMob */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /* BannerAd Final */
    private AdView mBottomBanner;

    /* Text to Speech */
    private TTSManager ttsManager = null;

    /* SharedPreferences */
    private SharedPreferences sharedPref;

    /* Durations */
    private int duration;

    /* Progress Bar */
    private ProgressBar progressBar;

    /* Texto Progress Bar */
    private TextView textView;

    /**
     * Pause and cancel are checked inside onTick and at the start of onFinish, so a running timer
     * stops itself on its next tick, within about 100 ms, rather than at the moment of the click.
     */
    private boolean isPaused = false;
    /**
     * Reassigned by each continue, so onDestroy and the next continue cancel only the most recent
     * timer; earlier ones stop through the flags.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set when the user leaves through previous, next or the exit dialog; onFinish checks it so a
     * timer that has not yet ticked cannot open a second screen.
     */
    private boolean isCanceled = false;

    /**
     * Written on each running tick and read only by continue; it stays 0 until the first tick, so
     * continuing before then starts a timer of 0 ms.
     */
    private long timeRemaining = 0;

    /*  ID GIF */
    private GifImageView gifImageView;

    /* Variable Ejercicios */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * The countdown starts only after progressBar, textView, sharedPref and ttsManager are
     * assigned, because its callbacks read all four.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a second countdown from 40 seconds.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog is enough to show it; the reference is not used afterwards,
                // and closing it leaves isPaused set until continue is pressed.
                DialogInfoClases4Nivel3Entreno2 dialog = new DialogInfoClases4Nivel3Entreno2(Pause_15.this);
            }
        });

        // z32 is the previous exercise's name, spoken by the left button, and z64 the coming one,
        // shown as the title, sent to the detail screen and spoken on finish and by the right
        // button.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";//gif
        ejercicioVideo = "kJTcAzsC1Go"; // video

        TextView tvEjercicio = findViewById(R.id.titulo);
        tvEjercicio.setText(ejercicioName);

        // The GIF bytes are read once here; onStart and onStop later only start and stop the
        // animation, and a failed read is caught and leaves the view empty.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Only the tenth routine icon is recoloured, with SRC_IN so the red replaces the icon's
        // own colours while keeping its shape.
        ImageView iv_rutina10 = findViewById(R.id.ejer10);
        iv_rutina10.setImageResource(R.drawable.ic_ejercicios);
        iv_rutina10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView featuredImage = findViewById(R.id.image);
        featuredImage.setImageResource(R.drawable.clases_04);

        // Info Ejercicio
        final String titulo = ejercicioName;
        // The values are copied into final locals so the anonymous listener can capture them; the
        // detail screen receives them as the extras titulo, desc, gif and video.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown first; returning from it does not
                // resume it.
                isPaused = true;
                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Ejercicio Ocultos
        ImageView ejer11 = findViewById(R.id.ejer11);
        // Icons 11 to 15 are hidden so the strip shows ten icons, matching the ten rows of the
        // info dialog.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // BannerAd Final
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Text Preparate
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Duraciones */
        duration = Integer.parseInt("40");

        /* Progress Bar */
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so as progress falls it drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // PAUSE
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds label, so 12900 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Progress is the remaining share of the full rest on a 0 to 100 scale: with
                    // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50 and
                    // 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // timeRemaining is not updated on this branch, so it keeps the last running
                    // value for continue to resume from.
                    cancel();
                }
            }

            public void onFinish() {
                // The flags are checked again because a finish can arrive after a pause or leave
                // with no tick in between; without this the screen would still advance.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so a missing pito or voz key means the whistle
                // sounds and the name is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next exercise does not return to this rest screen or
                // earlier ones.
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown; only its exit button sets
                // isCanceled and leaves.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Share pauses before opening the system chooser for a plain-text send; coming
                // back leaves the countdown paused.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continue does nothing while the countdown runs, so only one timer counts down.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for what was left at the last tick, for example 15000
                // ms, but the progress formula still divides by the full 40 s, so the bar resumes
                // at 37 rather than refilling.
                long millisInFuture = timeRemaining;
                // The old timer is cancelled before replacement so it cannot keep ticking into the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body repeats the first timer's callbacks; a change to tick or finish
                // behaviour has to be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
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

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and speaks; it neither cancels the timer nor touches
                // timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer and any pending
                // finish return early, so only this click navigates.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Previous opens MainActivity9 and uses finish(), not finishAffinity, so only this
                // rest screen is closed.
                Intent i = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // Next goes to the same screen as onFinish but without the whistle, speaking the
                // coming exercise's name.
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF animates only while the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses, the same as the close
        // button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Setup the banner to be displayed at the bottom of the screen..
     */
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device in the ad request before it is built and
        // loaded.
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
        // findViewById returns null if the layout lacks the banner view, so each banner call is
        // guarded.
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
        // Cancelling here keeps the latest timer from reaching onFinish after the activity is
        // destroyed, where it would still start the next screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its buttons can set isCanceled and call finish and
     * startActivity on this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit sets isCanceled so the stopped timer cannot navigate later, then closes
                    // this screen and opens Clase4Nivel3Entreno2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                }
            });
            // The close icon, continue and a cancel by back or outside tap only dismiss, leaving
            // the countdown paused until continue on the main screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
