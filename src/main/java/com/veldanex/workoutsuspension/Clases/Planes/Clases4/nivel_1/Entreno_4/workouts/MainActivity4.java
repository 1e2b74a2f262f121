/*
 * Runs one timed exercise step of a workout. It shows an animated GIF from the app assets, counts
 * down 20 seconds with a number and a progress bar, and then opens the Pause_5 screen. The timer
 * callbacks and the play, pause, navigation, info and close controls share the isPaused and
 * isCanceled flags: setting either flag makes the next tick cancel the running timer.
 * timeRemaining keeps the last ticked value so that play can start a fresh timer from there. Voice
 * prompts through TTSManager and a whistle through SoundPool follow the "voz" and "pito"
 * preferences, both on by default, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * onCreate sets these once. The name is the title and is spoken by the left button, "next" is
     * spoken when moving forward, the GIF string is an asset file name, and the detail screen
     * receives the video string.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Countdown length in seconds. It is also the divisor that turns remaining milliseconds into a
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * While true, the next onTick cancels the timer instead of updating the UI, and onFinish does
     * nothing. Only the play button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer still running cannot call onCountdownFinish and open
     * a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. If the user pauses before the first
     * tick it stays 0, so play then starts a zero-length timer.
     */
    private long timeRemaining = 0;
    /**
     * Sent as a test device id in every banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Press info button
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; the timer stops at its next tick
                // because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                // open dialog info
                        new DialogInfoClases4Nivel1Entreno4(MainActivity4.this);
            }

        });

        //TODO EDIT EXERCISES
        //Show Exercise
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        //show background Info
        ImageView imgBg = findViewById(R.id.image);
        imgBg.setImageResource(R.drawable.clases_04);

        //show text Title
        TextView txtTitle = findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        //show gif, set bytes array to gif image view, start animation
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //do nothing
        }

        //Values passed to the detail screen
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4); //TODO EDIT IMAGEN
        ejer4.setImageResource(R.drawable.ic_tool_8); //TODO EDIT IMAGEN

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen opens on top without finishing this activity, so the
                    // paused state and timeRemaining are still here when the user comes back.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", description);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    MainActivity4.this.startActivity(intent);
                }

        });

        //Preferences and countdown time
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The string "20" is parsed to 20 seconds.
        String value = "20"; //TODO EDIT TIME
        duration = Integer.parseInt(value);

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Press play button / continuar
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play works only after a pause, which stops a second timer from running alongside
                // the first one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value, not from the full duration, so time already
                // counted is not repeated.
                long millisInFuture = timeRemaining;

                // Drops any earlier timer object before replacing the reference.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer. With duration 20 the divisor is
                            // 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or navigation that lands just before the end must not trigger
                        // the move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);

                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is not cancelled here; the next tick sees isPaused and cancels it, so
                // up to one 100 ms interval can still pass.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;
            }
        });


        // ---- NAVIGATION ----

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the timer neither updates the views nor finishes into
                // Pause_5 after this screen has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // Speaks the pause text followed by the current exercise name, which matches
                    // the screen opened below.
                    ttsManager.initQueue(texto + ejerName);
                }

                //TODO EDIT REPEAT EXERCISE
                Intent myIntent = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(myIntent);
                MainActivity4.this.overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }

        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same shutdown as the left button, but it announces the next exercise and goes to
                // Pause_5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(texto + nextExercise);
                }

                //TODO EDIT NEXT EXERCISE
                Intent myIntent = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(myIntent);
                MainActivity4.this.overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }

        });

        //dialog cerrar rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first and the exercise is paused; if the dialog is dismissed,
                // the user must press play to continue.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //dialog compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Sharing pauses the exercise, then offers a plain-text store link through the
                    // system chooser.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    sendIntent.setType("text/plain");
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                    startActivity(shareIntent);
                }

        });

        //ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //TTS countdown speak
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity4.this);

        //countDown progress and timer
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // ---- onStart ----

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again after onStop stopped it.
        gifImageView.startAnimation();

    }

    // ---- onStop ----

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    // ---- onBackPressed ----

    @Override
    public void onBackPressed() {

        // open dialog
        new DialogCerrarRutina(this);
        // super is not called, so back never closes the screen directly; the exit dialog opens
        // instead and the exercise is paused.
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // ---- DIALOG BackPressed ----

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the exit dialog in one step; callers only construct it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialogCerrar = new Dialog(context);

            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it like the close
            // and continue buttons, leaving the exercise paused.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button boton_salir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });

            boton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before leaving so that a timer still pending cannot open Pause_5 over
                    // the restarted plan screen.
                    isCanceled = true;
                    dialogCerrar.dismiss();
                    // finishAffinity closes this activity and those below it in the task, then the
                    // plan screen Clase4Nivel1Entreno4 is started anew.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase4Nivel1Entreno4.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });

            dialogCerrar.show();
        }
    }

    // ---- COUNTDOWN ----

    private void onCountdownFinish() {

        // The last tick can come up to 100 ms before the end, so the bar is set to empty
        // explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is on; a missing value counts as
            // on.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            // Same announcement as the right button: the pause text followed by the next exercise
            // name.
            ttsManager.initQueue(texto + nextExercise);
        }

        //TODO EDIT NEXT EXERCISE
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();

    }

    // ---- ADS ----

    private void setUpBottomBanner() {
        // Builds the request for the bottom banner, marking DEVICE_ID as a test device.
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adBuilder.build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the ad changes nothing on this
        // screen.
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
        // The banner is resumed and paused with the activity.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // this one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }



}
