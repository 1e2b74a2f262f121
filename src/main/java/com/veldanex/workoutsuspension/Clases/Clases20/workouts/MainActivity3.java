/*
 * Runs one timed exercise of a routine. It shows the exercise name and an animated GIF from
 * assets, counts down 40 seconds with a progress bar, and speaks cues through TTSManager when
 * "voz" is on. Pause, continue and the countdown share isPaused, isCanceled and timeRemaining: a
 * pause only raises a flag, the timer cancels itself on its next tick, and continue starts a new
 * timer from the remaining milliseconds. Reaching zero, or pressing the right button, moves on to
 * Pause_4 and announces the next exercise; the left button goes to Pause_3, and the close dialog
 * returns to Clase20Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.DialogInfoClases20NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases20.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases20.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, fixed at 40; two locals named duration in onCreate hold
     * milliseconds and shadow this field.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Raised by every interrupting action; a running timer cancels itself on the first tick that
     * sees it, and its onFinish becomes a no-op.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving for another screen or closing the routine; continue clears it together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving on through the right button or when the
     * countdown ends.
     */
    String ejercicioNext;
    private SharedPreferences sharedPref;


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z06);
        ejercicioDesc = getResources().getString(R.string.Desc_z06);
        ejercicioGif = "z06.gif";
        ejercicioVideo = "setxD5B4_Sk";
        ejercicioNext = getResources().getString(R.string.z08);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_20);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView); //cargar gif

        // The asset is read fully into a byte array; an IOException leaves the GIF empty and is
        // otherwise ignored, and the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Effectively final copies captured by the info listener below.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ej = findViewById(R.id.ejer3);
        ej.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ln2 =(LinearLayout) findViewById(R.id.info);
        ln2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Opening the details pauses the countdown; it resumes only when continue is
                // pressed after returning.
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String ttsDuration = "40";
        // Parsed from a constant, so duration is always 40 and the first countdown lasts 40000 ms.
        duration = Integer.parseInt(ttsDuration);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases); //Activar Dialog Info
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20NoEquip(MainActivity3.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner); //Activar Banner
        setUpBottomBanner();

        final ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only while paused; pressing it during a run has no effect.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field and holds milliseconds, not seconds.
                long duration = timeRemaining;
                // The old timer is cancelled before it is replaced; it may already have cancelled
                // itself on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer at the end of onCreate; keep both in
                // step when changing either.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000); //segundos que se muestran en textView
                            // The local duration is in milliseconds and shadows the field, so the
                            // field (seconds) is reached through MainActivity3.this. With 40 s the
                            // divisor is 40 * 10 = 400, so 40000 ms left gives progress 100 and
                            // 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity3.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on unpaused ticks, so after a pause it keeps the last
                            // shown value.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer is discarded rather than suspended;
                            // continue creates a new one.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that ends after being paused or cancelled must not advance to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice defaults to on when the "voz" key is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        //parar y seguir siguiente
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag changes; the timer stops on its next tick and timeRemaining keeps
                // its last value.
                isPaused = true;
            }
        });

        ImageView l = findViewById(R.id.left);
        l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ex = ejercicioName;
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name.
                    String a = pause + ex;
                    ttsManager.initQueue(a);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // No transition animation, and finish drops this screen so back from Pause_3 does
                // not return here.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView r = findViewById(R.id.right);
        r.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Like the left button, the running timer is cancelled through the flag before
                // moving to Pause_4.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // The announcement uses the next exercise's name, matching onCountdownFinish.
                    String ex = ejercicioNext;
                    String a = pause + ex;
                    ttsManager.initQueue(a);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose); //cerrar rutina
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused meanwhile,
                // and dismissing the dialog leaves it paused.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown too; the user resumes with continue.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and empties toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts; every path that speaks runs on a click or a timer
        // callback after onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; this local also shadows the seconds field.
        long duration = this.duration * 1000;
        // On a fresh onCreate countDownTimer is still null, so this cancel is skipped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000); //segundos que se muestran en textView
                    // The captured local milliseconds are turned back into seconds: 40000 / 1000 *
                    // 10 = 400, the same divisor as the continue timer, so 10000 ms left gives 25.
                    int progress = (int) (millisUntilFinished / (duration / 1000 * 10));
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
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF whenever the screen becomes visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when the countdown reaches zero. It plays the whistle unless "pito" is false,
     * announces the next exercise, and then replaces this screen with Pause_4, the same target as
     * the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ex = ejercicioNext;
            String a = pause + ex;
            ttsManager.initQueue(a);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //Cerrar rutina Dialog
    @SuppressWarnings("FieldCanBeLocal")
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also closes it; closing by any route other than exit leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Clase20Activity is started after finish; the start still happens because
                    // finish only requests that the activity close.
                    Intent i = new Intent(getApplicationContext(), Clase20Activity.class);
                    startActivity(i);
                }
            });
            //continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Para mostrar el Anuncio
    @SuppressWarnings({"RedundantCast", "deprecation"})
    private void setUpBottomBanner() {
        //Anuncio test
        String deviceId = DEVICE_ID;
        // Builds a request marked with the test device id and loads the banner; the listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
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
        // Banner resume and pause follow the activity lifecycle.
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
        // Cancelling here keeps a running timer from updating views or opening Pause_4 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
