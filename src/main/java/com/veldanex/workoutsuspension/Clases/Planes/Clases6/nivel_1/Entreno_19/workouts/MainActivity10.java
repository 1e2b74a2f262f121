/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise title and an animated
 * GIF, counts down 35 seconds with a text label and a progress bar, and can speak cues aloud and
 * play a whistle depending on shared preferences. The countdown timers and every button handler
 * coordinate through the shared isPaused, isCanceled and timeRemaining fields. Pausing only sets a
 * flag, so the running timer stops itself on its next tick, and play rebuilds a timer from the
 * last remembered time. Finishing the countdown, or pressing left or right, speaks a cue, opens a
 * pause screen and finishes this activity; the close button and back key open an exit dialog
 * instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Created in onCreate after all listeners are attached, so it is only used from clicks and
     * countdown callbacks, which run after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; besides building the first timer, it is the divisor that scales
     * remaining milliseconds into progress bar units.
     */
    private int duration;
    private TextView textView;
    /**
     * Read by every timer tick: once it is true, the next tick cancels the timer, so a pause takes
     * effect within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a tick or a late onFinish neither updates the
     * views nor starts a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * The last millisecond value seen by a live tick; the play button uses it as the length of the
     * resumed countdown.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Exercise data shown here and sent to the detail screen; ejercicioNext is only spoken, when
     * moving forward.
     */
    String ejercicioName; String ejercicioDesc; String ejercicioVideo; String ejercicioGif; String ejercicioNext;
    // Debug
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //abre el cuadro de dialogo con la informacionn del entrenamiento
        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise; the timer stops on its next tick and only
        // the play button resumes it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(MainActivity10.this);
            }
        });

        // ejercicioNext is the name announced when moving to the next pause screen, both from the
        // right button and from onCountdownFinish.
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z74);

        ImageView imgExtra = findViewById(R.id.image);
        imgExtra.setImageResource(R.drawable.clases_06);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets as bytes; on an IOException the view is left without frames
        // and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies so that the anonymous click listener below can capture them for the detail
        // intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        //al precionar sobre el linearlayout se abrira el cuadro desc.
        final LinearLayout Desc = (LinearLayout) findViewById(R.id.info);
        // Tapping the description area pauses like the info button and opens the detail screen
        // with title, description, GIF file name and video id as extras.
        Desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity10.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 seconds, so the first countdown lasts 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //el boton play inicia el tiempo
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // The early return when not paused keeps a second click from starting another timer next
        // to the running one.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field of the same name, which is why the progress formula
                // below reaches the seconds value through MainActivity10.this.
                long duration = timeRemaining;
                // Any old timer is cancelled before being replaced, so only the new one drives the
                // label and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With 35 seconds the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees a pause or cancel stops the countdown;
                            // timeRemaining keeps the value from the previous live tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that ends while paused or cancelled does nothing, so only an
                        // uninterrupted run reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //leer texto en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        //el boton pausa detiene el gif y el progressbar
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause does not cancel the timer itself; setting isPaused makes the next tick cancel it.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                //leer texto en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }

                isPaused = true;

            }
        });

        //el boton left nos lleva a la pause10
        ImageView left = (ImageView) findViewById(R.id.left);
        // Going back to the previous pause screen marks the countdown cancelled so the running
        // timer can no longer navigate.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //leer texto en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejericio_anterior = ejercicioName;
                    ttsManager.initQueue(pausa+ejericio_anterior);
                }

                // Zero transition animations make the switch immediate, and finish removes this
                // exercise from the back stack.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //el boton right nos lleva a la pause11
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping forward leads to the same screen as a completed countdown, but without the
        // whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //leer texto en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejericio_siguinte = ejercicioNext;
                    ttsManager.initQueue(pausa+ejericio_siguinte);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //abre el cuadro de dialogo para salir de la rutina
        final ImageView x = (ImageView) findViewById(R.id.buttonClose);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; keeping the reference is
                // not needed for it to appear.
                MainActivity10.DialogCerrarRutina dialogCerrarRutina = new MainActivity10.DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //El boton de share abre el cuadro de dialogo para compartir.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Sharing pauses the exercise first, because the chooser takes the user away from the
            // countdown.
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //barra de progreso lineal
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it shrinks from the opposite side as
        // progress falls from 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        //text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Empezar tiempo.
        long durationInMillis = duration * 1000L;
        // Ticks every 100 ms; the tick and finish logic is the same as in the timer rebuilt by the
        // play button.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Here the field is read directly because no local variable named duration
                    // exists in this scope.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // stop the countdown timer
                }
            }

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
        // The GIF restarts whenever the screen becomes visible again, while isPaused stays as it
        // was, so the countdown still waits for play.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //boton atras
    @Override
    public void onBackPressed() {
        MainActivity10.DialogCerrarRutina dialogCerrarRutina = new MainActivity10.DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish after an uninterrupted run; the progress bar is set to
     * 0 here because the last tick can land just above zero.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle sounds unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejericio_siguinte = ejercicioNext;
            ttsManager.initQueue(pausa+ejericio_siguinte);
        }
        // Same destination and transition as the right button, so finishing the countdown and
        // skipping end in the same place.
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds an ad request that includes the test device id and loads it into the bottom banner
     * view.
     */
    private void setUpBottomBanner() {
        // Request test ads on devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener overrides the loaded and closed callbacks with empty bodies, so ad events
        // change nothing on this screen.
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
        // The banner is resumed and paused with the activity so it follows the screen's lifecycle.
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
        // Cancelling here stops a timer that is still running after the activity is finished or
        // destroyed, so it cannot tick against dead views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog; as an inner class it can set isCanceled and finish the activity
     * that owns it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape from the custom layout show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog; the exercise stays
            // paused until play is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //sale de la rutina y vuelve a la pantalla del entrenamiento
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the same task,
                    // then the routine's overview screen is started as a fresh entry.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class);
                    startActivity(intent);
                }
            });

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
