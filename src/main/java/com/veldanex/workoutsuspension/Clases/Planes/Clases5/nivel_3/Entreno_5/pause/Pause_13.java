/*
 * Runs the 50-second get-ready pause before the exercise that follows the one Pause_12 leads into;
 * its previous-exercise name is the string Pause_12 shows as current. It displays the exercise
 * name and GIF, links to the detail screen, and counts down on text and a progress bar before
 * whistling, speaking the name and opening MainActivity13. Interruptions set isPaused, and leaving
 * actions also set isCanceled; the running timer reads both flags on each tick and cancels itself.
 * Play is the only way to resume: it builds a fresh timer from timeRemaining, the last value an
 * unpaused tick stored.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Used only as the test-device argument of the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Filled from an asset in onCreate, then started and stopped by the lifecycle methods and by
     * the pausing and resuming listeners.
     */
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private TextView textView;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Seconds to count down; it also gives the progress divisor duration * 10 = 500, so the bar
     * value goes from 100 to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Raised by every action that interrupts the countdown and lowered only by play; while it is
     * raised, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by left, right and the close dialog's exit, and stops a timer like isPaused; play
     * lowers it.
     */
    private boolean isCanceled = false;
    /**
     * Last millis written by an unpaused tick, used by play as the new start; it is 0 if an
     * interruption comes before any tick has stored a value.
     */
    private long timeRemaining = 0;

    //Detalles ejercicio.
    String ejercicio0Name;
    /**
     * The exercise this pause precedes; ejercicio0Name, the one before, is spoken only by the left
     * button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Portarit orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses, so the countdown stops on its next tick and stays stopped after the dialog until
        // play is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop image Gif..
                gifImageView.stopAnimation();
                isPaused = true;
                //Dialog Info..
                new DialogInfoClases5Nivel3Entreno5(Pause_13.this);
            }
        });

        //SET DETALLES EJERCICIO.

        //Ejercicio anterior.
        ejercicio0Name = getResources().getString(R.string.z55);

        //Ejercicio actual.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Read from the assets below and also forwarded to the detail screen as the "gif" extra.
        ejercicioGif = "z49.gif";
        // Only forwarded to the detail screen as the "video" extra; nothing on this screen reads
        // it.
        ejercicioVideo = "P7nsub4t6AE";

        //Set nombre ejercicio.
        TextView ejercicioTextView = findViewById(R.id.titulo);
        ejercicioTextView.setText(ejercicioName);

        //Obtener Gif Animado.
        gifImageView = findViewById(R.id.gifImageView);
        // A read failure is silently caught and setup continues with no GIF bytes set; onStart
        // still starts the animation on the view.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Información detallada del ejercicio -Inicio.
        ImageView icon = findViewById(R.id.ejer13);
        icon.setImageResource(R.drawable.ic_ejercicios);
        // Red via SRC_IN, which keeps the icon's outline; this pause marks ejer13, while Pause_12
        // marks ejer12.
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Icono i.
        ImageView iconImage = findViewById(R.id.image);
        iconImage.setImageResource(R.drawable.clases_05);

        //Set Listeners.
        final String title = ejercicioName;

        final String desc = ejercicioDesc;

        final String gifName = ejercicioGif;

        final String videoId = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses before leaving for the detail screen; coming back restarts the GIF in onStart,
        // but not the countdown.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Stop image Gif.
                gifImageView.stopAnimation();
                isPaused = true;
                //Set details Ejercicio.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Depends on the lookup just above, since setUpBottomBanner calls mBottomBanner without a
        // null check.
        setUpBottomBanner();

        //Texto - Descanso.
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //Settings.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_13.this);

        // Fixed at 50 seconds from a literal; no preference changes it.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half-turn rotation, so the bar shrinks from the opposite end as progress drops from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Instancio la clase para el lenguaje.
        ttsManager = new TTSManager();
        // Set up before the timer and the listeners, which all call initQueue.
        ttsManager.init(this);

        // 50 * 1000 gives 50,000 ms, multiplied as an int and then widened.
        long durationMillis = duration * 1000;

        // The countdown starts here in onCreate, before onStart.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (!isPaused && !isCanceled) {
                    // Example: at 12,800 ms left the text shows "12" and progress is 12800 / 500 =
                    // 25.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks store this value, so after a pause it matches the last
                    // number shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself; play never restarts it but builds a new one.
                    cancel();
                }
            }

            public void onFinish() {
                // Handles an interruption that comes after the final tick, when no tick remains to
                // cancel the timer.
                if (isPaused || isCanceled) return;
                // Whistle and voice are on by default when nothing has been saved under "pito" or
                // "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioN = ejercicioName;
                    ttsManager.initQueue(ejercicioN);
                }
                progressBar.setProgress(0);
                //Start the next acticity after the timer has finished.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so Back from MainActivity13 does not return to this pause or
                // earlier screens.
                finishAffinity();
            }
        }.start();

        //Button Close.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses and asks for confirmation; only the dialog's exit leaves, and its other buttons
        // just close it with the countdown still paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Dialog cerrar.
                new DialogCerrarRutina(Pause_13.this);
                //Stop image Gif.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button Share - App.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses before the share chooser opens; on return the countdown stays stopped until play.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop image Gif.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared content is a fixed store link, sent as plain text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //Button Play.
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once past this guard, both flags are reset before the new timer exists, since
                // its ticks test them.
                if (!isPaused) return;
                //Set voz "Continuar".
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restore timer to remaining time
                long remainingTime = timeRemaining;
                // The previous timer has normally stopped itself; cancelling it again makes sure
                // only the new timer runs and is the one onDestroy cancels.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // The same late-pause guard as in the first timer's finish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioN = ejercicioName;
                            ttsManager.initQueue(ejercicioN);
                        }
                        progressBar.setProgress(0);
                        //Start the next acticity after the timer has finished.
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Button Pauser.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop Image Gif.
                gifImageView.stopAnimation();

                // Nothing is cancelled here directly; the next tick sees the flag, cancels the
                // timer and leaves timeRemaining at its previous value.
                isPaused = true;

                //Set Voz "Pausa"
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken on every press, even when the screen is already paused.
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Button anterior.
        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio0 = ejercicio0Name;
                    // Names the previous exercise, held in ejercicio0Name.
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Setting isCanceled before leaving makes any running timer cancel itself on its
                // next tick. Otherwise it would later open MainActivity13 on top of the screen
                // just started.
                finish();
            }
        });

        //Button siguiente.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Jumps ahead: the same flags as left, then MainActivity13 opens straight away
                // with no whistle, closed with finish rather than finishAffinity.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioN = ejercicioName;
                    ttsManager.initQueue(ejercicioN);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Called on every return to the screen, so the GIF moves again even though isPaused still
        // holds the countdown.
        super.onStart();
        //Start Image Gif.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Hiding the screen stops only the animation, not the countdown.
        super.onStop();
        //Stop Image Gif.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Dialog cerrar.
        new DialogCerrarRutina(Pause_13.this);
        //Stop image Gif.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Cerrar.
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, and the created object is not
         * stored.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses the dialog and leaves the screen paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCLose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            //Listener.
            buttonCLose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing here leaves isPaused true; the user must press play to continue.
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown before leaving, so its onFinish cannot open the next
                    // exercise after the user has quit the routine. The dialog is dismissed before
                    // this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // startActivity still works after finish; this screen closes and
                    // Clase5Nivel3Entreno5 opens.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Displayed only after every listener has been attached.
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Empty callbacks, attached after loadAd has already been called.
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
        // Null check because the banner reference is set only in onCreate.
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
        // Reaches only the latest timer; earlier ones were cancelled by play or by their own tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Frees the banner once the countdown has been stopped.
            mBottomBanner.destroy();
        }
    }
}
