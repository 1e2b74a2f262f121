/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF
 * loaded from assets, counts down 35 seconds with a text readout and a progress bar, then moves on
 * to the next pause screen. The isPaused and isCanceled flags are shared by every button handler
 * and both countdown timers. A running timer cancels itself on its first tick after either flag is
 * set, and its finish handler then does nothing. Resuming builds a fresh timer from timeRemaining,
 * the value saved at the last live tick. Spoken cues and a whistle are gated by the "voz" and
 * "pito" preferences, both defaulting to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 35 in onCreate; it also sets the scale of the progress
     * value computed on each tick.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, detail, share, close and back; the continue button acts only while this
     * is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, by previous, next or the exit button of the close dialog;
     * like isPaused, it stops the running timer and blocks navigation from onFinish.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Milliseconds left as of the last live tick, which continue restarts from; it stays 0 until
     * the first tick runs.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    /**
     * Spoken after the pause word whenever the step moves forward, either from the next button or
     * when the countdown ends.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        assert infoEjercicio != null;
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick;
                // closing the info dialog does not resume it, only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);
        ImageView ima = (ImageView) findViewById(R.id.image);
        assert ima != null;
        ima.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array and handed to the view; if the asset cannot be
        // opened the exception is swallowed, so no animation shows while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed so the anonymous click listener below can capture them as extras
        // for the detail screen.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView icono = (ImageView) findViewById(R.id.ejer2);
        assert icono != null;
        icono.setImageResource(R.drawable.ic_tool_8);

        LinearLayout lin = (LinearLayout) findViewById(R.id.info);
        assert lin != null;
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF file name and video id under
                // the keys "titulo", "desc", "gif" and "video"; when the user returns, the
                // countdown stays paused until continue is pressed.
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        // This step shows only the one exercise icon set above, so the remaining icon slots are
        // hidden.
        ImageView ima2 = (ImageView) findViewById(R.id.ejer11);
        assert ima2 != null;
        ima2.setVisibility(View.GONE);

        ImageView ima3 = (ImageView) findViewById(R.id.ejer12);
        assert ima3 != null;
        ima3.setVisibility(View.GONE);

        ImageView ima4 = (ImageView) findViewById(R.id.ejer13);
        assert ima4 != null;
        ima4.setVisibility(View.GONE);

        ImageView ima5 = (ImageView) findViewById(R.id.ejer14);
        assert ima5 != null;
        ima5.setVisibility(View.GONE);

        ImageView ima6 = (ImageView) findViewById(R.id.ejer15);
        assert ima6 != null;
        ima6.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string literal, giving 35 seconds, which becomes 35000 ms for the first
        // timer.
        duration = Integer.parseInt("35");

        //Load the ad
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        assert buttonContinuar != null;
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while the timer runs cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long remaining = timeRemaining;
                // The old timer is cancelled in case it has not yet ticked into its own cancel, so
                // that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long msUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(msUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0, so the value falls from
                            // 100 to 0 over the run.
                            int progress = (int) (msUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = msUntilFinished;
                        } else {
                            // The timer stops on its next 100 ms tick rather than at the moment of
                            // the press, and timeRemaining keeps the value from the last live
                            // tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or cancel must not play the whistle
                        // or navigate away.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        assert buttonPause != null;
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Pause does not cancel the timer directly; the flag makes the timer cancel itself
                // on its next tick.
                isPaused = true;
            }
        });

        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        assert buttonAnterior != null;
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer stops and its onFinish cannot also
                // launch the next screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String EjercicioName = ejercicioName;
                    ttsManager.initQueue(sn_pausa + EjercicioName);
                }

                // A zero transition replaces the screen without animation, and finish removes this
                // step so back does not return to it.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        assert buttonSiguiente != null;
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String EjercicioNext = ejercicioNext;
                    ttsManager.initQueue(sn_pausa + EjercicioNext);
                }

                // Next goes to Pause_3, the same screen that the natural end of the countdown
                // opens.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir2 = (ImageView) MainActivity2.this.findViewById(R.id.buttonClose);
        assert salir2 != null;
        salir2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the exercise; the countdown halts on its next
                // tick.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) MainActivity2.this.findViewById(R.id.buttonShare);
        assert share != null;
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser, pausing the
                // exercise first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180 degree rotation flips the bar, so the falling progress drains in the opposite
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the listeners are attached; the handlers that speak
        // rely on it existing by the time they are clicked.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity2.this);
        // 35 * 1000 = 35000 ms; the int product is widened to long.
        final long remaining = duration * 1000;
        countDownTimer = new CountDownTimer(remaining, 100) {

            @Override
            public void onTick(long msUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(msUntilFinished / 1000));
                    int progress = (int) (msUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msUntilFinished;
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

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts here; the countdown keeps its paused state, so after
        // returning from another screen the GIF plays while the timer waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirm-exit dialog that builds and shows itself in its constructor, so callers only need to
     * create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            //Deshabilitar background white
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; neither one
            // unpauses, so the exercise resumes only from the screen's continue button.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the step cancelled, finishes every activity in this task's
                    // affinity, and then opens the plan screen for this workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared end-of-countdown path: it zeroes the bar, optionally whistles, optionally announces
     * the next exercise, then opens Pause_3 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn_pausa = getResources().getString(R.string.pausa);
            String EjercicioNext = ejercicioNext;
            ttsManager.initQueue(sn_pausa + EjercicioNext);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with the test device registered; the listener's callbacks are empty,
     * so the load result changes nothing on screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the banner view is looked up by id and may be absent from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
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
        // The timer is cancelled so that it cannot tick into the views of a destroyed activity or
        // launch Pause_3 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
