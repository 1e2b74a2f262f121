/*
 * Runs a 55-second countdown screen before an exercise in a routine. It shows that exercise's
 * title, animated GIF and description link, plus a progress bar and a banner ad, and when time
 * runs out it opens MainActivity12. The countdown, pause, continue and navigation handlers share a
 * few fields. isPaused makes a running timer cancel itself on its next tick, timeRemaining keeps
 * the last millisecond count so continue can build a fresh timer from it, and isCanceled marks
 * that the screen is being left. Every onFinish checks both flags before it plays the whistle,
 * speaks and launches MainActivity12, so a paused or abandoned countdown does not advance on its
 * own. Whistle and speech follow the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Bottom ad view; the lifecycle methods check it for null before forwarding resume, pause and
     * destroy to it.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor in the progress formula of both timers.
     */
    private int duration;
    /**
     * Created and initialized with this activity in onCreate; every spoken cue goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close, back, left and right, and cleared only by the
     * continue button. While true, any tick cancels the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    /**
     * Replaced by each continue press; onDestroy cancels whichever timer is current.
     */
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (left, right, exit dialog) and cleared again by continue.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count a tick saw and the start value for a resumed timer; it is still 0 if
     * no tick ran before the pause.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Spoken when the left button goes back to MainActivity11.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would rebuild
        // the countdown from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView showInfo = findViewById(R.id.buttonInfoClases);
        showInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and only the continue button
                // restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(Pause_12.this);
            }
        });

        // TITULOS E IMAGENES
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name, loaded into the GIF view below and also handed to the detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //--------------------------GIF ASSETS-----------------//-
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes a byte array; on
            // IOException the view stays empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // IMAGENES
        ImageView imageViewEjer = findViewById(R.id.ejer12);
        imageViewEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with the red colour while keeping its transparency.
        imageViewEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image1 = findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_06);

        // Final copies, so the anonymous listener captures the values read at creation.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout dialogInfo = findViewById(R.id.info);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the extras under the keys titulo, desc, gif and
                // video; the countdown stays paused after returning.
                Intent mIntent = new Intent(Pause_12.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titulo2);
                mIntent.putExtra("desc", desc2);
                mIntent.putExtra("gif", gif2);
                mIntent.putExtra("video", video2);
                startActivity(mIntent);
            }
        });

        //-Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //-End banner ads

        // DESCRIPCION TEXT
        TextView emptyText = findViewById(R.id.textPausa);
        emptyText.setText(R.string.preparate);

        // CRONOMETRO------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 55, giving a 55-second countdown.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar upside down makes it drain in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 = 55000 ms, computed in int arithmetic before widening, which fits easily.
        long durationMs = duration * 1000;

        // The 100 argument is the tick interval in milliseconds, so the label and bar refresh at
        // that rate.
        timer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el progreso de la cuenta regresiva
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0–100: 55000 / 550 = 100 at the start, 27500 /
                    // 550 = 50 halfway. The label truncates to whole seconds, so 54999 ms shows
                    // 54.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly; the first tick after the flag is
                    // set stops it here, and timeRemaining keeps the previous tick's value.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer can still reach its end after a pause or exit if no tick cancelled it,
                // so this guard keeps it from advancing.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    // The exercise title shown on this screen is spoken as the countdown ends.
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);

                // Al terminar la cuenta regresiva se pasa al siguiente ejercicio
                Intent pauseIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                // No transition animation, and finishAffinity closes this activity along with
                // those beneath it in the same task affinity, so back does not return to this
                // countdown.
                finishAffinity();
            }
        };

        // Iniciar el timer
        timer.start();

        // CERRAR------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing pauses the countdown while the exit dialog is shown.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it resumes only through the continue button.
                isPaused = true;
                // Código para compartir link de mi aplicación
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the saved count, e.g. paused at 30400 ms the label reads 30 and the
                // bar 30400 / 550 = 55, and the new timer runs the remaining 30400 ms.
                long durationMs = timeRemaining;

                if (timer != null) {
                    // The old timer is cancelled before its replacement starts, so its callbacks
                    // no longer update the views.
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(durationMs, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // Actualizar el progreso de la cuenta regresiva
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so the bar continues from where
                            // it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Si está en pausa, se detiene la cuenta regresiva
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit during this run keeps it
                        // from opening MainActivity12.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = ejercicioName;
                            ttsManager.initQueue(pause);
                        }
                        progressBar.setProgress(0);

                        Intent pauseIntent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(pauseIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                timer.start();
            }
        });

        // PAUSA------------------------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }

        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags must be set before leaving. Otherwise the still-running timer could
                // reach onFinish and also open MainActivity12 after this screen has moved to the
                // previous one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicio0Name;
                    ttsManager.initQueue(siguiente);
                }

                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                Intent goMain = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(goMain);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick instead of
                // finishing and launching MainActivity12 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                // Skips the rest of the countdown and opens MainActivity12 at once.
                Intent goNext = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(goNext);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown
        // remains paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro de diálogo cerrar--------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once; the instance itself is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it like the cerrar and continuar buttons, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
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
                public void onClick(View v) {

                    // Setting isCanceled makes the timer cancel on its next tick, so leaving the
                    // routine does not also advance to the next exercise. The dialog is dismissed
                    // here.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves this screen and opens Clase6Nivel3Entreno5 instead of the next
                    // exercise.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue icon on the
                    // main screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
    //-End Cuadro de diálogo------------------------------------------------------------------------------------

    //-Ads-------------------------------------------------------
    private void setUpBottomBanner() {

        // The request is built with the test-device identifier before the banner loads it.
        AdRequest adRequestB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestB);
        // The listener is attached after loadAd; both callbacks are empty.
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
        if (timer != null) {
            // Cancelling here stops the current timer from ticking or finishing after the activity
            // is destroyed.
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //-End banner ads------------------------------------------------------------------
}
