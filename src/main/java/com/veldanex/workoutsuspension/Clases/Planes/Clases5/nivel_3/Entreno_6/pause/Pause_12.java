/*
 * Runs a 35-second rest countdown between two exercise screens. onCreate loads the next exercise's
 * name, description, GIF and video id, starts a CountDownTimer and wires the screen's buttons.
 * When the countdown ends it may whistle and speak the exercise name, then opens MainActivity12
 * and closes the task's earlier screens. The timers and the click handlers share isPaused,
 * isCanceled and timeRemaining: pausing actions set isPaused, leaving actions set isCanceled,
 * either one makes the running timer cancel itself on its next tick, and the continue button
 * starts a fresh timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Read at each decision point rather than cached. "pito" controls the whistle and "voz"
     * controls spoken cues, and both count as on when unset.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Every spoken cue on this screen goes through initQueue on this one instance, which is
     * created and initialised in onCreate.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It also sets the progress divisor, duration * 10, so both timers
     * scale the bar the same way.
     */
    private int duration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, rotation cannot recreate the activity, which would rerun onCreate
        // and restart the countdown at its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only sets the flag. The running timer then stops on its
                // next tick, and only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(Pause_12.this);
            }
        });

        // Name of the previous exercise, announced by the left arrow before MainActivity11 opens.
        ejercicio0Name = getResources().getString(R.string.z22);

        //GIF//

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name, read by loadGifImage and also sent to the detail screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        //titulo//
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Must come after both ejercicioGif and gifImageView are assigned, because loadGifImage
        // reads both.
        loadGifImage();
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase= findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);

        //INFO//
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // The final locals let the anonymous listener read the exercise data as it stood when
        // onCreate ran.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen covers this one, so the countdown pauses. On return, onStart
                // restarts the GIF, but the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //AD//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Requests the banner as soon as its view is found; the request is built in
        // setUpBottomBanner.
        setUpBottomBanner();

        TextView tex = findViewById(R.id.textPausa);
        tex.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, which gives millisInFuture 35000 below and a progress divisor of
        // 350.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill drains toward the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer and the handlers below can call initQueue.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, counted down in 100 ms ticks.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing or leaving does not stop this timer directly; the flags are read on the
                // next tick, at most 100 ms later, and the timer then cancels itself.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows 34 and the final partial
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100: 35000 / 350 = 100, 17500 / 350 = 50,
                    // and anything under 350 ms gives 0.
                    int d = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(d);
                    // Stored on every running tick, so continue resumes from within 100 ms of
                    // where the count stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or a cancel is dropped, so no whistle plays
                // and MainActivity12 does not open.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;

                    // Speaks the same name shown in the title as the exercise screen opens.
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the earlier activities of the same
                // affinity in the task, so back from MainActivity12 does not return here.
                finishAffinity();

            }

            }.start();

        //END cronometro//

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears from its constructor. The countdown is paused alongside it
                // and stays paused until continue is pressed.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser. The screen is
                // paused first because the share target covers it.
                String stringApp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, stringApp);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });
        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {

                    // Spoken only when resuming, after the isPaused check has passed.
                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared because either one would make the new timer cancel itself
                // on its first tick.
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelled explicitly because the flags were just cleared. A timer paused
                    // less than 100 ms ago has not yet seen them, and it would keep ticking next
                    // to the new one.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full 35-second base. A timer resumed at 20000
                            // ms therefore starts the bar at 57, not 100.
                            int d = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(d);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // A pause or a cancel between the last tick and the finish suppresses the
                        // hand-off, as in the first timer.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;

                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same hand-off as the first timer: MainActivity12 opens with no animation
                        // and the earlier screens close.
                        finishAffinity();

                    }

                }.start();
            }
        });


        ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value that tick stored.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);
                }
            }
        });
        //anterior//
        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused stops the running timer, so it cannot open
                // MainActivity12 after this screen has moved on to the previous exercise.
                isCanceled = true;

                // Speaks the previous exercise's name before that screen opens.
                if(sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicio0Name;

                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity, so only this screen leaves the back stack.
                finish();

            }
        });
        //siguente//
        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward cancels the timer first. Otherwise its onFinish would start
                // MainActivity12 a second time.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;

                    // Announces the exercise that is about to open, without waiting for the
                    // countdown.
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes only this screen; earlier activities stay in the task.
                finish();

            }
        });
    }
    //ejercicio GIF//
    private GifImageView gifImageView;

    /**
     * Set by info, share, close, back and the pause button, and cleared only by continue. Either
     * this flag or isCanceled stops ticks and suppresses onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the dialog's Salir button, which all leave this screen, and cleared
     * by continue.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick; continue builds its new timer from it.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * GifImageView takes the animation as a byte array, so the whole asset is read into memory. On
     * IOException nothing is set and the screen runs without the animation.
     */
    private void loadGifImage() {
        try {
            AssetManager assets = getAssets();
            InputStream istr = assets.open(ejercicioGif);
            byte[] imageData = IOUtils.toByteArray(istr);
            gifImageView.setBytes(imageData);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever the countdown state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }
    //END ejercicioa//
    @Override
    public void onBackPressed() {
        // Back does not leave this screen directly. It pauses and opens the close dialog, so only
        // Salir exits.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //ad//
    private void setUpBottomBanner() {
        // The configured id is registered through addTestDevice before the request is built.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        // Both callbacks are empty, so ad events change nothing on this screen.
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
            // Forwards the activity lifecycle to the AdView, as the Google Mobile Ads library
            // expects, so the banner stops work while the screen is hidden.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the current timer to stop when the activity is destroyed. Only the latest timer is
        // referenced, and earlier ones were cancelled by continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //END ad//
    // cerra rutina

    private class DialogCerrarRutina {

        /**
         * Building an instance shows the dialog; no reference is kept. Its buttons act on the
         * enclosing activity's flags and navigation.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like buttonCerrar. Every dismissal
            // except Salir leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes the running timer stop, so it cannot open
                    // MainActivity12 once the user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // startActivity still works after finish(), because finish only schedules the
                    // activity's destruction. Clase5Nivel3Entreno6 opens in its place.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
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
    // end cerrar rutina

}
