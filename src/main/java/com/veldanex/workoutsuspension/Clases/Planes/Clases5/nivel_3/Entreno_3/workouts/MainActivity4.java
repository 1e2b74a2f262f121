/*
 * Runs one timed step of a workout: it shows an exercise's name, picture and looping GIF, counts
 * down 20 seconds with a text readout and a progress bar, then plays a whistle, speaks the next
 * exercise's name and opens Pause_5. The fields isPaused and isCanceled are shared with every
 * timer: a running timer cancels itself on its next tick once either is set, and its onFinish
 * skips navigation. timeRemaining keeps the last ticked value, so continue can build a fresh timer
 * from that point. The arrows jump to Pause_4 or Pause_5, and the close button or system back
 * opens a dialog that can leave the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; name, description, GIF and video go to the detail screen,
     * while the next exercise's name is spoken when leaving by the next arrow or when the
     * countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, detail, share, close and both arrows, and cleared only by continue;
     * timer callbacks read it to stop themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when leaving the screen, so a timer that is still alive can never run
     * onCountdownFinish after an arrow or exit was chosen.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value.
     */
    private long timeRemaining = 0;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Step length in seconds, used both for the first timer and as the divisor in the progress
     * formula.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //ejercicioincio

        ImageView buttonInfoClases = (ImageView) findViewById (R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused before the dialog opens makes the running timer cancel itself
                // on its next tick, at most about 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(MainActivity4.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif= "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image =  (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        // escribe el nombre del ejercicio en TextView
        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        // agrega el gif al ImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if the asset
            // cannot be opened the GIF area stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Snapshot of the exercise data captured by the detail click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerc4 =  (ImageView) findViewById(R.id.ejer4);
        ejerc4.setImageResource(R.drawable.ic_tool_8);


        //detalle

        LinearLayout ejer =  (LinearLayout) findViewById(R.id.info);
        ejer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        // Holds the "voz" (speech) and "pito" (whistle) switches, both read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity4.this);

        String s1 = "20";
        // Parsed to 20, so the first timer runs 20 * 1000 = 20000 ms.
        duration = Integer.parseInt(s1);

        //banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //continuar

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Example: paused with 12345 ms left, the new timer runs 12345 ms and first shows
                // 12.
                long timeLeft = timeRemaining;
                if (timer != null) {
                    // Drops the old timer so a stale instance cannot fire onFinish alongside the
                    // new one.
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 200, so 20000 ms gives 100, 10000 ms gives 50 and
                            // the bar falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // timeRemaining is not written here, so it keeps the last value from
                            // an unpaused tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    // utiliza TTS para anunciar que se continúa
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        //pausa

        ImageView pau = (ImageView) findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike continue, this has no guard, so pressing it while already paused repeats
                // the spoken announcement.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    // utiliza TTS para anunciar la pausa
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        //atrás

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set too, so the old timer's onFinish cannot open Pause_5 after
                // this screen switch.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;

                    // utiliza TTS para leer el nombre del ejercicio
                    ttsManager.initQueue(pausa + ejerName);
                }


                // Finishing with no transition removes this step from the back stack and shows the
                // previous rest screen at once.
                Intent prevScreen = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(prevScreen);
                overridePendingTransition(0, 0);
                MainActivity4.this.finish();

            }
        });

        //siguiente

        ImageView sig = (ImageView) findViewById(R.id.right);
        sig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;

                    // utiliza TTS para leer el nombre del ejercicio
                    ttsManager.initQueue(pausa + nextExercise);
                }

                // Same destination and speech as onCountdownFinish, but without the whistle.
                Intent nextScreen = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                MainActivity4.this.finish();

            }
        });


        ImageView buttonClose = (ImageView) findViewById (R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the timer, then offers a plain-text link to the app through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                String string = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, string);

                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end.
        progressBar.setRotation((float) 180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are attached; they only fire after onCreate returns, so
        // ttsManager is set before any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The same tick and finish logic as the continue timer, starting from the full duration.
        long timeLeft = duration * 1000;
        timer = new CountDownTimer(timeLeft, 100) {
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
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts here; a timer stopped by isPaused stays stopped until continue is
        // pressed, for example after returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Ticks come every 100 ms, so the last one can leave the bar slightly above zero; this
        // clears it.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;

            // utiliza TTS para leer el nombre del ejercicio
            ttsManager.initQueue(pausa + nextExercise);
        }

        // Leaves this step for good: finish() keeps it off the back stack.
        Intent nextScreen = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(nextScreen);
        overridePendingTransition(0, 0);
        MainActivity4.this.finish();
    }


    /**
     * Builds and shows the dialog entirely in its constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss; isPaused stays set, so the countdown resumes only
            // through the continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer from navigating, and finishAffinity closes this
                    // task's activities before the routine's start screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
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


    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so ad events change nothing in this screen.
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null checks cover any call made before the
        // banner is looked up in onCreate.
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
        // Cancelling here stops further ticks, so no callback updates the views or opens Pause_5
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
