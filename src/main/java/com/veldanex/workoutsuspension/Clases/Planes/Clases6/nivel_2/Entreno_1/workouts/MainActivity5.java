/*
 * Runs one timed exercise of a workout, showing its name, a GIF read from the app's assets and a
 * 40-second countdown on a text view and a rotated progress bar, and moving to Pause_6 when the
 * count ends. The handlers and both timer callbacks share the isPaused and isCanceled flags.
 * Buttons set the flags, and the timer checks them on each tick and on finish, stopping itself
 * rather than being cancelled by the handlers. The continue button replaces the stopped timer with
 * a new one that starts from timeRemaining, the last remainder a tick saved. Back leads to
 * Pause_5, while forward and the natural end lead to Pause_6, and the exit dialog restarts
 * Clase6Nivel2Entreno1; speech and the whistle depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be stopped. Pause, info, share, close, back-key and skip
     * handlers set it, and only continue clears it; the timer cancels itself at the next tick that
     * sees it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Both skips set this together with isPaused, and the exit dialog sets it alone. It also makes
     * onFinish return, so a screen that has already left does not navigate again.
     */
    private boolean isCanceled = false;
    /**
     * The remainder in milliseconds stored by the last unpaused tick; continue builds its timer
     * from it.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, used both for the starting time and as the progress
     * divisor.
     */
    private int duration;
    /**
     * ejercicioNext is spoken when moving forward. ejercicioGif names the asset opened below and
     * is also sent to the detail screen.
     */
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Added as a test device to each ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // The info dialog stops the GIF and pauses the countdown first; closing it does not
        // resume, so the continue button is needed afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(MainActivity5.this);
            }
        });

        // This screen is fixed to exercise z38, and z73 is announced as the next one.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is swallowed, which leaves the GIF view blank while the countdown
        // carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The info listener captures these final locals, so its extras hold the values assigned
        // just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // On this screen, ejer5 is the view that gets the ic_tool_8 drawable.
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen is sent the title, description, GIF name and video under the
                // keys "titulo", "desc", "gif" and "video", after the countdown is paused.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu)
                        .putExtra("desc", des)
                        .putExtra("gif", gif)
                        .putExtra("video", video);
                startActivity(intent);
            }
        });

        // Only the preferences object is stored; "voz" and "pito" are looked up at each use and
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer is built with 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A running countdown makes this handler return at once, so no second timer is
                // started.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer before replacing it leaves exactly one timer able
                // to update the views or call onCountdownFinish.
                if (timer != null) {
                    timer.cancel();
                }
                // Resumes from the saved remainder. For example, 31800 ms shows 31 on the text and
                // gives progress 31800 / 400 = 79.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are read here and at the start of onFinish, so a pause or a
                        // skip stops this timer at its next 100 ms tick rather than at once.
                        if (isPaused || isCanceled) {
                            //Actualizamos variables y finalizamos el ciclo
                            cancel();
                        } else {
                            //Actualizamos UI y variables
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is 10 * 40 = 400, so 40000 ms maps to 100, 10000 ms to
                            // 25 and anything under 400 ms to 0.
                            int progressValue = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // If either flag is set, the countdown ends quietly instead of jumping to
                        // Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // When voice is on, the resume prompt is queued once the new timer is running.
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueueCompleto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initQueueCompleto);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause prompt is queued first, then the flag is set; the timer stops at the
                // next tick that reads isPaused.
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueueCompleto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initQueueCompleto);
                }
                isPaused = true;
            }
        });

        ImageView buttonBefore = (ImageView) findViewById(R.id.left);
        buttonBefore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags halts the current timer and prevents its onFinish from
                // opening Pause_6 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String initQueueFin = getResources().getString(R.string.pausa);
                    // The pausa string is followed directly by this exercise's name, with no
                    // separator added.
                    initQueueFin = initQueueFin + ejercicioName;
                    ttsManager.initQueue(initQueueFin);
                }

                // Skipping back leads to Pause_5, while skipping forward and finishing lead to
                // Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes this screen from the back stack, and the zero transition
                // switches screens without an animation.
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String initQueueFin = getResources().getString(R.string.pausa);
                    // Forward speaks the next exercise's name, while back speaks the current one.
                    initQueueFin = initQueueFin + ejercicioNext;
                    ttsManager.initQueue(initQueueFin);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog, so nothing keeps a reference to it.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown before a system chooser offers the plain-text link.
                gifImageView.stopAnimation();
                isPaused = true;
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink toward the opposite edge as progress drops
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Instancia del TTS
        ttsManager = new TTSManager();
        // This is the only assignment of ttsManager; the listeners above use it only on clicks,
        // which come after onCreate ends.
        ttsManager.init(this);

        //Instancia y comienzo del temporizador.
        long durationLong = duration * 1000;
        // The first countdown covers the full duration and uses the same flag checks as the timer
        // made on resume.
        timer = new CountDownTimer(durationLong, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    //Actualizamos variables y finalizamos el ciclo
                    cancel();
                } else {
                    //Actualizamos UI y variables
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressValue = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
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
        // The GIF restarts each time the screen becomes visible, regardless of isPaused; the
        // countdown is left alone.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // With no call to super, the back key only pauses the countdown and offers the exit
        // dialog.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the countdown runs out, and does the same as the forward button: it plays a
     * whistle, announces the next exercise and moves to Pause_6.
     */
    private void onCountdownFinish() {
        // Reset here because reaching the end does not pass through the tick code, so the bar
        // would otherwise keep its last value.
        progressBar.setProgress(0);

        // Only the natural end plays the whistle; skipping forward does not.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String initQueueNext = getResources().getString(R.string.pausa);
            initQueueNext = initQueueNext + ejercicioNext;
            ttsManager.initQueue(initQueueNext);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The callbacks are empty, so ad load and close events have no effect here.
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
        // The banner follows the activity's pause and resume, and the checks skip it if it is
        // null.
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
        // Stops the last assigned timer, so no countdown can open Pause_6 after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The exit confirmation for the close button and the back key. It acts through the enclosing
     * activity's isCanceled flag and its methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside the dialog or the back key dismisses it, and the exercise stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the dialog's continue button both just dismiss; the countdown
            // resumes only through the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the paused timer from navigating. finishAffinity
                    // closes this task's affinity activities, and then Clase6Nivel2Entreno1 is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
