/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from the app assets, counts down 45 seconds with a text readout and a rotated progress bar, and
 * then opens a pause screen. Pausing works through flags: every control that interrupts the
 * exercise sets isPaused (and isCanceled when leaving), and the running timer cancels itself on
 * its next tick, leaving timeRemaining at the last value it showed. The continuar button builds a
 * fresh timer from timeRemaining, so the count picks up where it stopped. Spoken announcements and
 * an end whistle are each gated by a boolean in the default shared preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen whose flags isPaused, isCanceled and timeRemaining are shared between the click
 * handlers, both timer instances and the close dialog.
 */
public class MainActivity8 extends AppCompatActivity {


    private AdView mBottomBanner;
    private SharedPreferences sharedPref;//DECLARO LA SHAREDPREF PARA COGER LOS DATOS DE LOS AJUSTES
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds; it sets the first timer's length and is also the divisor
     * for the progress value on every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Read by the timer callbacks: once true, the next tick cancels the timer instead of updating
     * the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left by navigation or the exit dialog, so that a pending tick or
     * onFinish does nothing more.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar uses it as the new
     * timer length.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**INICIO DE LOS DATOS A MOSTRAR**/
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown; the dialog
                // itself does not resume them.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel3Entreno6(MainActivity8.this);

            }
        });
        // Fixed content for this step; ejercicioNext is only used to build the spoken announcement
        // before the following pause screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen works without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can pass them as extras to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer8);
        ejercicio.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;

                // The detail screen is opened while this activity keeps its paused timer state, so
                // returning here still needs continuar to resume.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        /**LEO LOS DATOS GUARDADOS EN LOS AJUSTES**/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity8.this);//COJO LA SHARED
        // The length is fixed at 45 seconds here, even though the settings preferences are loaded
        // just above.
        String countdownDuration =("45");
        duration = Integer.parseInt(countdownDuration);

        final ImageView left =  findViewById(R.id.left);
        final ImageView right =  findViewById(R.id.right);

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming is ignored unless something paused the exercise, which keeps a second
                // timer from being started while one is running.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Reanuda la cuenta atras desde el tiempo que quedaba
                long duracion = timeRemaining;
                // Cancels any earlier timer before replacing it, so two timers never write to the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 20300 ms, the new timer starts at 20300 and the readout
                // continues from 20 seconds.
                countDownTimer = new CountDownTimer( duracion, 100) {

                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // The divisor always uses the full duration, so progress stays on one
                            // 0 to 100 scale after a resume: 45000 / 450 = 100 at the start, 22500
                            // / 450 = 50 halfway.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = l;

                        } else {

                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or canceled must not move on to the pause
                        // screen.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // The phrase is passed to the TTS helper as the utterance id.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);

                    String utteranceId = ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }

            }
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The pause button only sets the flag; the timer notices it and cancels itself on
                // its next tick, within about 100 ms.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);

                    String utteranceId = ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }
                isPaused = true;
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer stops on its next tick and
                // never triggers onCountdownFinish.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);

                    // Uses the field ejercicioName, this step's own title, unlike the right arrow,
                    // which announces the next exercise.
                    String utteranceId = pausa + ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }

                // The left arrow goes to the preceding pause screen; no transition animation is
                // used, and finish removes this step from the back stack.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);

                    // The same announcement that onCountdownFinish makes, so skipping ahead sounds
                    // like finishing normally.
                    String utteranceId = pausa + ejercicioNext;
                    ttsManager.initQueue(utteranceId);
                }

                // Skipping forward opens the same pause screen as a finished countdown.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the exit dialog pauses the exercise; choosing to stay only dismisses it,
                // and resuming is done with continuar.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // Pauses the exercise before opening the system share chooser with a plain text store
        // link.
        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Para invertir el progressBar en 180 graus
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS helper is created here, after the click listeners are set, and those listeners
        // use it only when clicked, so it exists by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // 45 seconds become 45000 ms, ticking every 100 ms; the readout shows whole seconds by
        // integer division, e.g. 44999 ms shows 44.
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer( duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On each tick while running, the readout, progress bar and timeRemaining are
                // updated together, so a pause keeps the last shown value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    // Cancelling from inside onTick is how a pause actually stops this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against moving on after a pause or exit that happened between the last
                // tick and the end.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the countdown is not
        // resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the animation stops when the screen is hidden; the countdown is left to its flags.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses the exercise.
        new MainActivity8.DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    private void onCountdownFinish() {

        // Clears the bar, since the last tick leaves it at a small non-zero value.
        progressBar.setProgress(0);

        // REPRODUCIR PITO AL TERMINAR EL EJERCICIO
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        // ANUNCIAR LA PAUSA Y EL SIGUIENTE EJERCICIO
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);

            String utteranceId = pausa + ejercicioNext;
            ttsManager.initQueue(utteranceId);
        }
        // LLAMAR A PAUSA SI AKABO EL TEMPIO DEL EJERCICIO
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        // PARA ELIMINAR EL PARPADEO AL PASAR DE UNA ACTIVITI A OTRA
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener only forwards to the default behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it does not keep working while the
        // screen is in the background.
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
        // Stops the current timer so no tick or finish callback runs after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Identifier handed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exit confirmation dialog; creating an instance builds and shows it at once, so callers keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back closes it like the close icon, leaving the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so no pending callback opens a pause screen
                    // after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes every activity of the workout in this task, then opens the workout
                    // overview screen as a fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });
            // Continuar only closes the dialog; the countdown stays paused until the screen's own
            // continuar button is used.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }
}
