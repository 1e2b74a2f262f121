/*
 * Runs a 40-second rest countdown before the next exercise of a training session, showing that
 * exercise's title, GIF and details, then opens MainActivity15 when time runs out. The timers and
 * click handlers share isPaused, isCanceled and timeRemaining. Any pausing action sets isPaused,
 * the running timer sees it on its next tick and cancels itself, and the continue button builds a
 * new timer from timeRemaining. The skip buttons and the exit dialog set isCanceled, so a timer
 * finishing later does not navigate. A bottom banner ad is paused, resumed and destroyed along
 * with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Last millisecond count seen by an unpaused tick, so continuing resumes from at most 100 ms
     * earlier than the pause.
     */
    private long timeRemaining = 0;
    /**
     * Set once the user leaves this screen by skipping or exiting, so no timer callback can still
     * start the next activity.
     */
    private boolean isCanceled = false;

    /**
     * ejercicio0Name is only spoken by the left button, while ejercicioName is the title shown
     * here and the speech used on finish and on the right button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Portrait is locked before the layout is set. Every listener and both timers are wired here,
     * and the first countdown starts immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(Pause_15.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes. On an
        // IOException the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Marks this step's marker in the session progress row in the red tint.
        ImageView ejervisto = (ImageView) findViewById(R.id.ejer15);
        ejervisto.setImageResource(R.drawable.ic_ejercicios);
        ejervisto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEntrenamiento = (ImageView) findViewById(R.id.image);
        imageEntrenamiento.setImageResource(R.drawable.clases_06);

        // Final local copies of the exercise fields are what the detail-screen listener puts into
        // the intent.
        final String myTitulo = ejercicioName;
        final String myDesc = ejercicioDesc;
        final String myGif = ejercicioGif;
        final String myVideo = ejercicioVideo;

        LinearLayout descripcion = (LinearLayout) findViewById(R.id.info);
        // Opening the details stops the GIF and pauses the countdown. The user must press continue
        // on return for the timer to restart.
        descripcion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", myTitulo);
                intent.putExtra("desc", myDesc);
                intent.putExtra("gif", myGif);
                intent.putExtra("video", myVideo);
                startActivity(intent);


            }
        });

        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textView1 = (TextView) this.findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);


        // Read by the timers and buttons for the "pito" (whistle) and "voz" (voice) switches, both
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sDuration = "40";
        duration = Integer.parseInt(sDuration);
        progressBar = this.findViewById(R.id.progressBar);
        // Half-turn rotation anchors the bar's filled part on the opposite side, so it drains from
        // that end as the time falls.
        progressBar.setRotation(180);
        textView = this.findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Counts down duration * 1000 = 40000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or skip is not stopped at the click. It is caught here on the next tick,
                // at most about 100 ms later, and the timer cancels itself.
                if (!isPaused && !isCanceled) {

                    // Integer seconds truncate, so 39999 ms shows "39" and the last partial second
                    // shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Stops a timer that runs out just after a pause or skip from whistling, speaking
                // or navigating.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one that share its
                // affinity, so the next exercise starts without the session screens behind it.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Constructing the helper shows the exit dialog right away. The countdown is
                // paused behind it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));

            }
        });

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Only acts after a pause, so a second timer cannot be started alongside one that
                // is still running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer that has not yet cancelled itself on a tick, leaving exactly
                // one timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a fresh timer from the saved remaining time rather than
                // restarting the old one. The bar still divides by the full duration, so the
                // percentage carries on from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        // Only stops the GIF, sets the flag and announces the pause. The running timer cancels
        // itself on its next tick.
        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }

            }

        });

        // Goes back to the previous exercise's activity. Both flags are set first, so the old
        // timer can neither tick nor finish into MainActivity15. Only this activity is finished,
        // unlike on finish.
        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);               finish();

            }
        });

        // Skips the remaining rest and opens the same exercise activity that the timer would open,
        // with the same spoken name but no whistle.
        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                    Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /**
     * The GIF plays whenever the screen becomes visible again, even while the countdown stays
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit confirmation and pauses instead of closing the screen.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Both listener callbacks are empty. The listener is attached after loadAd is called.
     */
    private void setUpBottomBanner(){
        com.google.android.gms.ads.AdListener listener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };
        AdRequest adRequest = new AdRequest.
                Builder().
                addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancelling here stops a timer still pending after a skip or exit from firing callbacks on a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation. Dismissing it through the close or continue button leaves isPaused true,
     * so the countdown resumes only through the continue control on the main screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so back or an outside tap dismisses it like the close button, with the
            // countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaves the session. isCanceled keeps any pending timer from navigating, then the
            // session's overview activity is started.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));


                }
            });

            // Only closes the dialog. It does not restart the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }
    }
}
