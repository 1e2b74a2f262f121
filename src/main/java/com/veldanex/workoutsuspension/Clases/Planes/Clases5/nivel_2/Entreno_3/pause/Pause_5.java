/*
 * Runs a ten-second get-ready countdown before the next exercise of a workout, showing that
 * exercise's title, animated GIF and a draining progress bar, then opens MainActivity5 when the
 * time runs out. onCreate wires everything: a CountDownTimer ticking every 100 ms updates the
 * number and bar and stores the time left, while the pause, info, detail, share, close and back
 * actions only set the shared isPaused or isCanceled flags that the timer checks on its next tick.
 * The continue button builds a new timer from the stored time left. The arrows jump straight to
 * MainActivity5 or MainActivity4, and the lifecycle methods start and stop the GIF and the bottom
 * ad banner.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in the fields below and is shared by the anonymous listeners and timers created
 * in onCreate.
 */
public class Pause_5 extends AppCompatActivity {

    // Banner
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Looked up in onCreate; the lifecycle methods forward resume, pause and destroy to it only
     * when it is non-null.
     */
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Initialised once in onCreate and used for every spoken announcement: the exercise name at
     * the end of the count or on the arrows, and the pause and continue words.
     */
    private TTSManager ttsManager = null;
    /**
     * Read only for the "pito" whistle and "voz" voice switches, both treated as on when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the exercise shown
     * and feed the title, GIF and detail screen, while ejercicio0Name is only spoken when the left
     * arrow goes back to MainActivity4.
     */
    String ejercicioGif, ejercicio0Name, ejercicioVideo, ejercicioName, ejercicioDesc;
    /**
     * Countdown length in seconds, and also the divisor that turns milliseconds left into the bar
     * percentage.
     */
    private int duration;
    /**
     * Set by every action that should halt the countdown, checked on each tick and in onFinish,
     * and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (arrow or exit dialog); like isPaused it stops the
     * timer, and the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as last recorded by a running tick; it starts at 0, only ticks write it,
     * and the continue button restarts from it.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog halts the GIF and, through the flag, the countdown; both
                // stay halted after the dialog closes until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(Pause_5.this);
            }
        });

        // Titulo
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read into a byte array and handed to the view; if it cannot be opened
        // the exception is dropped and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Color
        ImageView ejercicio1 = findViewById(R.id.ejer5);
        ejercicio1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN draws the red colour only where the icon is opaque, tinting its shape.
        ejercicio1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener below capture the values for the detail screen's
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout cardView = findViewById(R.id.info);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent newIntent = new Intent(Pause_5.this, DetailActivityClases.class);
                newIntent.putExtra("titulo", titulo);
                newIntent.putExtra("desc", desc);
                newIntent.putExtra("gif", gif);
                newIntent.putExtra("video", video);
                startActivity(newIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Texto
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Shared Prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at "10" and parsed to 10; the preferences fetched just above are not
        // consulted for it.
        String getDurationExe = "10";
        duration = Integer.parseInt(getDurationExe);

        // Progress de 10s y sonido en TTS (metodo y voz)
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The half-turn mirrors the bar so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds becomes 10000 ms; at a 100 ms interval that is about 100 ticks before
        // onFinish.
        long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // The pause and exit handlers only set the flags, and the next tick (within 100 ms)
                // cancels the timer here. This keeps onFinish from starting the next exercise after
                // the user has paused or left.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 9950 ms left displays as 9 and the
                    // last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 yields a 0 to 100 percentage: with duration 10, 7500
                    // ms left gives 7500 / 100 = 75.
                    int currentpercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentpercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The flag check keeps a pause or exit requested within the last interval from
                // still advancing to the next exercise.
                if (isPaused || isCanceled) return;

                // The whistle and the spoken exercise name each play only when their preference is
                // on.
                if (sharedPref.getBoolean("pito", true)) {
                    Context context = getApplicationContext();
                    SoundPool.playWhistle(context);
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Opens the exercise without a transition, then finishAffinity closes this
                // activity along with those beneath it in the task that share its affinity.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the variable is not used again;
                // since isPaused is set, dismissing the dialog without exiting leaves the
                // countdown stopped.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String linkApp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, linkApp);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a pause there is nothing to resume, and returning here keeps a second
                // timer from running alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Continuar progressBar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The time left is copied before the old timer is cancelled and replaced, so the
                // new one resumes where the last tick stopped.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the original tick and finish logic; the percentage still divides by
                // duration*10, so with 4300 ms left the bar resumes at 43 rather than refilling.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int currentpercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentpercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing leaves timeRemaining untouched for the continue button and speaks the
                // pause word when voice is on.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Siguiente Ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the running timer cancels itself and its
                // onFinish cannot open the exercise a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Unlike the end of the count, the arrows call finish(), closing only this
                // activity.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Anterior Ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks ejercicio0Name rather than the name of the exercise shown.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity becomes visible the GIF restarts, and onStop stops it; neither
        // touches the countdown.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and halts the countdown like the
        // close button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de dialogo
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less, cancelable dialog on a transparent background; only the
         * exit button ends the routine, while the close and continue buttons just dismiss it and
         * the countdown stays paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled is set before finish so the halted timer cannot advance, then
                    // Clase5Nivel2Entreno3 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));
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
        // The request registers the DEVICE_ID constant as a test device before the banner loads
        // it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the ad has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelling stops any timer still running when the activity is destroyed, so no tick
        // touches its views afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
