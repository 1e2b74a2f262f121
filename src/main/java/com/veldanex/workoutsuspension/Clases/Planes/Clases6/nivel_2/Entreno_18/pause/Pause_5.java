/*
 * Runs a 40-second rest countdown before the next exercise of a workout, showing that exercise's
 * title, animated GIF and a banner ad. When the countdown ends it plays a whistle and speaks the
 * exercise name, as the preferences allow, and then opens MainActivity5. The flags isPaused and
 * isCanceled are shared by every button, the dialog and the timer callbacks. The buttons only set
 * these flags, and the running timer reads them on its next tick and cancels itself. timeRemaining
 * holds the last ticked value so the continue button can build a new timer for the time left.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"unused", "ConstantConditions"})
public class Pause_5 extends AppCompatActivity {

    // Created and initialized in onCreate; every spoken prompt on this screen goes through its
    // initQueue.
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    // Set by the pause, info, share and close actions and by back; onTick reads it to cancel
    // itself, and continuar only acts while it is true.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    // Set when the user leaves the screen (left, right, or Salir in the close dialog) so that
    // neither onTick nor onFinish does any further work or navigation.
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;

    // Countdown length in seconds; also the base of the divisor used for the progress value.
    private int duration;

    // Milliseconds left as of the last tick that ran unpaused; continuar starts its new timer from
    // this value.
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    // Texts of the upcoming exercise, sent to DetailActivityClases and spoken when the rest ends
    // or the right button is used.
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    // Name of the previous exercise, spoken when the left button goes back to MainActivity4.
    String ejercicio0Name;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick while
                // the info dialog is open; the user resumes with continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z12);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //set gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for GifImageView; if opening or reading fails, the
            // exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView image2 = findViewById(R.id.ejer5);
        final int image6;
        image6 = R.drawable.ic_ejercicios;
        image2.setImageResource(image6);
        image2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        final int image2IMG;
        image2IMG = R.drawable.clases_06;
        image.setImageResource(image2IMG);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video  = ejercicioVideo;

        LinearLayout lyInfo = findViewById(R.id.info);
        lyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pause as the info button, since the detail screen opens on top of this one.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // AdBottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Sonidos etc
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length as text, parsed to 40, which gives a 40000 ms countdown ticking every 100
        // ms.
        String tiempoEjer = "40";
        int TE;
        TE = Integer.parseInt(tiempoEjer);

        duration = TE;
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite end as its value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not cancel the timer directly; the first tick after isPaused or
                // isCanceled becomes true cancels it, which leaves timeRemaining at the last
                // unpaused value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms remaining shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and the value reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a finished countdown from navigating after the user paused or left the
                // screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                progressBar.setProgress(0);
                Intent startIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the next exercise screen starts without this rest screen behind
                // it.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only offers leaving or dismissing; after it is dismissed the
                // countdown stays paused until continuar is tapped.
                new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("IntentReset")
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only makes sense after a pause; otherwise a second timer would be
                // created beside the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1;
                    voz1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may already have cancelled itself on a tick, but cancelling it
                // again ensures only the new one drives the views.
                long newDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining.
                // Progress keeps the original duration as its base, so the bar continues from
                // where it stopped; for example, 20000 ms left still maps to 50.
                CountDownTimer newCountDownTimer = new CountDownTimer(newDuration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // El temporizador se está ejecutando normalmente
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si está pausado o se presionó el botón "Close", se cancela el temporizador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz2 = ejercicioName;
                            ttsManager.initQueue(voz2);
                        }
                        progressBar.setProgress(0);

                        Intent startIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(startIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                newCountDownTimer.start();
                // Stored in the field so that a later continuar and onDestroy cancel the timer
                // that is currently running.
                countDownTimer = newCountDownTimer;
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses without cancelling, so the remaining time is kept for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz3;
                    voz3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz3);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the current timer at its next tick and keep its onFinish from
                // launching MainActivity5 after this screen has gone back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz4 = ejercicio0Name;
                    ttsManager.initQueue(voz4);
                }

                Intent startIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown; the flags stop the timer so it cannot open
                // MainActivity5 a second time later.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz5 = ejercicioName;
                    ttsManager.initQueue(voz5);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Starting the GIF here as well as in onCreate makes it play again whenever the activity
        // becomes visible after onStop.
        super.onStart();
        // Inicia la animación cuando la actividad está visible
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detén la animación cuando la actividad ya no está visible
        gifImageView.stopAnimation();
    }

    // Back does not leave directly; it opens the same confirmation dialog as the close button and
    // pauses the countdown.
    public void onBackPressed() {
        new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        // Both listener callbacks are empty, so loading or closing the ad has no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling here keeps a running timer from calling back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Builds and shows the leave-workout confirmation as soon as it is constructed; callers do not
    // keep the instance.
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or tapping outside dismisses it like buttonCerrar and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so the timer, if still ticking, cancels itself and
                    // cannot start MainActivity5 afterward.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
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
}
