/*
 * Runs a ten-second "get ready" pause before the next exercise, showing that exercise's GIF, title
 * and a banner ad. A countdown ticks every 100 ms and updates the number and progress bar. When it
 * ends it can whistle and speak the next exercise name, then opens MainActivity2 and closes the
 * task below it. All click handlers and timer callbacks share two flags, isPaused and isCanceled:
 * pausing makes the running timer cancel itself on its next tick while keeping timeRemaining,
 * continuing starts a new timer from that value, and canceling stops any timer from navigating.
 * The left and right buttons jump to the neighbouring screens, and the close button and back key
 * open a confirmation dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single pause between two exercise screens; its state lives in fields read and
 * written by the timer callbacks and the listeners set up in onCreate.
 */
public class Pause_2  extends AppCompatActivity {



    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name spoken when the left button goes back to MainActivity1.
     */
    String ejercicio0Name;
    /**
     * Name of the exercise this pause leads into: shown as the title, sent to the detail screen
     * and spoken when moving on to MainActivity2.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private AdView mBottomBanner;

    /**
     * Countdown length in seconds; it also sets the divisor used for the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * While true, a running timer cancels itself on its next tick and its onFinish does nothing;
     * every control that covers or leaves the countdown sets it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the user leaves this screen (left, right, or Salir in the dialog), so a timer
     * still alive stops without opening MainActivity2.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts a new timer
     * from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);



        ImageView infoClases =   findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Opening the info dialog pauses the countdown; it restarts only through the
                    // continue button.
                    gifImageView.stopAnimation();
                    isPaused = true;

                new DialogInfoClases5Nivel3Entreno3(Pause_2.this);
            }

        });




        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // The GIF is read from the app's assets under this file name, and the same name is sent to
        // the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo="SzlE8B9SV6U";


        TextView nameClase = findViewById(R.id.titulo);
        nameClase.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // GifImageView takes raw bytes, so the whole asset is read into memory; if it can't be
        // opened the exception is swallowed and the view stays blank.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }



        ImageView ejer2 = findViewById(R.id.ejer2);

        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc=ejercicioDesc;
        final String gif =ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info =   (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown like the pause button, so on
                // return it stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                final Intent myIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo); //Agrego el titulo de la actividad al Intent
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);


                Pause_2.this.startActivity(myIntent);




            }

        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();




        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds, parsed from a string literal.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn turned around and empties from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // The speech engine is set up before the timer starts; every voice prompt in this screen
        // goes through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        // Pausing does not stop this timer directly: the next tick sees the flag and cancels it.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Equals ms left × 100 / total ms. With duration 10 and 7350 ms left, 7350 /
                    // 100 gives 73 on the bar, while the text shows 7350 / 1000 = 7.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // Cancelling from inside a tick ends further ticks and the finish;
                    // timeRemaining keeps the value of the last unpaused tick.
                    cancel();
                }
            }


            public void onFinish() {
                // A finish that arrives after a pause or exit returns here, so it cannot open
                // MainActivity2 over another screen.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" count as on when the preference was never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity2 does not land here.
                Pause_2.this.finishAffinity();

            }

        }.start();


        ImageView close =  (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor; the countdown is paused
                // while it is open.
                new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });



        ImageView share =  (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through the system chooser; the countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }

        });






        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume prompt before the countdown restarts.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The earlier timer is cancelled before the reference is replaced, so onDestroy
                // cancels the one actually running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar keeps its scale:
                            // resuming with 4200 ms left continues from 42 instead of refilling.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Ends the same way as the first timer: bar to zero, MainActivity2 with no
                        // transition, task cleared.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });



        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer stops itself on its next tick, so up to one
                // tick may still run.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well as isPaused stops the running timer, so it cannot
                // finish later and open MainActivity2 over the new screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise before going back to it.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish closes only this pause, unlike the timer's finishAffinity.
                finish();

            }
        });




        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause. The flags stop the timer so MainActivity2 is not
                // started a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Same destination as when the countdown ends, but without the whistle.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });



    }



        @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, including right after onCreate has already
        // started the animation.
        gifImageView.startAnimation(); // Iniciar la animación cuando se abre la actividad
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Detener la animación cuando la actividad deja de verse
    }


    /**
     * Confirmation dialog for leaving the workout, built and shown entirely in its constructor, so
     * callers only create an instance. Being an inner class lets it set isCanceled and start
     * activities on the outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){


            final Dialog dialog = new Dialog(context);
            // Window features must be requested before setContentView, so the title bar is removed
            // first.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing, by this button or Continuar, leaves isPaused true, so the
                    // countdown stays stopped until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the timer so it cannot open MainActivity2 after the
                    // user has left for the workout screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno3.class));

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



    @Override
    public void onBackPressed() {

                // The back key does not leave directly; it goes through the same dialog as the
                // close button.
                new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;


    }


    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {

            }
        });

    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity and destroyed in
            // onDestroy.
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

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps the current timer from touching views or starting activities
        // once the activity is gone; earlier timers have already cancelled themselves or been
        // cancelled by continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
