/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and an animated
 * GIF from assets, counts down 35 seconds on a text view and progress bar, and optionally gives
 * spoken cues and a whistle. The isPaused and isCanceled flags are shared by every button handler
 * and both timer instances. Setting either flag makes the running timer cancel itself on its next
 * tick and skip onFinish, while timeRemaining keeps the last ticked value so the continue button
 * can start a fresh timer from there. Finishing the countdown or skipping forward opens Pause_15,
 * skipping back opens Pause_14, and each of these finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown and allows a resume; isCanceled also marks the step as left, so
     * a late tick or finish callback does nothing. Both start false, so the timer begun in
     * onCreate runs at once.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last unpaused tick; the continue handler starts its new timer from
     * this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Step length in seconds, also used as the base of the progress divisor in onTick.
     */
    private int duration;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    /**
     * Name and description come from string resources, the GIF is an asset file name, and the
     * video value is passed as-is to the detail screen. ejercicioNext is the following exercise's
     * name, used in spoken cues.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif, ejercicioVideo, ejercicioNext;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which is why the lint warning is suppressed above.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses both the animation and the countdown; only the continue
                // button resumes the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(MainActivity14.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        ejercicioNext = (this.getResources().getString(R.string.z102));

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset can't be opened,
            // the exception is ignored and no animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with this exercise's extras; after returning, the
                // countdown stays paused until continue is pressed.
                Intent i = new Intent(MainActivity14.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so a full step is 35 seconds and millisInFuture below is 35000.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps can't start a second timer while one is
                // running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countDownInterval = 100;
                // Drops the previous timer before the reference is replaced, so only one instance
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining rather than the full duration; for example, paused
                // at 20400 ms, the new timer counts 20400 ms down in 100 ms ticks.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full step: the divisor is duration ×
                            // 10 = 350, so 35000 ms gives 100, 17500 ms gives 50, and the final
                            // sub-350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The first tick after a pause or cancel stops this timer;
                            // timeRemaining keeps its previous value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps the step from advancing if it was paused or left just before the
                        // end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                /*VOICE SYSTEM*/
                if(sharedPref.getBoolean("voz",true)) {
                    String ttsw = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsw);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                /*VOICE SYSTEM*/
                if(sharedPref.getBoolean("voz",true)) {
                    String ttsp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsp);
                }
                // Setting the flag is all the pause needs; the running timer stops itself on its
                // next tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Cancels as well as pauses, so a timer reaching its end can't also open Pause_15
                // after this opens Pause_14.
                isCanceled =true;
                /*VOICE SYSTEM*/
                if(sharedPref.getBoolean("voz",true)) {
                    String ttspa = (getResources().getString(R.string.pausa));
                    String ttseje = (ejercicioName);
                    // Speaks the pause phrase followed by this exercise's name, whereas the
                    // forward button and onCountdownFinish announce ejercicioNext.
                    ttsManager.initQueue(ttspa+ttseje);
                }
                Intent i = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(i);
                // No transition animation, and finish keeps this step off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled =true;
                /*VOICE SYSTEM*/
                if(sharedPref.getBoolean("voz",true)) {
                    String ttspa = (getResources().getString(R.string.pausa));
                    String ttseje = (ejercicioNext);
                    ttsManager.initQueue(ttspa+ttseje);
                }
                Intent i = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm dialog and pauses; closing or continuing in the dialog does
                // not resume, so the user must tap continue.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The chooser lets the user pick the app that receives the fixed store-link text.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Iniciar el temporizador
        progressBar = findViewById(R.id.progressBar);
        // Girar el contenido 180 grados
        progressBar.setRotation(180f);
        // Views and the TTS manager are set up after the listeners but before the first timer
        // starts, so its ticks find them ready.
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms for a full step.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the close dialog; because super isn't called, back
     * alone never leaves the step.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer that ran to its end while neither paused nor canceled.
     */
    private void onCountdownFinish() {
        // Establecer el progreso del ProgressBar en 0
        progressBar.setProgress(0);
        // Reproducir el sonido de pitido
        if (sharedPref.getBoolean("pito", true)) {
            // The pito preference defaults to true, so the whistle plays unless turned off.
            SoundPool.playWhistle(getApplicationContext());
        }

        /*VOICE SYSTEM*/
        if(sharedPref.getBoolean("voz",true)) {
            String ttspa = (getResources().getString(R.string.pausa));
            String ttseje = (ejercicioNext);
            ttsManager.initQueue(ttspa+ttseje);
        }
    // Ir a la siguiente actividad al final del temporizador
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Inner class so its listeners can set isCanceled and start activities on the enclosing
     * activity. Constructing it builds and shows the dialog at once, and no reference to it is
     * kept.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons do, leaving the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ca = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cc = (Button) dialog.findViewById(R.id.buttonContinuar);

            ca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the step canceled keeps any pending timer callback from opening
                    // Pause_15.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in its task, then starts
                    // Clase6Nivel3Entreno15 from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            cc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Every request marks DEVICE_ID as a test device; the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view.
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
        // Stops the timer so no tick or finish touches views or starts Pause_15 after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
