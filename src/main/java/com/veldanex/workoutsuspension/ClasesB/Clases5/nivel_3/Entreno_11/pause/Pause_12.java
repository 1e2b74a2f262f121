/*
 * Runs a 35-second rest countdown that updates a text label and a reversed progress bar every 100
 * ms, then opens MainActivity12 with an optional whistle and spoken exercise name. Pausing relies
 * on the shared isPaused and isCanceled flags. Each handler that interrupts the rest sets them,
 * and the running timer cancels itself on its next tick and skips its finish step. The Continue
 * button builds a new timer from timeRemaining, which each tick keeps current. The left and right
 * buttons jump straight to MainActivity11 or MainActivity12, and the exit dialog can leave to
 * Clase5Nivel3Entreno11.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Speaks exercise names and pause or resume cues; it is created and initialised in onCreate
     * before any timer or click callback can use it.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds (35). It also divides the progress value in both timers, so changing
     * it rescales the bar.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the rest, and read by the timers on each tick and in
     * onFinish. Only the Continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. Like isPaused, it makes the timers cancel and skip
     * onFinish. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, starting at 0. Continue uses it as the new timer
     * length, so a rest paused at 20000 ms resumes with 20 seconds left.
     */
    private long timeRemaining = 0;

    /**
     * Title, previous exercise (spoken when going left), GIF asset, video id and description. All
     * are assigned at the start of onCreate.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses the countdown before showing the info dialog. The rest resumes
        // only through the Continue button.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(Pause_12.this);
            }
        });

        ejercicio0Name= getResources().getString(R.string.trx_21);
        ejercicioName= getResources().getString(R.string.trx_02);
        ejercicioDesc= getResources().getString(R.string.trx_02);
        // Asset file name, loaded below from the app's assets and also passed to the detail
        // screen.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        //Nombre del ejer………………………………..
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Configuracion de GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory with IOUtils and hands the bytes to the view
        // before starting the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejerimage = findViewById(R.id.ejer12);
        ejerimage.setImageResource(R.drawable.ic_ejercicios);
        ejerimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        // Pauses the countdown before opening the detail screen. Otherwise the running timer could
        // finish meanwhile and open MainActivity12.
        LinearLayout i = findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, giving 35 seconds.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar empties toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms for the first timer, computed in int arithmetic well below
        // overflow.
        final long temporizador = (duration * 1000);

        // Ticks every 100 ms. Pausing does not stop this timer directly: it runs until its next
        // tick sees a flag and cancels itself. timeRemaining is only updated while it runs.
        countDownTimer = new CountDownTimer(temporizador, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, truncated, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10 = 350, giving a percentage of the full rest: 35000
                    // ms gives 100, 17500 ms gives 50, and 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or canceled rest must not navigate, even if onFinish still arrives
                // after the flags changed.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set, so the whistle and voice are on
                // unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                //Siguiente ejercicio
                Intent intent1 = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves the rest paused
                // until Continue is pressed.
                new Pause_12.DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the share chooser, so the rest cannot finish and navigate while
                // the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only on a paused rest; presses while the countdown runs are
                // ignored.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field of the same name. It is the remaining milliseconds,
                // while the tick below uses Pause_12.this.duration (seconds) so the progress scale
                // stays relative to the full 35-second rest.
                final long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (Pause_12.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish sequence as the first timer: whistle, spoken name, empty
                        // bar, then MainActivity12 with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //Siguiente ejercicio
                        Intent intent1 = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent1);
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
                // Pauses and announces it. The running timer stops at its next tick, and
                // timeRemaining keeps its last value for Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so the running timer cancels on its next
                // tick instead of also finishing into MainActivity12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, matching the MainActivity11
                    // destination.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent1 = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the rest early and opens MainActivity12 at once. The flags stop the timer
                // as with the left button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent1 = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; the countdown state is not
        // touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new Pause_12.DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor, so creating an instance is enough and no
     * reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close button, leaving
            // the rest paused.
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
                public void onClick(View v) {
                    // Marks the rest canceled before finishing, so the stopped timer will not
                    // navigate, then opens Clase5Nivel3Entreno11.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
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
     * Loads one banner ad with the test device registered. Both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The banner is resumed and paused along with the activity.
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
        // Cancels whichever timer is current, the first one or one made by Continue, so no timer
        // callback runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
