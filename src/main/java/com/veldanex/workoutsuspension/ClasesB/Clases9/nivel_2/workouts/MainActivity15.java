/*
 * Runs one timed exercise step of a suspension workout screen. It shows the exercise title, an
 * animated GIF loaded from assets, and a countdown drawn as seconds and a progress bar, with
 * spoken and whistle cues and banner and interstitial ads. onCreate wires the buttons and starts a
 * 30-second countdown. Both countdown instances share isPaused, isCanceled and timeRemaining:
 * pausing only sets a flag and the next tick cancels the timer, while play builds a new timer from
 * the saved remaining time. The back arrow hands off to Pause_15, and close or system back opens a
 * dialog whose exit choice clears the task and reopens Clase9ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the step in seconds. It sets both the initial timer length and the divisor that
     * scales milliseconds into progress values.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the step. Ticks read it and cancel their own timer, so
     * setting it is how the countdown gets paused.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the step (back arrow or the exit dialog), so a late finish callback
     * cannot run the end cues.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is 0 before the first stored
     * tick and after the finish, and play treats 0 as nothing to resume.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Anuncio inferior
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";

    // Anuncio intersticial
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón info
        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Sets isPaused as well as stopping the GIF, so the running timer cancels itself on its
        // next tick while the info dialog is open. The user resumes with play.
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel2(MainActivity15.this);
            }
        });

        // Titulo, Descripción, GIF, Video, Número, Imagen, Parte del cuerpo
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // GifView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If opening or reading fails, the IOException is
            // swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }
        // Final local copies let the click listener send the values as they stand here as intent
        // extras.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout click = (LinearLayout) findViewById(R.id.info);
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // Pauses before opening the detail screen, so on return the countdown stays
                // stopped until play is pressed.
                isPaused = true;
                //CRear Intent
                Intent intent = new Intent(MainActivity15.this,DetailActivityClases.class);
                // Pasar los parametros del listado a la siguiente actividad
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                // Iniciar la siguiente actividad
                startActivity(intent);
            }
        });


        // Número y tiempo de ejercicios y el indicador del tiempo restante
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the step at 30 seconds, which is 30000 ms for the timer built further down.
        duration = Integer.parseInt("30");

        // Only the indicators up to ejer8 stay visible on this shared layout; ejer9 to ejer15 are
        // hidden.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Cargar anuncio de bannner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botón play
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play acts only while paused and with time saved. If the user paused before any
                // tick stored a time, or the step already finished and reset timeRemaining to 0,
                // the press does nothing.
                if (!isPaused || timeRemaining == 0) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the last remaining time saved by the previous
                // timer's ticks; the old timer is cancelled first.
                long timeLeft = timeRemaining;
                // Cancels the old instance so two timers never tick against the same views and
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration × 10, which is 300 for 30 seconds. So 30000
                            // ms gives 100, 15000 ms gives 50, and the value falls to 0 at the
                            // end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is where a pause takes effect. timeRemaining keeps the value
                            // from the previous tick, which is at most one 100 ms interval old.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Stops a finish that arrives after a pause or exit from showing the end
                        // text, whistling or speaking.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Texto a voz
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);

                }
            }
        });

        // Botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Texto a voz
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);

                }
                // Set after queuing the speech. The timer stops itself on its next tick, not
                // immediately.
                isPaused = true;
            }
        });

        // Botón atrás
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels and no end cues follow. finish() below
                // removes this screen, so going back from Pause_15 does not land here.
                isPaused = true;
                isCanceled = true;
                // Texto a voz
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String name = getResources().getString(R.string.pausa);
                    String name2 = ejercicioName;
                    ttsManager.initQueue(name + name2);

                }
                Intent intent = new Intent(MainActivity15.this,Pause_15.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón adelante
        ImageView derecha = (ImageView) findViewById(R.id.right);

        derecha.setVisibility(View.GONE);

        // Botón cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the flag is set right after. The countdown stops
                // on its next tick and stays stopped if the user just dismisses the dialog.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses the step, so time does not run while the chooser is open.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // ProgressBar, Timer, TTSManager
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 30 this is 30000 ms, ticking every 100 ms.
        long timerinicio = duration * 1000;

        countDownTimer = new CountDownTimer(timerinicio, 100) {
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

        // Crear el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each close triggers a new load, so a fresh ad is requested for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is requested here so an ad can be ready by the time the exit dialog calls
        // show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if isPaused is still
        // true. The countdown itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The timer is left alone and keeps running
        // unless a flag was set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of leaving, it opens the close dialog and
        // pauses the step.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Resets timeRemaining to 0, so a later play press is ignored. It then whistles if "pito" is
     * set (default true) and speaks the end string if "voz" is set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean tts = sharedPref.getBoolean("voz", true);
        if (tts) {
            String name = getResources().getString(R.string.end);
            ttsManager.initQueue(name);
        }
    }

    // Cuadro diálogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed, so callers only instantiate
         * it. The close icon and the continue button only dismiss it, leaving the step paused
         * until play is pressed. The exit button clears the task, starts Clase9ActivityNivel_2,
         * shows the interstitial and marks the step canceled.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonSeguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task before
                    // the list screen is started fresh.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                    mInterstitialAd.show();
                    // Marks the step canceled so the finish callback of a still-pending timer
                    // cannot fire the end cues.
                    isCanceled = true;
                }
            });

            dialogButtonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Anuncio inferior
    private void setUpBottomBanner() {
        // The banner uses the same test-device request as the interstitial. Its listener callbacks
        // are empty, so load and close events have no effect.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Resumes the banner in step with the activity lifecycle, matching the pause in
            // onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks and the finish callback from touching views after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // Nuevo intersticial
    private void requestNewInterstitial(){
        // Called once from onCreate and again after every interstitial close. Each call replaces
        // the pending load with a new request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
