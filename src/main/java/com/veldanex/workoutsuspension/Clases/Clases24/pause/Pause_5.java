/*
 * Shows one exercise as a looping GIF with a 50-second countdown, then opens MainActivity5 when
 * the countdown ends. The fields isPaused, isCanceled and timeRemaining are shared between the
 * timer callbacks and the button listeners. The buttons that pause only set isPaused, and the
 * running timer then cancels itself on its next tick. The continue button builds a new timer from
 * timeRemaining. The arrows jump to MainActivity4 or MainActivity5, and close or back opens a
 * dialog that can quit to Clase24Activity. A whistle and spoken cues follow the "pito" and "voz"
 * preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only when the left arrow leads to MainActivity4. ejercicioName is
     * the title here and is spoken on finish and on the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Every tick and finish of either timer reads these two flags. Once either is true, the
     * running timer cancels itself on its next tick (within 100 ms) and its onFinish does nothing.
     * Only the continue button sets isPaused back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * This is the last millisUntilFinished seen by a tick while running, and the continue button
     * resumes from it.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z50);
        ejercicioName = getResources().getString(R.string.z54);
        ejercicioDesc = getResources().getString(R.string.Desc_z54);
        ejercicioGif = "z54.gif";
        ejercicioVideo = "8ZT4m47m0bU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. An IOException is swallowed, so a missing
            // asset leaves the view blank while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView imagen5 = (ImageView) findViewById(R.id.ejer5);
        imagen5.setImageResource(R.drawable.ic_ejercicios);
        // The ejer5 indicator is tinted red with SRC_IN, so only its shape takes the colour.
        imagen5.setColorFilter(ContextCompat.getColor(Pause_5.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView miniatura = (ImageView) findViewById(R.id.image);
        miniatura.setImageResource(R.drawable.clases_24);

        // These are final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Returning from the details screen does not restart the countdown. onStart
                // restarts the GIF, but the timer stays stopped until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailsIntent = new Intent(Pause_5.this, DetailActivityClases.class);
                detailsIntent.putExtra("titulo", titulo2);
                detailsIntent.putExtra("desc", desc);
                detailsIntent.putExtra("gif", gif);
                detailsIntent.putExtra("video", video);
                startActivity(detailsIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "50";
        // The length is fixed at 50 seconds and is parsed from a string literal, not read from
        // preferences.
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it drains from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 × 1000 = 50000 ms for the whole countdown.
        int timelength = duration * 1000;

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog object is not kept. Pausing here means the user must tap continue
                // after closing it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases24NoEquip dialogo = new DialogInfoClases24NoEquip(Pause_5.this);
            }
        });

        // The tick interval is 100 ms, so a pause or cancel takes effect at most about 100 ms
        // later.
        countDownTimer = new CountDownTimer(timelength, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds, so 49999 ms shows as 49.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is the time left scaled against the full duration. With 50 s the
                    // divisor is 500, so 25000 ms gives 50 and 50000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself from inside its own tick. This is how pause and
                    // cancel actually stop the countdown.
                    this.cancel();
                }
            }

            public void onFinish() {
                // This guard stops a timer that was paused or abandoned from still moving to the
                // next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent detailsIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(detailsIntent);
                // The next screen opens with no transition. finishAffinity then removes this
                // activity and the ones below it in the task, so back does not return here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button pauses the same way as back does. Choosing to keep going in the
                // dialog leaves the timer paused.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + "com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The plain-text link goes through a chooser. The countdown stays paused after
                // sharing until continue is tapped.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless paused, so a second timer cannot start alongside a
                // running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured before the old timer is replaced, so no tick can
                // overwrite it in between.
                long milisegundos = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself on a tick. Cancelling again
                    // here covers the case where no tick has run since the pause.
                    countDownTimer.cancel();
                }
                // The new timer counts only the remaining time, but progress is still scaled by
                // the full 50 s. For example, 20000 ms left resumes the bar at 20000/500 = 40
                // rather than restarting it at 100.
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent detailsIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(detailsIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause button does not cancel the timer directly. The next tick sees isPaused
                // and cancels it, keeping timeRemaining at its last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any late callback of the current timer does nothing
                // after leaving. finish() is used here, unlike finishAffinity on completion, so
                // earlier activities in the task stay.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent detailsIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(detailsIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow skips the rest of the countdown but still goes to MainActivity5,
                // the same target as a normal finish, without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent detailsIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(detailsIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even when the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It only shows the confirm dialog and pauses, and
        // the dialog's exit button is the way out.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The banner request is built with DEVICE_ID registered as a test device.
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
        // The banner follows the activity lifecycle. The null checks cover lifecycle calls reached
        // before the banner is looked up.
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
        // The countdown is cancelled on destroy so a still-running timer cannot open MainActivity5
        // after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the confirm dialog; the instance is not kept. The cerrar
     * and continuar buttons only dismiss it, leaving the countdown paused. The salir button
     * cancels the countdown and returns to Clase24Activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is made transparent so only the layout's own shape is visible
            // around the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Si pulsa en la equis "cerrar"
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Si pulsa en "salir"
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so the stopped timer's callbacks cannot
                    // move on to the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
                }
            });

            //Si pulsa en "continuar" realizando rutina
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
