/*
 * Runs a 50-second rest countdown before the next suspension exercise, showing that exercise's
 * title and looping GIF, then plays a whistle, speaks its name and opens MainActivity7 when time
 * runs out. Two flags shared by the click handlers and both timers steer the countdown. isPaused
 * makes the next tick cancel its timer while keeping the last remaining time, so continue can
 * start a fresh timer from that point. isCanceled marks that the screen is being left, so a late
 * finish cannot move on. Info, details, share, pause, close and back all pause first; left and
 * right jump straight to MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.DialogInfoClases2Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Set once in onCreate. ejercicio0Name is spoken by the left button; ejercicioName is the
     * title, is spoken on timeout and by the right button, and is passed to the detail screen.
     */
    String ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress divisor, so changing it rescales both
     * the start time and the bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that covers or leaves the countdown; the next tick cancels the running
     * timer and onFinish returns early. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving through left, right or the dialog's exit button; continue resets it, so it
     * blocks advancing only until a new timer starts.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest running tick; continue restarts from this value instead of
     * the full duration.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Registered with addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Pauses before opening the info dialog; nothing here resumes afterwards, so the user
        // comes back through the continue button.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2Nivel2(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be opened the exception is ignored, the view stays blank and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the solid red, marking the ejer7
        // indicator.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);
        // Final copies let the anonymous listener below capture the values as they are now.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        // Indicators ejer11 to ejer15 are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "50";
        // Parses the fixed "50", so duration is 50; a non-numeric string here would throw
        // NumberFormatException in onCreate.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn upside down and mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or button can queue speech through it.
        ttsManager.init(this);
        // 50 * 1000 = 50000 ms, computed in int and widened to long; the timer ticks every 100 ms.
        long millisInFuture = duration*1000;
        timer = new CountDownTimer(millisInFuture,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds by truncation, e.g. 49900 ms is shown as "49".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // ms / (duration * 10) = ms / 500: 50000 gives 100, 25000 gives 50, and
                    // anything under 500 gives 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or leaving screen stops the timer at the next tick, leaving
                    // timeRemaining at the last running tick.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Stops a paused or cancelled run from whistling or opening the next workout.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" count as on when the preference was never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String send = ejercicioName;
                    ttsManager.initQueue(send);
                }
                progressBar.setProgress(0);
                Intent main7 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(main7);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task with the
                // same affinity, so back from MainActivity7 does not return here.
                finishAffinity();
            }
        };
        timer.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses, the same steps as onBackPressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown, because the chooser covers the screen.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String GOOGLE_URL = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, GOOGLE_URL);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Speaks a resume phrase, restarts the GIF, clears both flags and starts a new timer from
        // timeRemaining with the same tick and finish logic as the first one.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String send = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(send);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;
                // The old timer is cancelled before it is replaced, so only the new one drives the
                // text and the bar.
                if (timer != null) {
                    timer.cancel();
                }
                // Duplicates the first timer's callbacks; a change to one must be made to the
                // other.
                timer = new CountDownTimer(time, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String send = ejercicioName;
                            ttsManager.initQueue(send);
                        }
                        progressBar.setProgress(0);
                        Intent main7 = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(main7);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the countdown actually stops at the next tick, when onTick
                // sees it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String send = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(send);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels at its next tick
                // and cannot also open MainActivity7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String send = ejercicio0Name;
                    ttsManager.initQueue(send);
                }
                Intent main4 = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(main4);
                overridePendingTransition(0,0);
                // Uses finish, not finishAffinity, so only this screen closes.
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause; the flags keep the running timer from firing its
                // own finish later.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String send = ejercicioName;
                    ttsManager.initQueue(send);
                }
                Intent main7 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(main7);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, and onStop halts it when it is
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen; it opens the exit dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the exit dialog. Being an inner class, its listeners reach
     * the activity's isCanceled, finish and startActivity. The close and continue buttons only
     * dismiss it, so the countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the run cancelled before leaving so onFinish cannot open the next
                    // workout, then closes this screen and opens Clase2ActivityNivel_2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase2ActivityNivel_2.class));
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

    /**
     * Builds an ad request with DEVICE_ID as a test device and loads it into the bottom banner;
     * both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }
            @Override public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks here and below guard the lifecycle callbacks in case the banner was
        // never bound.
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
        // Cancels the countdown so it does not go on to open the next workout after the screen is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
