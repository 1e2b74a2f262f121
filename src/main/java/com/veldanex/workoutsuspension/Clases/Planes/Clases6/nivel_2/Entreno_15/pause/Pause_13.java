/*
 * A rest screen in a timed workout sequence that shows the exercise coming next as a title and a
 * looping GIF read from the app assets, counts down 40 seconds, then whistles, speaks the exercise
 * name and opens MainActivity13. The flags isPaused and isCanceled and the saved timeRemaining tie
 * the countdown to the buttons. Pausing controls set a flag, and the next tick cancels the running
 * timer, leaving timeRemaining at its last live value. Continue starts a fresh timer from that
 * value. The back and next arrows cancel the rest and navigate at once, and a close dialog can
 * leave the workout.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Text for the exercise shown on this screen, filled in onCreate from string resources and
     * literals; ejercicio0Name is spoken only by the back arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer length and the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown; only the Continue button clears it, so
     * closing a dialog or returning from another screen leaves the rest stopped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer still running ignores its ticks and its
     * finish instead of opening the next exercise a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a live tick, in milliseconds; Continue restarts from here.
     */
    private long timeRemaining = 0;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //evitar rotacion de pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOGO INTRODUCIOR CLASES
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and sets the pause flag, so the countdown stops at its next tick
        // until Continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(Pause_13.this); //LLAMO A ESA NUEVA CLASE
            }
        });


        // The same name is spoken when the back arrow is pressed.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before animating; if the asset cannot be opened
        // the view is left empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colour.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //cojo el layout para que tenga un clickListener
        LinearLayout info = findViewById(R.id.info);
        // Tapping the info area pauses the rest and opens the detail screen with the title,
        // description, GIF asset name and video value as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(Pause_13.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo1);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);

        pausa.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches; both are read with a default of
        // true, so sound and speech stay on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips its fill direction as progress falls from full to
        // empty.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is set up here, before any timer callback or button can queue text on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms, the starting length of the first timer.
        long time = duration * 1000;

        // In onCreate this field is still null, so the guard only matters if a timer already
        // exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // First countdown, started with the full 40000 ms and 100 as the step argument; the
        // Continue button replaces it with a new timer built the same way.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilStart) {
                // Pausing does not stop the timer directly; the next tick sees the flag and
                // cancels it, so timeRemaining keeps the value from the last tick that ran.
                if (isPaused || isCanceled) {
                    // Si esta en pausa o cancelado, cancela el temporizador
                    this.cancel();
                } else {
                    // Si no, actualiza el temporizador
                    textView.setText(String.valueOf(millisUntilStart / 1000));
                    // Dividing by duration times 10 (400 ms) maps 40000 ms to 100 and 20000 ms to
                    // 50; the seconds text uses integer division, so 39999 ms shows 39.
                    int progress = (int) (millisUntilStart / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilStart;
                }
            }

            @Override
            public void onFinish() {
                // Stops a timer that reaches its end after a pause or after leaving the screen
                // from opening the next exercise.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken exercise name announce the end of the rest before the
                // next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, this closes the current activity and those below it in
                // the task that share its affinity, so back does not return into the finished
                // sequence.
                finishAffinity();

            }
        }.start();

        //Cerrar
        ImageView closeButton = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the countdown; dismissing the dialog without leaving
        // keeps the rest paused.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the rest and offers a plain-text share of the app's store page through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the rest only when it is paused: it speaks a resume phrase, restarts the
        // animation, clears both flags and counts down again from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textxt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textxt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeInMilliseconds = timeRemaining;
                // Cancels any timer still held before replacing the reference, so the old one
                // cannot also call onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the saved
                // remainder, for example 25300 ms after pausing at 25.3 seconds.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilStart) {
                        if (isPaused || isCanceled) {
                            // Si esta en pausa o cancelado, cancela el temporizador
                            this.cancel();
                        } else {
                            // Si no, actualiza el temporizador
                            textView.setText(String.valueOf(millisUntilStart / 1000));
                            int progress = (int) (millisUntilStart / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilStart;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //boton Pausa
        ImageView pausa2 = findViewById(R.id.pausa);
        // Only sets the flag and stops the animation; the running timer cancels itself on its next
        // tick.
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textox = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textox);
                }
            }
        });

        //boton Atras
        ImageView left = findViewById(R.id.left);
        // Skips the rest and goes to MainActivity12; setting both flags stops this screen's timer
        // from also navigating on a later tick.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton Siguiente
        ImageView right = findViewById(R.id.right);
        // Skips the rest and opens MainActivity13 at once, speaking the same name as a normal
        // finish, but closes only this activity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Restarts only the GIF animation; the countdown state is left as it is.
        super.onStart();
        // Reanuda la animacion cuando la actividad vuelve a primer plano
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the GIF animation while the screen cannot be seen.
        super.onStop();
        // Detener el GIF cuando la actividad no esta en primer plano
        gifImageView.stopAnimation();
    }

    //El boton atras del sistema muestra el dialogo de cierre
    @Override
    public void onBackPressed() {
        // The system back key shows the exit dialog instead of leaving, and pauses the rest like
        // the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOGO CUANDO CIERRAS LA RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as soon as it is constructed; the object itself is not
         * kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar1 = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir1 = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar1 = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the rest stays
            // paused until the screen's Continue button is pressed.
            buttonCerrar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so a timer still running cannot open the next
                    // exercise, then closes this screen and opens the Clase6Nivel2Entreno15
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                }
            });

            buttonContinuar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that lists DEVICE_ID as a test device; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Ad loaded
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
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
        // Cancelling here stops any callbacks that would otherwise reach the views or open another
        // screen after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
