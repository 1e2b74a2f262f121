/*
 * Runs one timed 40-second exercise of a workout sequence. It shows the exercise name, an animated
 * GIF loaded from assets, and a countdown with a progress bar, and it speaks cues through
 * TTSManager when the "voz" preference is on. A single CountDownTimer drives the screen. The
 * shared flags isPaused and isCanceled are checked on each tick, so pausing or leaving cancels the
 * timer, and timeRemaining keeps the last value for Continue to restart from. A natural finish or
 * the right arrow opens Pause_8, the left arrow opens Pause_7, and the close dialog returns to
 * Clase7ActivityNivel_2, while banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each onCreate builds one exercise screen. The timer, the flags and the views below are shared by
 * all its click handlers and timer callbacks.
 */
public class MainActivity7 extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the activity becomes visible again. gifImageView is already
        // assigned in onCreate, which runs before onStart.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the countdown is left alone and is stopped solely through
        // the pause and cancel flags.
        gifImageView.stopAnimation();
    }
    //Variables y casillas
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Created and initialised near the end of onCreate, and used by the handlers only after a
     * click.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It scales both the start time (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and the arrows. The next timer tick that sees it
     * cancels the timer, and Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, through the arrows or Salir in the close dialog.
     * onFinish checks it so that a cancelled countdown never opens a pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, which Continue uses as the start of the replacement
     * timer; for example, a pause at 23,400 ms left restarts from 23,400.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Spoken after the pause word when moving forward, either on finish or through the right
     * arrow.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //evitar giro Horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Ir a info ejercicio
        ImageView btn_info = findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(MainActivity7.this);
            }
        });

        //Variables
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name used to load the GIF here, and also sent as the "gif" extra to
        // DetailActivityClases.
        ejercicioGif = "z78.gif";
        // Sent unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z93);

        //Imagen de clase
        ImageView imgClase = findViewById(R.id.image);
        imgClase.setImageResource(R.drawable.clases_07);

        //Nombre del Ejercicio
        TextView nombreEij = findViewById(R.id.titulo);
        nombreEij.setText(ejercicioName);

        //Poner Gif
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // Reads the whole asset into memory for GifImageView. If opening or reading fails, the
        // IOException is swallowed and startAnimation is skipped, so the screen runs without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignore) {}

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView_patron = findViewById(R.id.ejer7);
        imageView_patron.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btn_info_ej = findViewById(R.id.info);
        btn_info_ej.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Preferencias SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo Ejercicio
        int seconds = 40;

        // Round-trips the int through a String, leaving duration at 40.
        duration = Integer.parseInt(String.valueOf(seconds));

        //Botton Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner right away. onResume, onPause and onDestroy forward the lifecycle calls
        // to it.
        setUpBottomBanner();

        final ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue restarts the countdown only after something has set isPaused, so
                // pressing it during a running countdown does not start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                // Cancels the old timer in case it has not yet seen the pause flag on a tick, so
                // two timers do not update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer in onCreate, but starts
                // from the remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39,999 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of the full duration. With duration 40 the
                            // divisor is 400, so 20,000 ms left gives 50 and 40,000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech stays on unless it was turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        final ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // Only the flag is set here. The running timer cancels itself on its next tick and
                // keeps the last timeRemaining for Continue.
                isPaused = true;
            }
        });

        final ImageView shif_left = (ImageView) findViewById(R.id.left);
        shif_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so the old timer cancels itself and its
                // onFinish cannot also start a pause screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String sn_ejercicios = ejercicioName;
                    ttsManager.initQueue(sn_pausa + sn_ejercicios);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing zero animations makes the switch to the pause screen immediate, and
                // finish takes this exercise off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView shif_right = (ImageView) findViewById(R.id.right);
        shif_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    // Announces the next exercise, matching what onCountdownFinish says, because
                    // both routes open Pause_8.
                    String sn_ejercicios = ejercicioNext;
                    ttsManager.initQueue(sn_pausa + sn_ejercicios);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Dialog cerrar Rutina
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, then the GIF and countdown are paused behind it.
                // Dismissing the dialog does not resume them; only Continue does.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends plain text through the system chooser. The screen stays paused afterwards
                // until Continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT , "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation makes the bar draw its fill from the opposite end as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);

        //Iniciar TimePauseR
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The manager is created here, after all listeners are wired and before the first
        // countdown starts.
        ttsManager.init(MainActivity7.this);

        // The 40 seconds become 40,000 ms; the int product is widened to long.
        final long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling rather than suspending the timer. Continue later
                // builds a new one from timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or a leave is ignored, so only an
                // uninterrupted countdown moves the workout on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // A fresh interstitial is requested each time one is closed, so another can load for a
        // later show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Shared end for both countdown timers. It clears the bar, whistles if "pito" is on (default
     * true), announces the next exercise if "voz" is on, then opens Pause_8 without animation and
     * finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn_pausa = getResources().getString(R.string.pausa);
            String sn_ejercicios = ejercicioNext;
            ttsManager.initQueue(sn_pausa + sn_ejercicios);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Dialog Cerrar Rutina
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirmation dialog as the close button
        // and pauses the screen.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows a confirmation dialog as a side effect of construction; no instance is
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing Back dismisses it
            // and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSi = dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before the plan screen starts, so Back from there does not return
                    // to the workout.
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Marks the screen as left, so a timer that is still running cannot trigger
                    // onCountdownFinish.
                    isCanceled = true;
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Botton BannerAd
    private void setUpBottomBanner() {
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequest);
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
        // The null checks guard the banner lifecycle calls in case the view lookup returned
        // nothing.
        if(mBottomBanner !=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner !=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop and cannot open Pause_8 after this activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner !=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Called at startup and after each interstitial closes, always with the test-device setting.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
