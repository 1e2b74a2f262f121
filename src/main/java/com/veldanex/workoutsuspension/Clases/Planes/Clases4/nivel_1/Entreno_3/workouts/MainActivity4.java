/*
 * Runs one timed exercise step of a workout. It shows the exercise title and animated GIF, counts
 * down 20 seconds with a text readout and a progress bar, and hands off to a pause screen when
 * time runs out or the user skips. The countdown is steered through two shared flags: every
 * handler that pauses or leaves sets isPaused or isCanceled, and the running timer cancels itself
 * on its next tick. The continue button builds a fresh timer from timeRemaining. Voice prompts and
 * the whistle follow the "voz" and "pito" preferences, both on unless set to false, and a bottom
 * banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {


    /**
     * Passed to addTestDevice when the ad request is built, so requests from that device are
     * served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set once in onCreate. It also sets the progress divisor, so
     * changing it rescales both the first timer and the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every pausing or leaving handler and cleared only by the continue button. Timers poll
     * it on each tick instead of being cancelled directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this step is being left (previous, next, or exit in the close dialog), so a
     * late onFinish never triggers a second hand-off. The continue button clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * ejercicioGif names an asset opened below, and all four values are forwarded to
     * DetailActivityClases.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Spoken after the pause prompt when moving forward, either through the next button or when
     * the countdown ends.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Boton i
        ImageView imageViewINFO = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewINFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses without a voice prompt. The countdown stops on its next tick, and only
                // the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only for its side effect, and no reference to it is kept.
                new DialogInfoClases4Nivel1Entreno3(MainActivity4.this);
            }
        });

        //Elegir tipo de Ejercicio
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView5 = (ImageView) findViewById(R.id.image);
        imageView5.setImageResource(R.drawable.clases_04);

        TextView textView13 = (TextView) findViewById(R.id.titulo);
        textView13.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream isTipo = null;
        try {
            isTipo = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because GifImageView is fed a byte array.
            byte[] bytes = IOUtils.toByteArray(isTipo);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin GIF el ejercicio sigue igualmente
        }


        //declaramos nombres para pasar el contenido del String a DetailActivityClases
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView4 = (ImageView) findViewById(R.id.ejer4);
        imageView4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // On return from the details screen, onStart restarts the GIF, but the countdown
                // stays stopped until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Preferencias del usuario (voz, pito)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 20 seconds, so the first timer below runs 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton continuar
        ImageView imageViewCONTINUAR = (ImageView) findViewById(R.id.continuar);
        imageViewCONTINUAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while a countdown is running cannot
                // start a second timer.
                if (!isPaused) return;
                //Para que el gifImageView inicie el GIF cuando terminemos la pausa
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false; // reset the cancellation flag
                // The old timer may not have ticked since the pause. Without this cancel it would
                // find isPaused false again and keep running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last remaining time seen by a tick. For example, if the pause
                // came at 12340 ms, the new timer runs 12340 ms and the readout carries on from
                // 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Any handler that sets isPaused or isCanceled stops this timer on its next
                        // tick, up to 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration * 10 is the number of milliseconds per percent. With 20 s
                            // this gives 20000 / 200 = 100 at the start and 10000 / 200 = 50
                            // halfway, falling toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // update the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit does nothing, so the
                        // step cannot advance while paused.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The resume prompt is queued after the timer has restarted. It is spoken unless
                // "voz" has been stored as false.
                boolean isPlay = sharedPref.getBoolean("voz", true);

                if (isPlay) {
                    //Set the text to speak
                    String myString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }
            }
        });

        //Boton Pause
        ImageView imageViewPAUSE = (ImageView) findViewById(R.id.pausa);
        imageViewPAUSE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not guarded by isPaused, so each tap queues the spoken pause prompt again.
                gifImageView.stopAnimation();

                boolean isPlay = sharedPref.getBoolean("voz", true);
                if (isPlay) {
                    //Set the text to speak
                    String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
                // the running countdownTimer cancels itself on its next tick
                isPaused = true;
            }
        });

        //Ejercicio Anterior
        ImageView imageViewLEFT = (ImageView) findViewById(R.id.left);
        imageViewLEFT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancel the current countdownTimer
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish returns early, since this activity is about to finish.
                isCanceled = true; // set the cancellation flag

                boolean isPlay = sharedPref.getBoolean("voz", true);

                if (isPlay) {
                    //Set the text to speak
                    String myString = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Announces the current exercise name, whereas the next button announces
                    // ejercicioNext.
                    ttsManager.initQueue(myString + name);
                }

                // Goes to Pause_4 with no transition animation, then finishes so this step does
                // not stay on the back stack.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ejercicio Siguiente
        ImageView imageViewRIGH = (ImageView) findViewById(R.id.right);
        imageViewRIGH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancel the current countdownTimer
                isPaused = true;
                isCanceled = true; // set the cancellation flag


                boolean isPlay = sharedPref.getBoolean("voz", true);

                if (isPlay) {
                    //Set the text to speak
                    String myString = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(myString + next);
                }

                // Makes the same hand-off as a finished countdown, but without the whistle or the
                // progress reset.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //close
        ImageView imageViewCLOSE = (ImageView) findViewById(R.id.buttonClose);
        imageViewCLOSE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses here; whether the routine ends is decided by the dialog's buttons.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView imageViewSHARED = (ImageView) findViewById(R.id.buttonShare);
        imageViewSHARED.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutapp";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // These views and ttsManager are assigned after the listeners above. That works because
        // clicks arrive only after onCreate returns, but they must exist before the first timer
        // starts, since its ticks write to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown runs the full duration with 100 ms ticks, and that tick interval
        // bounds how long a pause takes to stop it.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // update the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }


            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

    }

    /**
     * Holds the last millisUntilFinished written by any tick and is read only by the continue
     * button. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the timer just as the close
        // button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only from a timer's onFinish while neither flag is set. It clears the bar, plays the
     * whistle and voice prompt if enabled, and moves on to Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //Reproducir Pito
        boolean isPlay = sharedPref.getBoolean("pito", true);
        if (isPlay) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean isPlayVoz = sharedPref.getBoolean("voz", true);
        if (isPlayVoz) {
            //Set the text to speak
            String myString = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(myString + next);
        }

        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The listener's callbacks are empty, so load results and ad closes are not acted on.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
            // Banner activity is tied to this activity being in the foreground.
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
        // Cancels directly rather than through the flags, so a countdown still running when the
        // activity is destroyed cannot reach onFinish and open Pause_5.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close dialog from its constructor, and callers keep no useful reference
     * to it. As an inner class, its buttons can set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons do, leaving the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continue_ = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the paused timer from ever finishing, then finishes this activity and
                    // those below it with the same affinity before starting Clase4Nivel1Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class));
                }
            });

            continue_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
