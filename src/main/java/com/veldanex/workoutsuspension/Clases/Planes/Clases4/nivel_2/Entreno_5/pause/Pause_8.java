/*
 * Runs a 55-second get-ready countdown while showing the exercise named by R.string.z37: its
 * title, an asset GIF, a seconds counter, a progress bar and a bottom banner ad. The timer built
 * in onCreate records each unpaused tick in timeRemaining. The pause, info, detail, share and
 * close actions and Back only set isPaused, so the next tick cancels the timer. The continue
 * button clears the flags and starts a new timer from timeRemaining. An unpaused finish may
 * whistle and speak the exercise name before opening MainActivity8 and clearing the task, while
 * the arrows jump to MainActivity7 or MainActivity8.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * ejercicio0Name uses the z102 string, the exercise shown by Pause_7, and is spoken only when
     * the left arrow leads back to MainActivity7.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Seconds of pause, set to 55 in onCreate; it gives both the timer length and the progress
     * divisor.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Only the continue button clears isPaused; isCanceled is set when the screen leaves through
     * an arrow or the exit dialog.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last unpaused tick, which is where the continue button
     * restarts counting.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait orientation avoids a rotation restart that would rebuild the countdown
        // from 55 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown and does not resume it when closed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno5(Pause_8.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z102);
        ejercicioName = this.getResources().getString(R.string.z37);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the full GIF asset into a byte array; a failed open is ignored and the view stays
        // empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Marks this screen's slot in the shared layout by tinting the ejer8 indicator with
        // colorRojo.
        ImageView ejercicios = findViewById(R.id.ejer8);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies captured by the listener that opens the detail screen.
        final String titu  = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif   = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases reads the title, description, GIF asset and video id from
                // these four extras.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        } );

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txt = findViewById(R.id.textPausa);
        txt.setText(R.string.preparate);

        // Whistle ("pito") and speech ("voz") are read from default preferences each time, both
        // defaulting to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 gives 55000 ms for the first countdown.
        long totalTime = duration * 1000;
        // Ticks every 100 ms; for example 41850 ms shows "41" and sets progress 41850 / 550 = 76.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is set, the next tick cancels this timer, so timeRemaining keeps
                    // its last unpaused value.
                    cancel();
                }
            }
            public void onFinish() {
                // Rechecks the flags so a pause or exit after the final tick still blocks the
                // whistle, the speech and the navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears this activity and the ones below it in the task, so MainActivity8 starts
                // a fresh back stack.
                finishAffinity();
            }
        }.start();

        // Opens the exit dialog and pauses; dismissing it leaves the timer stopped until continue
        // is pressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the store link as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while paused, so repeated presses during a running countdown never
                // stack timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String nWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume counting down from where the paused timer stopped
                long currentTimeMillis = timeRemaining;
                // Cancels a timer that has not yet processed the pause flag before replacing it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTimeMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same divisor as the first timer, so the bar resumes at its paused
                            // level; for example 20000 ms still gives 36.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName2 = ejercicioName;
                            ttsManager.initQueue(ejercicioName2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing stops the GIF, sets the flag and can speak the sn_pause text; the timer stops on
        // its next tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nPause);
                }
            }
        });

        // isCanceled is set along with isPaused so no running timer can finish and open
        // MainActivity8 after this jump; finish closes only this activity.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName0);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause, speaking this exercise's name and opening MainActivity8
        // straight away.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The animation runs only while the activity is visible and is stopped again in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never calls the superclass method; it opens the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The banner is loaded once with a test-device request, and its listener ignores both
     * callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing
            }

            @Override
            public void onAdClosed() {
                // Do nothing
            }
        });
    }

    /**
     * The banner is resumed, paused and destroyed alongside the activity; the null checks cover a
     * banner that was never assigned.
     */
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

    /**
     * Canceling the timer here keeps tick and finish callbacks from running after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the exit dialog, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so any timer still ticking stops and cannot
                    // navigate. The activity then finishes and Clase4Nivel2Entreno5 opens.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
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

}
