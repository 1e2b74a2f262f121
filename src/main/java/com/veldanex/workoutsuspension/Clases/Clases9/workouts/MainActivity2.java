/*
 * Runs one timed exercise screen of a workout class. It shows the exercise GIF and title, counts
 * down 45 seconds on a progress bar and timer text, and then moves to a pause screen. A single
 * CountDownTimer is driven by two shared flags, isPaused and isCanceled. Every control that stops
 * or leaves the screen sets them, the running timer cancels itself on its next tick, and Continue
 * builds a new timer from the last stored timeRemaining. Spoken cues and a whistle follow the
 * "voz" and "pito" preferences, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Exercise length in seconds, set to 45 in onCreate. It also scales progress:
     * millisUntilFinished / (duration * 10) gives 100 at 45000 ms and 0 at the end.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every control that halts the countdown or opens another screen. Each timer checks it
     * on every tick, and Continue only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit) so that a timer still ticking or
     * finishing cannot call onCountdownFinish and start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    /**
     * Data of the exercise shown here, filled in onCreate. ejercicioNext is only spoken when
     * moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * BANNER
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.z05);
        ejercicioDesc = getResources().getString(R.string.Desc_z05);
        ejercicioGif = "z05.gif";
        ejercicioVideo = "nRtDrd__ibI";
        ejercicioNext = getResources().getString(R.string.z06);

        /**
         * BARRA SUPERIOR
         */
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_09);

        TextView tituloEjercicio= findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        /**
         * GIF
         */
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array. On IOException the view is left
        // without a GIF and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener can pass them to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicio = findViewById(R.id.ejer2);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        /**
         * Ir a ventana info ejercicio
         */
        LinearLayout v = findViewById(R.id.info);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen stops the GIF and pauses the countdown. On return,
                // onStart restarts the GIF, but the timer stays paused until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds. For example, totalMillis below becomes 45000.
        duration = Integer.parseInt("45");

        /**
         * Info ejercicio
         */
        final ImageView infoEjercicioButton = findViewById(R.id.buttonInfoClases);
        infoEjercicioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog class is built and shown by its constructor, so no reference is kept.
                new DialogInfoClases9NoEquip(MainActivity2.this);
            }
        });

        /**
         * BANNER
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /**
         * CONTINUAR
         */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so a second timer is never started alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //TIMER
                long remaining = timeRemaining;
                // The old timer is cancelled explicitly in case it has not yet reached a tick that
                // cancels it itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Si está pausado, salimos del bucle
                        if (isPaused || isCanceled) {
                            // Continue does nothing while the countdown runs, so only one timer counts down.
                            cancel();
                        } else {
                            // Integer division shows whole seconds rounded down, so 44999 ms shows
                            // 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacena el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guard so that a timer finishing after pause or navigation does not open
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        // Se llama cuando el tiempo del contador ha terminado
                        onCountdownFinish();
                    }
                }.start();

                /**
                  * VOICE
                  */
                 if(sharedPref.getBoolean("voz", true)) {
                       // Resume cue. ttsManager is created at the end of onCreate, which completes
                       // before any click can reach here.
                       final String snTitle = getResources().getString(R.string.sn_weiter);
                       ttsManager.initQueue(snTitle);
                 }
            }
        });

        /*
         * PAUSE
         */
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only flags the state. The running timer cancels itself at its next tick
                // and keeps timeRemaining from the tick before.
                gifImageView.stopAnimation();
                /**
                 * VOICE
                 */
                if(sharedPref.getBoolean("voz", true)) {
                    final String snTitle = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snTitle);
                }
                isPaused = true;
            }
        });

        /*
         * LEFT
         */
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither updates views nor
                // calls onCountdownFinish after finish().
                isPaused = true;
                isCanceled = true;

                /**
                 * VOICE
                 */
                if(sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    // The spoken text is the pause string followed by this exercise's name, since
                    // this button leads to Pause_2.
                    final String voice = pausa + ejercicioName;
                    ttsManager.initQueue(voice);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // A zero transition animation makes the switch to the pause screen immediate, and
                // finish() closes this screen so it is not returned to.
                MainActivity2.this.overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        /*
         * RIGHT
         */
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                /**
                 * VOICE
                 */
                if(sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    // The spoken text uses the next exercise's name, matching the Pause_3 screen
                    // opened here and after the countdown ends.
                    final String voice = pausa + ejercicioNext;
                    ttsManager.initQueue(voice);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                MainActivity2.this.overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        /**
         * Salir rutina
         */
        final ImageView cerrarButton = findViewById(R.id.buttonClose);
        cerrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the exit dialog pauses the countdown. Its Close and Continue buttons
                // only dismiss it, so the user resumes with the Continue control.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * Compartir
         */
        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent is wrapped in a chooser so the user picks the sharing
                // app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        /**
         * TIMER
         */
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after all listeners are set. The voice branches only run on later clicks or at
        // the end of the countdown, by which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //New Timer
        long totalMillis = duration * 1000;
        // The first countdown starts at 45000 ms with 100 ms ticks. textView, progressBar and
        // duration must already be set, because every tick writes to them.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Si está pausado, salimos del bucle
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacena el tiempo restante
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Se llama cuando el tiempo del contador ha terminado
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it starts here and stops in onStop. The countdown
        // is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs once an unpaused countdown ends. It empties the bar, plays the whistle and voice cue
     * according to preferences (both on by default), then replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        //Cuando la cuenta atras acaba
        progressBar.setProgress(0);

        /**
         * Sonido tiempo acabado
         */
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String voice = pausa + ejercicioNext;
            ttsManager.initQueue(voice);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        MainActivity2.this.overridePendingTransition(0, 0);
        MainActivity2.this.finish();
    }

    /**
     * Exit confirmation dialog, shown as soon as it is constructed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show as the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bt_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bt_salir = dialog.findViewById(R.id.buttonSalir);
            Button bt_continuar = dialog.findViewById(R.id.buttonContinuar);

            bt_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bt_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled so it cannot open Pause_3 after the user has left
                    // for Clase9Activity.
                    isCanceled = true;
                    Intent activity = new Intent(getApplicationContext(),Clase9Activity.class);
                    startActivity(activity);
                    dialog.dismiss();
                    finish();
                }
            });

            bt_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * BANNER
     */
    private void setUpBottomBanner() {
        // The ad request registers DEVICE_ID as a test device. The listener callbacks below do
        // nothing.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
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

        // Forwards the activity lifecycle to the banner: resume here, pause in onPause, destroy in
        // onDestroy.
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
        // Cancels any timer still running so it cannot tick into the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
