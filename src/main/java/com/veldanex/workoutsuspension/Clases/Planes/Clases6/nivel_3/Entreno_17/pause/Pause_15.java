/*
 * Runs a 40-second countdown between two exercises of this routine, showing the upcoming
 * exercise's title, looping GIF and details link above a progress bar that drains as time passes.
 * onCreate wires every button and starts a CountDownTimer. The two shared flags, isPaused and
 * isCanceled, are how the buttons, the info dialog and the exit dialog stop the countdown, because
 * the timer's onTick cancels the timer once either flag is true. Continuing builds a fresh timer
 * from timeRemaining. A timer that finishes unpaused can whistle and speak the next exercise name,
 * then opens MainActivity15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.Clase6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.DialogInfoClases6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    // Identificador del dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales milliseconds left to progress-bar units in both
     * timers.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is the upcoming exercise (z55, row 10 of the info dialog) and ejercicio0Name
     * the one listed before it (z89, row 9). They are spoken when moving forward or back.
     */
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Set to true by info, details, share, pause, close and back. Only the continue button clears
     * it, so the countdown stays stopped after any dialog or screen closes.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen (arrows, exit dialog), so that neither a pending tick nor
     * onFinish does anything more.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts the countdown from
     * here. It starts at 0 and is only written by ticks.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Para que quede vertical
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown is paused before the info dialog opens, and closing that dialog
                // does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno17(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z89);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";


        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // If the GIF asset can't be read, the exception is ignored and the view stays blank.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ejer10 = findViewById(R.id.ejer10);
        // The red tint marks position 10 among the indicator icons; icons 11 to 15 were hidden
        // above because this routine has ten exercises.
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Snapshots of the exercise fields, passed as extras to the detail screen.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video11 = ejercicioVideo;

        // Setup the layout button for opening the exercise details
        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown pauses before the detail screen opens; returning from it leaves
                // the countdown paused.
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video11);
                startActivity(intent);
            }
        });

        // Setup and load an ad in the bottom ad view
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView titulo33 = findViewById(R.id.textPausa);
        titulo33.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds; every timer below and the progress scale derive from it.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation flips the bar, so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, with a tick requested every 100 ms.
        long millisInFuture = duration * 1000L;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0. The bar therefore runs on a 0 to 100 scale whatever the duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Any pause or exit is acted on here within about one 100 ms tick, by stopping
                    // this timer; resuming always creates a new timer.
                    cancel();
                }
            }

            public void onFinish() {
                // Keeps a paused or left screen from navigating if the timer still reaches its
                // end.
                if (isPaused || isCanceled) return;
                // The "pito" (whistle) and "voz" (voice) preferences both default to on when they
                // were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so back from MainActivity15 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose); //Cerrar actividad
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog opens and the countdown is paused while the user decides;
                // dismissing it keeps the countdown paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare); //Compartir
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The shared text is this app's store listing address, sent as plain text through
                // the system chooser.
                final String appName = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, appName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while running never starts a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // The old timer is cancelled first so only one timer can update the views or
                // navigate.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The same 400 divisor is used rather than the remaining time, so the
                            // bar continues from where it stopped. For example, 12000 ms left
                            // gives 30.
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ejerciciomenos = findViewById(R.id.left);
        ejerciciomenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-running timer cancels itself and
                // its onFinish is skipped.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen and announces its name. Plain finish()
                // here, unlike onFinish, leaves the activities below in place.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejerciciomas = findViewById(R.id.right);
        ejerciciomas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and goes straight to the next exercise.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted whenever the activity becomes visible again, for example after the
        // detail screen or share chooser closes.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses, instead of leaving the screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * The close icon and the continue button only dismiss the dialog. The countdown then stays
         * paused until the screen's own continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops any pending tick or finish before this screen is replaced
                    // by the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
     * bottom banner. The listener callbacks are intentionally empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Resume ads
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from updating views or starting activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy ads
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
