/*
 * Runs one timed exercise interval of a workout. It shows the exercise name and a GIF loaded from
 * assets, counts down 20 seconds on a text field and a progress bar, and then opens the rest
 * screen Pause_15. Every button handler and both timers share two flags, isPaused and isCanceled.
 * A set flag makes the next timer tick cancel that timer and stops onFinish from navigating, while
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * it. Voice prompts and the whistle play only when the "voz" and "pito" preferences are on, and
 * both default to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for the seventh exercise of this session. The left button goes back to Pause_7 and the
 * right button, or the end of the countdown, goes forward to Pause_15.
 */
public class MainActivity7 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private AdView mBottomBanner;
    /**
     * Set by pause, info, share, close and back. The next tick then cancels the timer, and only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is leaving. A timer whose countdown still ends then skips
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, used as the length of the
     * resumed timer. It stays 0 if a pause comes before the first tick, and a resume then starts a
     * 0 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * Interval length in seconds. The progress formula divides by duration * 10, so the bar value
     * runs from 100 down to 0 over any length.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the interval but never resumes it; the continue button
                // has to be pressed afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(MainActivity7.this);
            }
        });

		//EJERCICIOS

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        ejercicioNext = getResources().getString(R.string.z55);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textView2 = findViewById(R.id.titulo);
        textView2.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Any IOException is swallowed, so a missing or unreadable asset leaves the GIF view empty
        // while the timer still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final locals hold the exercise data for the info listener below, which forwards them to
        // DetailActivityClases as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The interval is fixed at 20 seconds. The first timer and both progress formulas derive
        // from this value.
        String durationString = "20";
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTÓN CONTINUAR
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns when the interval is not paused, so a stray press cannot start a second
                // timer next to the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, which is why the progress line below
                // reaches the seconds value through MainActivity7.this.duration.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer, which has usually already cancelled itself on a
                    // paused tick, so that at most one timer drives the display.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining milliseconds to a value out of 100. For
                            // example, 15000 / (20 * 10) gives 75, and 20000 gives 100.
                            int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled tick stops this timer for good. Resuming
                            // always builds a new timer instead of restarting this one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    String text = voz;
                    // ttsManager is only assigned further down in onCreate, but click listeners
                    // run after onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });



        //BOTÓN PAUSE
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    String text = voz;
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here. The timer stops at its next tick, so up to one 100 ms
                // tick can still update the display.
                isPaused = true;
            }
        });



        //PAUSE ANTERIOR
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Canceling as well as pausing keeps the running timer from reaching onFinish and
                // launching Pause_15 after this screen has already moved to Pause_7.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pause prompt joined directly to the current exercise name, with
                    // no separator between them.
                    String text = voz + next;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation. finish then removes this
                // screen, so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //PAUSE SIGUIENTE
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Canceled first so the old timer cannot also call onCountdownFinish and open a
                // second Pause_15.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String text = voz + next;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //BOTÓN X
        ImageView buttonX =  findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses. Dismissing it through the close or continue buttons
                // leaves isPaused set, so the countdown waits for the continue button.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        //BOTÓN SHARE
        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the decreasing progress value drains it
        // from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 20 seconds becomes 20000 ms, ticking every 100 ms.
        final long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A countdown that ends after a pause, or after the screen has started leaving,
                // does not move on to Pause_15.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if isPaused is still set.
        // The timer itself stays stopped until continue is pressed.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //ACCIÓN AL PRESIONAR EL BOTÓN RETROCESO
    @Override
    public void onBackPressed() {
        // Replaces the default back action, so back never leaves the workout directly. It pauses
        // and asks through the dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //CLASE PARA CERRAR LA RUTINA
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            //se quita el título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With the dialog cancelable, tapping outside it or pressing back closes it like the
            // close button, leaving the interval paused.
            dialog.setCancelable(true);

            //se indica layout
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //se busca el elemento en la vista
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first keeps a countdown that is still running from opening
                    // Pause_15 after the user chose to quit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes every activity in this task before the session screen
                    // Clase6Nivel1Entreno4 is started as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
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


    /**
     * Runs when the interval ends without pause or cancel: resets the bar, plays the whistle and
     * speaks the next exercise name when those settings are on, then moves to Pause_15.
     */
    private void onCountdownFinish() {
        // Empties the bar before moving on, because the last tick leaves it at a small value
        // rather than 0.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);

            String next = ejercicioNext;
            String text = voz + next;
            ttsManager.initQueue(text);

        }

        // Uses the same transition and finish steps as the right button, so reaching the end by
        // time or by skipping leads to the same next screen.
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //ADS
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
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
        // Resume ads.
        if (mBottomBanner != null) {
            // Resumes the ad banner together with the activity; the null check covers a banner
            // that was never found.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads.
        if (mBottomBanner != null) {
            // Pauses the ad banner while the activity is in the background. The countdown itself
            // keeps running.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the countdown so that a timer outliving this activity cannot update its views
            // or start Pause_15.
            countDownTimer.cancel();
        }
        // Clean up ads before activity is destroyed.
        if (mBottomBanner != null) {
            // Destroys the ad banner so it releases its resources with the activity.
            mBottomBanner.destroy();
        }
    }

}
