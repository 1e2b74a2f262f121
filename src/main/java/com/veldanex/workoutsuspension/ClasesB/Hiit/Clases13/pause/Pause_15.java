/*
 * Shows a 40-second countdown that previews the next exercise with its title and a looping GIF
 * read from assets. When the count ends it plays a whistle, speaks the exercise name and opens
 * MainActivity15. The listeners share two flags and one remaining-time field. Any pausing control
 * sets isPaused, and the running timer sees the flag on its next tick and stops. Continuar then
 * builds a new timer from the last remaining time, and the left and right arrows jump to
 * MainActivity14 or MainActivity15 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.DialogInfoClases13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif,ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be halted; both timers check it on every tick and in
     * onFinish, and only Continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so that a tick or finish arriving afterwards neither updates
     * views nor opens MainActivity15.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; Continuar restarts from this value rather than
     * from the full duration.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Clase info
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; nothing here resumes it, so the user
        // resumes with Continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13(Pause_15.this);
            }
        });

        //Detalles ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        //Títulos
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Imagenes
        final ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        final int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer15.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        final ImageView imagenRutina = findViewById(R.id.image);
        imagenRutina.setImageResource(R.drawable.clases_b_10);

        //Click en la imagen para los detalles del ejercicio
        final LinearLayout layout = findViewById(R.id.info);
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Tapping the exercise area pauses the countdown before opening the detail screen, so the
        // rest does not run out while the details are shown.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Título en pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Parte inferior
        //Duración fija de la pausa en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40; sharedPref is read only for the whistle and voice switches, not for this
        // length.
        duration = Integer.parseInt("40");

        //Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);

        //this is to get the textview which will show the timer in the center of the progress bar
        textView = findViewById(R.id.timer);

        // Counts duration seconds down in 100 ms steps; with duration 40 this starts at 40000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division gives whole seconds, so 39950 ms shows as 39 and the last
                    // partial second shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and anything under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on active ticks, so after a pause it holds the time last shown
                    // before the user stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick arriving while paused or canceled stops this timer, so resuming needs
                    // a new timer rather than this one.
                    this.cancel(); // Detiene el timer permanentemente;
                }

            }

            @Override
            public void onFinish() {
                // Keeps a finish that arrives while paused or after leaving from jumping to the
                // next exercise.
                if (isPaused || isCanceled) return;

                // Whistle unless the "pito" preference has been set false; the "voz" preference
                // gates every spoken prompt the same way.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                //Text to speech
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0); //reset to zero

                Intent nextIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // sharing its affinity, so back from MainActivity15 does not return here.
                finishAffinity();

            }
        };
        countDownTimer.start();

        //Cerrar rutina
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses the countdown while the close dialog is open; its close and continue buttons only
        // dismiss it, leaving the timer stopped until Continuar.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown so it does not expire while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ignored unless paused, which keeps a second timer from being started next to one
                // that is still running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Cleared as well, since the new timer's ticks and finish act only when both flags
                // are false.
                isCanceled = false;
                long tiempoRestante = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the old timer in case it has not yet reached a tick that cancels it.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from the remaining time;
                // progress still divides by the full duration, so with 15000 ms left the bar
                // resumes at 37.
                CountDownTimer resumeTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                            // Detiene el timer permanentemente
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent nextIntent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(nextIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                resumeTimer.start();
                // Stored in the field so a later Continuar and onDestroy cancel the timer that is
                // actually running.
                countDownTimer = resumeTimer;
            }
        });

        //Pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing does not cancel the timer directly; the timer stops itself on its next
                // tick when it sees the flag.
                gifImageView.stopAnimation();
                isPaused = true;

                //Text to speech pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View arg0) {
                // Both flags are set so the running timer stops and its finish cannot also open
                // MainActivity15 after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the exercise being returned to, rather than the
                    // upcoming one.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);}
                Intent mainIntent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);

                // Unlike onFinish, uses finish, so only this activity closes.
                finish();
            }
        });

        //Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Skips the rest of the pause: the flags block the timer, then the same next
                // screen as onFinish opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent nextIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);

                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, such as after the detail
        // screen; the countdown itself stays paused until Continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: back opens the close dialog and pauses instead of
        // leaving.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener has no effect on the screen.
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

        // Forwards the activity's resume and pause to the banner so ad refreshing follows the
        // screen's visibility.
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
        // Cancels whichever timer the field holds, the first one or the latest resume timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a confirmation dialog as a side effect of construction; callers discard the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            //Salir de la rutina
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            //Continuar la rutina
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            //Salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled before finishing so a timer callback still pending
                    // cannot open MainActivity15; the timer itself is cancelled in onDestroy.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the class screen; unlike onFinish, only the current activity is
                    // finished.
                    Intent intent = new Intent(getApplicationContext(), Clase13Activity.class);
                    startActivity(intent);
                }
            });

            //Continuar la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the caller already paused, so the user still presses
                    // Continuar to resume the countdown.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
