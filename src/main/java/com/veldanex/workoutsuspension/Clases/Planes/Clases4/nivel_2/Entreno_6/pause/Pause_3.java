/*
 * Runs a rest screen shown before an exercise: it shows the exercise's name and animated GIF,
 * counts down 40 seconds on a text view and a progress bar, then plays a whistle and speaks the
 * exercise name (each if its preference allows) and opens MainActivity3. The info, details, share,
 * close, back and pause actions set isPaused, which makes the running timer cancel itself on its
 * next tick while timeRemaining keeps the last recorded value. The continue button builds a new
 * timer from timeRemaining. The left and right buttons set both flags and jump straight to
 * MainActivity2 or MainActivity3. Lifecycle methods start and stop the GIF and pause, resume and
 * destroy the ad banner.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All screen state lives in fields shared by the anonymous listeners and timers created in
 * onCreate, so the flags below coordinate them.
 */
public class Pause_3 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set to 40 in onCreate; it gives both the timer length and the
     * progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, details, close, share, pause and back actions and cleared only by the
     * continue button; each timer checks it on every tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer2;
    /**
     * Set when the screen is left through the left, right or exit buttons, so a timer still
     * running cannot also navigate in onFinish; continue resets it.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Last millisUntilFinished seen while running; continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here makes the countdown cancel on its next tick; closing the info
                // dialog does not restart it, only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;

                // Diálogo de información
                new DialogInfoClases4Nivel2Entreno6(Pause_3.this);
            }
        });

        // ejercicio0Name is spoken when going back with the left button; ejercicioName is the
        // title and is spoken on finish and on skip.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText (ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into a byte array before it is handed to the view; if
            // the asset cannot be opened the view stays empty and the screen still works.
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies of the fields, captured by the details listener and sent as intent extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Detalles del ejercicio
        LinearLayout detalles = (LinearLayout) findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the details screen pauses the countdown, so on return the user has to
                // press continue.
                isPaused = true;

                // Detalles del ejercicio
                Intent detailIntent = new Intent(Pause_3.this, DetailActivityClases.class);

                detailIntent.putExtra("titulo",titulo2);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video);

                // Mandar a clase donde se encuentran los detalles
                startActivity(detailIntent);
            }
        });
        // Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText (R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so startTime below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Sonidos de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 segundos
        long startTime = duration * 1000;
        long interval = 100; // Actualiza el valor cada 100 ms

        // Ticks every 100 ms, so the label and the bar update about ten times a second.
        countDownTimer2 = new CountDownTimer (startTime, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: at 39999 ms the label shows 39, and at 999 ms it
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400, so 40000 ms gives 100 and 20000 ms gives
                    // 50; the value is the percentage of rest time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every active tick so a later continue can resume from this point.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or cancelled the timer stops itself, and timeRemaining keeps the
                    // value from the last active tick.
                    cancel(); // detener el CountDownTimer
                }
            }

            public void onFinish() {
                // A pause or exit that happens just before the end must not trigger the sound,
                // speech or navigation.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and voice play unless they have
                // been switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task, so going back from
                // MainActivity3 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // Botón de cerrar
        ImageView cerrar = (ImageView) findViewById (R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Diálogo
                new DialogCerrarRutina(Pause_3.this);
                // The countdown is paused before the user answers, so choosing to continue in the
                // dialog leaves it paused.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text message through the system chooser; the countdown is paused
                // first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Botón de continuar en la clase
        ImageView continuar = (ImageView) findViewById (R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a second timer is never started over
                // an active one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer reach its onFinish navigation.
                isCanceled = false;

                if (countDownTimer2 != null) {
                    // The old timer is cancelled in case it is still scheduled, so only one timer
                    // updates the views.
                    countDownTimer2.cancel();
                }
                // Builds a fresh timer from the last recorded remaining time, because the earlier
                // one has been cancelled. If no tick has run yet, timeRemaining is still 0.
                countDownTimer2 = new CountDownTimer(timeRemaining, 100) { // actualiza cada 100 ms
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: with duration 40, 12000 ms left gives
                            // 30.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // calcula el porcentaje de tiempo restante
                            progressBar.setProgress(progress); // actualiza la barra de progreso
                            timeRemaining = millisUntilFinished; // actualiza el tiempo restante
                        } else {
                            cancel(); // detener el CountDownTimer
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit during the last tick
                        // skips the sound and navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Like the first timer, it clears the task below so the next exercise
                        // replaces this screen.
                        finishAffinity();
                    }
                };
                countDownTimer2.start();
            }
        });

        // Botón de pausar la clase
        ImageView pausar = (ImageView) findViewById (R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer notices the flag on its next tick, within about 100 ms, and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    // The spoken pause message is queued only when voice is enabled.
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón de regresar
        ImageView regresar = (ImageView) findViewById (R.id.left);
        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel and any pending onFinish return
                // early, so only this navigation happens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent mainActivity2 = new Intent(Pause_3.this, MainActivity2.class);
                startActivity (mainActivity2);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike finishAffinity in onFinish.
                finish();
            }
        });

        // Botón para saltar a la clase
        ImageView siguiente = (ImageView) findViewById (R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping goes to the same next screen the finished countdown would open, without
                // waiting.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent mainActivity2 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity (mainActivity2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible; the countdown's paused state is
        // not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while hidden means onStart has to restart it on return.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown as
        // the close button does.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor; no reference to the instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so it can also be dismissed by back or an outside touch; in every case
            // the countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as cancelled so a timer that has not stopped yet cannot
                    // navigate in onFinish.
                    isCanceled = true;

                    // Parar
                    dialog.dismiss();
                    finish();

                    // After this screen finishes, the workout's plan screen Clase4Nivel2Entreno6
                    // is opened.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase4Nivel2Entreno6.class);
                    startActivity(mainIntent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes through the screen's continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it does not keep working in the
        // background.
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
        // Cancelling here keeps the timer callbacks from touching views or starting activities
        // after the screen is destroyed.
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
