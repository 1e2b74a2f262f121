/*
 * Shows a 20-second countdown before an exercise, with the exercise's looping GIF, its title and a
 * bottom banner ad, then opens MainActivity2 when the time runs out. Every click handler talks to
 * the running timer only through two shared flags, isPaused and isCanceled. The timer reads them
 * on each tick and stops itself, and onFinish checks them before navigating. Resuming builds a new
 * timer from the last remaining time the ticks saved. Left and right buttons jump straight to
 * MainActivity1 or MainActivity2, and the close button or Back opens an exit-confirmation dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here so this device receives test ads rather than live ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales the bar automatically.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every handler that interrupts the screen; the timer stops itself on its next tick
     * once this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a pending onFinish cannot also
     * open the workout screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as last recorded by onTick; the continue button starts its replacement
     * timer from this value.
     */
    private  long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the left button opens MainActivity1.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only sets the flag; the countdown stops on its next tick and nothing here
                // resumes it, so it stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases9Nivel3(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z02);

        ejercicioName = getResources().getString(R.string.z15);

        ejercicioDesc = getResources().getString(R.string.Desc_z15);

        // Asset file name, used to load the GIF below and passed on to the detail screen.
        ejercicioGif = "z15.gif";

        ejercicioVideo = "SzlE8B9SV6U";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into a byte array, the form the GIF view accepts; if the asset
        // cannot be opened the view stays blank and the rest of the screen is still built.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {

        }

        ImageView imageEjercicio = findViewById(R.id.ejer2);
        imageEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red while keeping only its shape.
        imageEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video  = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the same title, description, GIF and video id shown
                // here; the countdown is paused first so it cannot expire while that screen is in
                // front.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up first, because setUpBottomBanner loads into it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String s = "20";
        duration = Integer.parseInt(s);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the other end as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        // Counts down duration * 1000 = 20000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19999 ms shows "19" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(l / 1000));

                    // The divisor is 20 * 10 = 200, so the value falls from 100 at 20000 ms to 50
                    // at 10000 ms, and reaches 0 only in the last 200 ms.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = l;
                } else {
                    // Handlers only flip flags, so the timer stops itself here on the first tick
                    // after a pause or an exit.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or an exit must not play sounds or navigate.
                if (isPaused || isCanceled) return;
                // Play a sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announce the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String trainingName = ejercicioName;
                    // Speaks the exercise name; the "voz" preference defaults to on when it has
                    // never been set.
                    ttsManager.initQueue(trainingName);
                }
                progressBar.setProgress(0);

                // Go to workout
                Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities under it in the
                // task, so Back from the workout screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows at once; setting the flag afterwards still stops the countdown
                // on its next tick.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares plain text through the system chooser; the countdown is paused so it
                // cannot run out while another app is in front.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String app = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, app);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second timer is never started
                // alongside it.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer explicitly, in case it has not reached a tick since the
                // pause, so only one timer is ever live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs only the saved remainder: if paused at 12400 ms, the new timer lasts 12.4
                // s, and because progress is still divided by 200 the bar resumes at 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long time) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(time / 1000));

                            int progress = (int) (time / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = time;
                        } else {
                            cancel();
                        }
                    }

                    // Same end path as the first timer: a whistle and a voice cue according to
                    // preferences, then the workout screen.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String trainingName = ejercicioName;
                            ttsManager.initQueue(trainingName);
                        }

                        progressBar.setProgress(0);

                        // Go to workout
                        Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Announces the pause by voice when the "voz" preference is on, which is the
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still pending stops the timer and onFinish
                // is skipped.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String trainingName = ejercicio0Name;
                    ttsManager.initQueue(trainingName);
                }

                // Unlike the timeout path, this uses finish(), so only this screen is closed.
                Intent myIntent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String trainingName = ejercicioName;
                    ttsManager.initQueue(trainingName);
                }

                // Skips the rest of the wait and opens the same screen the timeout would.
                Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again; onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it opens the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads one banner request tagged with the test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request test ads on devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Initiate a generic request to load it with an ad.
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
        // Cancelling here stops a live countdown from opening the workout screen after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit-confirmation dialog inside its constructor; callers create it only
     * for that side effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only the custom layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's own continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left so the stopped timer cannot navigate, then closes
                    // it and opens Clase9ActivityNivel_3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // We are now ready to show the dialog
            dialog.show();
        }
    }
}
