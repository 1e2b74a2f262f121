/*
 * Runs the 40-second rest screen between two exercises of a workout. It previews the upcoming
 * exercise with its title, an animated GIF read from assets and a details link, while a countdown
 * updates the timer text and a progress bar. Two flags, isPaused and isCanceled, are shared by
 * every button and by the timer callbacks: a running timer cancels itself on a tick that sees
 * either one set, and its finish step only moves on when both are clear. The timer finishing or
 * the right arrow opens MainActivity7, the left arrow opens MainActivity6, and the exit dialog
 * returns to Clase20Activity. Resuming builds a fresh timer from the last remembered remaining
 * time.
 */
package com.veldanex.workoutsuspension.Clases.Clases20.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.DialogInfoClases20NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds; it also sets the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions, and cleared only by the continue
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or the exit dialog, so a timer that finishes late
     * does not also open the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts from here, so the
     * time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //name, desc, gif & video
    String ejercicioName;
    /**
     * Together with the name declared above, these describe the upcoming exercise and are passed
     * as extras to the details screen.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the previous exercise, spoken when the left arrow goes back to it.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //CONTENIDO PAUSE Y PANTALLA SIGUIENTE EJERCICIO
        ejercicio0Name = this.getResources().getString(R.string.z10);
        // Name and description come from string resources, while the GIF asset file and the video
        // value are fixed here and passed through unchanged.
        ejercicioName = this.getResources().getString(R.string.z23);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //EJERCICIOS
        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes;
        try {
            // The whole GIF asset is read into memory because GifImageView plays from a byte
            // array. If the asset cannot be opened, the exception is swallowed and the view shows
            // no animation.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }



        ImageView ejercicios = findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjercicio = findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_20);

        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the details screen pauses the countdown. It stays stopped after
                // returning until continue is pressed, even though onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Pause
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIMER CODE
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite side from its
        // default drawing.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTS Voz
        ttsManager = new TTSManager();
        // Initialised before the timer or any button can queue speech.
        ttsManager.init(this);

        // 40 seconds gives 40000 ms.
        final long timeInMillis = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown while the class info dialog is shown; only the continue
                // button resumes it.
                new DialogInfoClases20NoEquip(Pause_7.this);
            }
        });



        // Ticks every 100 ms from the full duration.
        countDownTimer = new CountDownTimer(timeInMillis, 100){

            @Override
            public void onTick(long ms) {

                if (!isPaused && !isCanceled){
                    // Whole seconds, truncated: 39999 ms shows 39.
                    textView.setText(String.valueOf(ms / 1000));

                    // Remaining time as a percentage of the full duration. duration*10 is 400 for
                    // 40 s, so 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (ms / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = ms;

                } else {
                    // Pausing never touches the timer directly; the next tick that sees a flag
                    // stops it here.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // After a pause or a navigation the finish does nothing, so the next screen is not
                // opened twice.
                if (isPaused || isCanceled) return;

                // Whistle and voice stay on unless the "pito" or "voz" preference is stored as
                // false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TTS nächsten Übung
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Opens the upcoming exercise with no transition animation. finishAffinity then
                // closes this activity and the ones below it in the task that share its affinity,
                // so Back from the exercise does not land here.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        }.start();

        // Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses while the exit dialog is open. The dialog's own buttons never clear
                // isPaused.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, so the rest does not end behind the
                // chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón Continuar
        ImageView btncontinuar = findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the countdown is running is ignored. This keeps a second timer from
                // starting on top of a live one.
                if (!isPaused) return;

                // Resume TTS Voice
                if (sharedPref.getBoolean("voz", true)) {

                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. For example, a last tick at 23400 ms gives
                // a 23400 ms timer. Progress still divides by the full 40 s, so the bar continues
                // from 58 (23400 / 400 = 58.5, truncated).
                final long timeInMillis = timeRemaining;
                // The old timer may not have reached the tick that would stop it. Without this
                // cancel, two timers could update the same views and both finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, only with the shorter start
                // value.
                countDownTimer = new CountDownTimer(timeInMillis, 100) {

                    @Override
                    public void onTick(long ms) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(ms / 1000));

                            int progress = (int) (ms / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = ms;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //TTS nächsten Übung
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);

                        // Same hand-off as the first timer: no animation, then close this task's
                        // activities below the new screen.
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón Pausa
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The running timer cancels itself on its next tick; the time left stays in
                // timeRemaining for continue.
                isPaused = true;

                // Pause TTS Voice
                if (sharedPref.getBoolean("voz", true)) {

                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón Anterior (Izquierda)
        final ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and blocks its finish step, so leaving here
                // cannot also open the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities stay in
                // the stack.
                finish();
            }
        });

        // Botón Siguiente (Derecha)
        final ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // The right arrow skips the rest of the pause and announces the upcoming
                    // exercise, as the timer would.
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });


    }

    //Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers create it only for that
     * effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without a frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The X and Continue buttons both just dismiss the dialog. The countdown then
                    // waits for the screen's continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flagged before finishing so a pending timer finish cannot also open the next
                    // exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    // Returns to the class screen instead of the previous exercise.
                    Intent intent = new Intent(getApplicationContext(), Clase20Activity.class);
                    startActivity(intent);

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


    private void setUpBottomBanner() {

        // The ad request marks DEVICE_ID as a test device; the listener callbacks below do
        // nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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

    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner; the null check covers a banner that was never
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops tick and finish callbacks from reaching views after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
