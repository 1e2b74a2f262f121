/*
 * Shows a 45-second rest countdown before the next exercise, with that exercise's title, an
 * animated GIF read from assets, navigation buttons and a bottom ad banner. A CountDownTimer
 * ticking every 100 ms updates a seconds label and a progress bar. When it ends, it plays a
 * whistle and speaks the exercise name, each only if enabled in preferences, then opens
 * MainActivity7. The isPaused and isCanceled flags are shared by every click handler and by the
 * timers. A handler that sets either flag makes the running timer cancel itself on its next tick,
 * and only the continue button starts a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Paused by pause, info, details, share, close or back. Cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Holds the one live countdown so that continue and onDestroy can cancel it before replacing
     * or discarding it.
     */
    private CountDownTimer activeTimer;
    /**
     * Set when the screen is being left (left, right or exit). It stops the timer like a pause,
     * and continue clears it again.
     */
    private boolean isCanceled = false;

    //CountdownTimer
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(Pause_7.this);

            }
        });

        // The previous exercise's name, spoken when the left arrow goes back.
        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF file name refers to an asset, not a drawable. If the file can't be read, the
            // view keeps no animation and the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous listener below read these values.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ejercicioInfo = (LinearLayout) findViewById(R.id.info);
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        /*
        BANNER
        */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); // banner
        // The view must be looked up first, since setUpBottomBanner loads the ad into
        // mBottomBanner.
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar appears to drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to Speech Function
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds gives 45000 ms for the first countdown.
        long MILLIS_FUTURE = duration * 1000;
        // Crear un countDownTimer
        activeTimer = new CountDownTimer(MILLIS_FUTURE, 100) {
            public void onTick(long millisUntilFinished) {

                // Nothing in the shown code stops the timer when a flag changes. The timer checks
                // the flags on each tick and cancels itself, so a pause takes effect within about
                // 100 ms.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 44950 ms shows 44, and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration*10 is 450, so 45000 ms gives 100 and 22500 ms gives 50. Progress
                    // falls linearly from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // If a pause landed after the last tick, the screen stays and waits for continue
                // instead of moving on.
                if (isPaused || isCanceled) return;

                // Both preference keys default to true, so whistle and voice are on until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicioName;
                    // The next exercise is the one shown here, so its name is announced as the
                    // rest ends.
                    ttsManager.initQueue(nextEx);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Ends this activity and the ones below it in the task, so back from MainActivity7
                // doesn't return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Pause_7 activity = Pause_7.this;
                // Only the dialog's constructor is needed, because it builds and shows itself.
                // Pausing here keeps the countdown frozen while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(activity);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView botonShare = (ImageView) findViewById(R.id.buttonShare);
        botonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Sharing pauses the countdown, and it stays paused after returning until continue
                // is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused or cancelled countdown can be resumed. Returning here prevents two
                // timers from running at once.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled lets a timer stopped by the exit flag start again if the
                // user stays.
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long MILLIS_RESUME = timeRemaining; // tiempo restante en milisegundos
                if (activeTimer != null) {
                    // Cancelling the old timer before replacing it makes sure that, even if it
                    // hasn't reached its next tick yet, it can't later fire onFinish or update the
                    // views.
                    activeTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from the saved remaining
                // time. Progress still divides by the full duration, so the bar continues from
                // where it stopped.
                activeTimer = new CountDownTimer(MILLIS_RESUME, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Example: resuming at 30000 ms gives 30000/450 = 66.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextEx = ejercicioName;
                            ttsManager.initQueue(nextEx);
                        }

                        progressBar.setProgress(0);
                        // Finishing after a resume leads to the same screen and the same clearing
                        // of the task as the first timer.
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer notices this flag on its next tick and cancels itself. timeRemaining
                // keeps the last value for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextpausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextpausa);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set so the running timer cancels itself instead of reaching
                // onFinish and opening MainActivity7 as well.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicio0Name;
                    ttsManager.initQueue(nextEx);
                }

                // Goes back to the previous exercise screen. Only finish() is used here, so
                // activities below this one stay in the task.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping the rest stops this countdown the same way as the left arrow, then goes
                // straight to the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(nextEx);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever the state of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        Pause_7 activity = Pause_7.this;
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(activity);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation within its constructor. It reaches the activity's
     * flags and methods through the enclosing instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing the dialog by back or an outside tap only dismisses it. The countdown stays
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops the countdown on its next tick, so onFinish can't open MainActivity7
                    // after the routine was left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the routine's overview screen for this level and workout.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing alone doesn't resume the timer. The user still has to press the
                    // continue button.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The device with DEVICE_ID is registered as a test device, so test ads are served on it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd and its callbacks are empty, so loading has no effect
        // on the rest of the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running countdown from ticking or finishing after the activity
        // is gone, for example after the left or right arrow.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
