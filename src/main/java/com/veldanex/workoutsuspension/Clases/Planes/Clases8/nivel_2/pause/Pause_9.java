/*
 * Shows a 50-second rest screen before the next exercise, with the exercise title, a GIF loaded
 * from assets, a reversed progress bar, a countdown and a bottom ad banner. A countdown timer
 * updates the text and bar every 100 ms. When it runs out, it can whistle and speak the exercise
 * name, then it opens MainActivity9 and calls finishAffinity. Each on-screen control except
 * Continue, and the back key, sets isPaused, so the next tick cancels the running timer while
 * timeRemaining keeps the last recorded value. Continue builds a fresh timer from that value, and
 * isCanceled keeps a late finish from navigating a second time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The screen's state lives in these fields and is shared between the timer callbacks and the click
 * listeners, all of which run on the UI thread.
 */
public class Pause_9 extends AppCompatActivity {


    private GifImageView gifImageView;

    /**
     * Spoken when the left arrow goes back, unlike ejercicioName, which is spoken when moving
     * forward or when the timer ends.
     */
    String ejercicio0Name;
    String ejercicioName;

    String ejercicioDesc;

    /**
     * File name looked up in the assets folder, not a resource id; it is also passed on to the
     * detail screen.
     */
    String ejercicioGif;

    /**
     * Only forwarded as the "video" extra to DetailActivityClases; nothing here plays it.
     */
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds; it also scales the progress formula, so changing it keeps the
     * bar's range the same.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by any control that interrupts the rest; the timer reacts to it on its next tick, not
     * right away.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Once true, neither timer's onFinish navigates, even if Continue has cleared isPaused in
     * between; Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a live tick; Continue restarts from it, so it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the layout is set, so the screen is not recreated on rotation,
        // which would restart the 50-second timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Cambiamos orientacion Portrait
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the info dialog freezes both the GIF and the countdown; only the
                        // Continue button resumes the timer.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases8Nivel2(Pause_9.this);
                    }
                });

        //todos los gif tienen que estar en la carpeta "assets"
        ejercicio0Name = getResources().getString(R.string.z93);//ejercicio anterior
        ejercicioName = getResources().getString(R.string.z88);//Nombre Título
        ejercicioDesc = getResources().getString(R.string.Desc_z88);//Descripción
        ejercicioGif = "z88.gif";//Gif animado
        ejercicioVideo    = "rOk4p4_Rjdc";//Video IDvideo Youtube

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // Any IOException, for example a missing asset, leaves the GIF view empty, but the
        // countdown still starts.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because GifImageView takes a byte array rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color and keeps its shape.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video    = ejercicioVideo;

        LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Pausing before the detail screen opens means the countdown does not expire in
                // the background; when the user returns, onStart restarts only the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a constant string, so the rest always lasts 50 seconds.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms, well within int range before widening to long.
        long mili = duration * 1000;
        // A 100 ms interval refreshes the bar smoothly, while the seconds label changes only every
        // tenth tick.
        countDownTimer = new CountDownTimer(mili, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / (50 * 10) maps the remaining milliseconds onto 0 to
                    // 100, for example 50000 / 500 = 100 at the start and 25000 / 500 = 50
                    // halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause flags do not stop the timer by themselves; the first tick after
                    // they are set cancels it here, and timeRemaining keeps the value from the
                    // previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after back, next or exit has already
                // navigated away.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so the whistle and the speech
                // play unless they are turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_9.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;//Nombre del ejercicio
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                Intent i9 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i9);
                overridePendingTransition(0,0);
                // finishAffinity closes this task's stack below as well, unlike the arrow buttons,
                // which call only finish.
                finishAffinity();
            }
        }.start();

        /////////////////Cerrar Rutina/////////////////
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog shows itself from its constructor, so only creating it is
                        // needed here.
                        final Pause_9.DialogCerrarRutina dialogo1 = new Pause_9.DialogCerrarRutina (Pause_9.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        //////////////////Compartir/////////////////////
        final ImageView share = findViewById(R.id.buttonShare);

        // Defining a listener for button clicks.
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Adding the text that we want to share
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });
        //BUTTON Continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    // Method is called when button is clicked
                    @Override
                    public void onClick(View v) {
                        // Ignored unless paused, so repeated presses while running cannot start a
                        // second timer.
                        if (!isPaused) return;

                        if (sharedPref.getBoolean("voz", true)) {
                            final String weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Cancelling here covers a timer that has not yet ticked since the pause
                        // and so has not cancelled itself.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Resumes from the last tick recorded by the earlier timer; each press of
                        // Continue starts a new timer, and any older one still running is cancelled
                        // first.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // The bar uses the full duration, not the resumed length, so
                                    // it continues from where it stopped: resuming at 30000 ms
                                    // gives 30000 / 500 = 60.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Same ending as the first timer, so a resumed rest leads to the
                                // same next screen.
                                if (isPaused || isCanceled) return;

                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_9.this.getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    final String name = ejercicioName;//Nombre del ejercicio
                                    ttsManager.initQueue(name);
                                }

                                progressBar.setProgress(0);

                                Intent i9 = new Intent(Pause_9.this, MainActivity9.class);
                                startActivity(i9);
                                overridePendingTransition(0,0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // The countdown stops on its next tick; the spoken cue follows the voice
                        // preference.
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            final String pause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pause);
                        }
                    }
                });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set so that any tick or finish still pending from the
                        // timer neither updates views nor opens MainActivity9.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            // Going back announces the previous exercise, whose name is read from
                            // R.string.z93.
                            final String name = ejercicio0Name;//Nombre del ejercicio
                            ttsManager.initQueue(name);
                        }
                        // Only this screen is finished, so the activities beneath it stay on the
                        // stack, unlike the timer's finishAffinity.
                        Intent i8 = new Intent(Pause_9.this, MainActivity8.class);
                        startActivity(i8);
                         overridePendingTransition(0,0);
                         finish();
                    }
                });
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skipping ahead opens the same next screen as the timer, but closes only
                        // this activity.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;//Nombre del ejercicio
                            ttsManager.initQueue(name);
                        }
                        Intent i9 = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i9);
                        overridePendingTransition(0,0);
                        finish();
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF after the screen comes back; the countdown stays paused until
        // Continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key asks before leaving, through the same close dialog as the close button, and
        // pauses the countdown.
        final Pause_9.DialogCerrarRutina dialogo1 = new Pause_9.DialogCerrarRutina (Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Make an ad request with test device IDs. Remember to remove the test device
        // when releasing the app.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView.
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // The AdView is forwarded the activity's resume, pause and destroy so its refreshing
        // follows the screen's lifecycle.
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
        // Cancelling here stops ticks and the finish navigation from reaching views after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for leaving the routine; it is inner and non-static so its buttons can
     * reach the activity's flags and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside tap only dismisses, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks any pending finish from opening the next exercise, then returns to
                    // the class overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the timer; the user still has to press the
                    // screen's Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
