/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a GIF loaded from
 * assets, counts down 40 seconds and then moves on to Pause_14. One CountDownTimer at a time
 * updates the timer text and the progress bar. isPaused and isCanceled make each tick cancel it,
 * and timeRemaining carries the remaining milliseconds so continue can start a replacement timer.
 * The left button leads to Pause_13 and the right one to Pause_14. The "voz" and "pito"
 * preferences turn the spoken cues and the whistle on or off, and the bottom banner ad is paused,
 * resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate. ejercicioNext is used only in the spoken cue that comes
     * before Pause_14.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, fixed at 40. It also sets the progress divisor, duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Every interrupting control sets this, and the running timer cancels itself on its next tick
     * when it sees it. Only continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a late onFinish does not
     * navigate. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue starts from this value. It is 0 until
     * the first such tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Registered as a test device when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before the info dialog opens. Only continue clears isPaused, so the
                // countdown stays stopped after the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno11(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_24);
        ejercicioDesc = getResources().getString(R.string.trx_24);
        ejercicioGif = "trx_24.gif";
        ejercicioVideo = "PpHk_idgmws";
        ejercicioNext = getResources().getString(R.string.trx_07);

        ImageView image_ejercicio = findViewById(R.id.image);
        image_ejercicio.setImageResource(R.drawable.clases_b_06);

        final TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the GIF asset fully into a byte array. An IOException is ignored, and the screen
        // still opens without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies that the click listener below can capture for the intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer13);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_ejercicio =  findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the title, description, GIF asset name and video value to the detail
                // screen, with the countdown already paused.
                Intent ventana3=new Intent(MainActivity13.this, DetailActivityClases.class);
                ventana3.putExtra("titulo", titulo);
                ventana3.putExtra("desc", desc);
                ventana3.putExtra("gif", gif);
                ventana3.putExtra("video", video);
                startActivity(ventana3);
            }});

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds: the timers start at 40 * 1000 = 40000 ms, and progress is divided by 40 * 10
        // = 400.
        duration = Integer.parseInt("40");

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the countdown runs, so extra taps cannot start a second
                // timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer explicitly. With isPaused already false it would keep
                // ticking next to the new one, and both would write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from the stored remainder. After a pause at 12,800 ms, the new timer
                // runs 12,800 ms with 100 ms ticks.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // 40,000 ms shows 100, and 12,800 ms shows 12,800 / 400 = 32; the
                            // division truncates toward zero.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A finish after a pause or after leaving the screen must not start
                        // Pause_14.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Announced only when voz is on, which is the default when the preference was
                // never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}
            } ;
        }
        );

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Can run when already paused. The timer stops at its next tick, and timeRemaining
                // keeps the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }});

        //Botones atrás y pausa
        ImageView left = findViewById(R.id.left);
        // The "left" button leads to Pause_13 and announces the current exercise. Setting
        // isCanceled stops the running timer, and finish removes this screen from the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The pausa text and the current exercise name are joined directly, with
                    // nothing between them.
                    ttsManager.initQueue(text + ejercicioName);
                }
                Intent siguiente = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();
            }});

        ImageView right = findViewById(R.id.right);
        // The "right" button leads to Pause_14 and announces the next exercise, the same as when
        // the timer finishes on its own.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent pausa = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(pausa);
                overridePendingTransition(0,0);
                finish();
            }});

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                // Opens the exit dialog and pauses. Staying only dismisses it, so continue is
                // needed to resume.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store link as plain text through a chooser, after pausing the
                // countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        // Progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as progress drops from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Assigned after the listeners that use it. Clicks are handled only after onCreate
        // returns, so ttsManager, progressBar and textView are set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

       // The first 40,000 ms countdown with 100 ms ticks, started as soon as the screen is
       // created.
       countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onTick(long millisUntilFinished) {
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, whatever the countdown state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressWarnings("ConstantConditions")
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request with the test device and loads the banner. The listener's callbacks are
        // empty and do nothing.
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
        // Stops any running timer so it cannot tick or navigate after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Its constructor builds and shows the exit dialog, so callers only create an instance.
     * setCancelable(true) lets the back key dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Makes the window background transparent so only the layout itself is drawn.
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    // Marks the screen as cancelled so the timer stops and onFinish does nothing.
                    // finishAffinity then clears this task's activities before
                    // Clase6Nivel2Entreno11 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
