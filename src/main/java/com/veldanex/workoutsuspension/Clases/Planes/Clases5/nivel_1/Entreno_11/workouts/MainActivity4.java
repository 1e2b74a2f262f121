/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a picture and a GIF from
 * the assets, counts down 35 seconds with a number and a progress bar, then plays a whistle,
 * speaks the next exercise and hands off to a pause screen. Two shared flags, isPaused and
 * isCanceled, steer the flow: click handlers set them, and the timer callbacks read them on every
 * tick and stop themselves. timeRemaining keeps the last tick's remaining milliseconds so the
 * continue button can start a fresh timer from there. Voice prompts follow the "voz" preference
 * and the whistle follows "pito", and both default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; click handlers and onCountdownFinish only call initQueue
     * after onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, used both for the timer length and as the divisor of the
     * progress formula.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set true by the info, detail, share, close, pause, left and right handlers and by back. The
     * running timer reads it on its next tick and cancels itself, and the continue button only
     * acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Milliseconds left at the last processed tick, written only while running; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Set when the exercise is abandoned (left, right or the exit option of the close dialog), so
     * no tick or finish callback does further work.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Data for this step; ejercicioNext is spoken when moving on to the following pause screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the routine; only the continue button restarts the timer
        // afterwards.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // The GIF name must match a file under assets, otherwise the catch below leaves the view
        // without animation.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the view takes raw bytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF: la rutina continúa sin animación
        }

        // Final copies so the anonymous listener below can capture the values it passes to the
        // detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before opening the detail screen makes the countdown stop at its next
                // tick instead of running while the other activity is in front.
                isPaused = true;

                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity4.this);

        // 35 seconds, so the first timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonCONTINUAR = (ImageView) findViewById(R.id.continuar);
        buttonCONTINUAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while running avoids starting a second timer over the first.
                if (!isPaused) return;

                // ANIMACION GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The earlier timer is cancelled before the reference is replaced, so the old one
                // cannot keep ticking alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Starts from the saved remaining time, not the full duration; e.g. paused with
                // 12400 ms left, the new timer counts only the last 12.4 s.
                timer = new CountDownTimer(timeRemaining, 100) {
                    // Actualizar el temporizador cada 100 milisegundos
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same progress formula as the first timer, so the bar continues from
                            // where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                        // Realizar acciones una vez que se completa el temporizador
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Resuming is announced by voice only when the "voz" preference is on, which is
                // its default.
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la reanudación con TTS
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        // PAUSE
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pausing stops the GIF and raises isPaused; the timer is not cancelled here but cancels
        // itself on its next tick, at most about 100 ms later.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ANIMACION GIF
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la pausa con TTS
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        // PAUSA 1
        ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps the still scheduled timer from reaching onCountdownFinish,
                // which would open a second screen after this one has finished.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Leer ejercicio actual con TTS
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // PAUSA 2
        ImageView buttonR = (ImageView) findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Leer siguiente ejercicio con TTS
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Goes to Pause_5, the same screen a completed countdown opens, and announces the
                // next exercise just as the natural finish does.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                // The confirm dialog opens over a paused routine; dismissing it leaves the routine
                // paused until continue is pressed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, after pausing the
                // exercise.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        this.progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the shrinking progress value is drawn from the other end of
        // the bar.
        progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // INICIO TIMER

        if (timer != null) {
            timer.cancel();
        }
        // Initial countdown over the full duration, ticking every 100 ms.
        timer = new CountDownTimer(duration * 1000L, 100) {
            // Actualizar el temporizador cada 100 milisegundos
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds: 34999 ms shows 34, so the display
                    // starts one below the duration.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50 and the last ticks give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;

                } else {
                    // This self-cancel is what actually stops the countdown after a pause or
                    // cancel.
                    cancel();
                }
            }

            // Realizar acciones una vez que se completa el temporizador
            @Override
            public void onFinish() {
                // This guard stops a finish that arrives after pausing or leaving from moving on
                // to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // ############# ANIMACION GIF ##############

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; onStop stops it again.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // ######## fin ##########

    @Override
    public void onBackPressed() {

        // MOSTRAR DIALOG CERRAR RUTINA AL DAR BACK'
        new DialogCerrarRutina(MainActivity4.this);

        // ANIMACION GIF
        gifImageView.stopAnimation();

        // Back does not leave the screen; like the close button, it opens the confirm dialog and
        // pauses.
        isPaused = true;
    }

    /**
     * Natural end of the countdown: it clears the bar, plays the whistle if "pito" is on and
     * speaks the next exercise if "voz" is on. Then Pause_5 replaces this activity with no
     * transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // PLAY WHISTLE
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(MainActivity4.this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // Leer siguiente ejercicio con TTS
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Finalizar la actividad actual e iniciar la actividad de pausa
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        // Zero enter and exit animations make the switch to the pause screen instant.
        overridePendingTransition(0, 0);
        finish();
    }





    // Dialog CERRAR RUTINA

    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog with no title and a transparent window background; the callers
         * pause the routine themselves.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a tap outside dismisses it just as the close and
            // continue buttons do, leaving the routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);


            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled stops the timer callbacks; finishAffinity closes this task's
                    // activities before the workout's start screen opens fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),  Clase5Nivel1Entreno11.class));

                }
            });

            // Contiinuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    //************* MONETIZACION  ***********************//

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        // Both listener callbacks are empty; loading and closing need no extra handling here.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The null checks in the lifecycle methods skip the banner calls if the view was never
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from touching the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
