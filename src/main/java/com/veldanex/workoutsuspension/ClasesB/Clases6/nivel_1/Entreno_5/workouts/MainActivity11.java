/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's looping GIF from
 * assets, counts down `duration` seconds with a progress bar and seconds text, and offers buttons
 * to pause, resume, skip, go back, share, view details or quit. A CountDownTimer updates the views
 * only while isPaused and isCanceled are both false and saves each tick's remaining time in
 * timeRemaining. Once either flag is set, the next tick cancels the timer, and the continue button
 * starts a fresh timer from timeRemaining. When the countdown completes, the screen optionally
 * whistles and speaks, then opens Pause_12 and finishes itself. Banner and interstitial ads are
 * requested during onCreate.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by every control that leaves or hides the timer view. Both tick callbacks and onFinish
     * read it, so setting it is how the screen pauses: nothing cancels the timer directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (back, next, quit). It stops any pending onFinish from
     * also starting Pause_12 after navigation has already happened.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. It is the only state carried from a paused
     * timer to the timer the continue button creates.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * Texts and asset names for this exercise, filled once in onCreate and read by the details,
     * voice and navigation handlers.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo =(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog sets isPaused, so the countdown halts at its next tick and stays
                // halted until continue is pressed.
                new DialogInfoClases6Nivel1Entreno5(MainActivity11.this);
            }
        });

        //Rellenar variables asignando texto
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";
        ejercicioNext = getResources().getString(R.string.trx_10);

        //Rellenar el fondo
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //Rellenar el texto
        final TextView tituloView = (TextView)findViewById(R.id.titulo);


        //Cambiar el texto
        tituloView.setText(ejercicioName);

        //ver gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the empty catch below leaves the GIF view
            // without frames, and the rest of the screen still builds.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Error occurred when opening asset for reading.
        }


        //Imagen grande ejercicio
        int toolEjercicio = R.drawable.ic_tool_8;
        ImageView imageViewInfo1 = findViewById(R.id.ejer11);
        imageViewInfo1.setImageResource(toolEjercicio);

        //Seleccionar OnEntreno
        LinearLayout info = findViewById(R.id.info);
        // Final local copies for the anonymous listener, holding the values the fields have at
        // this point in onCreate.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail =new Intent(MainActivity11.this, DetailActivityClases.class);
                //Pasar variables a DetailActivity
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc",desc);
                detail.putExtra("gif",gif);
                detail.putExtra("video",video);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It sets the timer's total milliseconds (40 * 1000 = 40000)
        // and the divisor in the progress formula.
        duration = Integer.parseInt("40");


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Botón Continuar
        ImageView imageViewRight = (ImageView) findViewById(R.id.continuar);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless something paused the screen first. This keeps a
                // second timer from running next to one that is still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clears the cancel flag as well, so the new timer's ticks and onFinish are not
                // suppressed by an earlier state.
                isCanceled = false;

                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a new timer from the time saved by the last tick. The earlier timer is
                // cancelled first. If no tick ran yet, timeRemaining is still 0 and this timer
                // finishes at once.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration * 10 scales the remaining milliseconds to a 0–100 range:
                            // with duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved on every running tick so a later resume restarts from the last
                            // value shown.
                            timeRemaining = millisUntilFinished;

                        } else {
                            // The paused or cancelled case ends the timer from inside its own
                            // tick. This is the step that actually stops the countdown after a
                            // flag is set.
                            cancel();
                        }

                    }
                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or cancelled does not advance to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Reproducir voz
                boolean allowSound = sharedPref.getBoolean("voz", true);
                if (allowSound) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is read here but assigned later in onCreate. A click can only
                    // reach this line after onCreate has returned, so the manager exists by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        //Pausar Entreno
        ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Reproducir voz
                boolean allowSound = sharedPref.getBoolean("voz", true);
                if (allowSound) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here. The timer stops at its next tick, and timeRemaining
                // keeps the value resume will use.
                isPaused = true;
            }
        });

        //Botón Back
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before navigating, so neither a late tick nor onFinish of the
                // running timer updates views or opens Pause_12.
                isCanceled = true;
                //Reproducir voz
                boolean allowSound = sharedPref.getBoolean("voz", true);
                if (allowSound) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }



                // Leads to the previous pause screen in the sequence. overridePendingTransition(0,
                // 0) removes the switch animation, and finish drops this screen from the back
                // stack.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón Next Pause
        ImageView imageViewRight1 = (ImageView) findViewById(R.id.right);
        imageViewRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the same pause screen that
                // onFinish would open.
                isCanceled = true;
                //Reproducir voz
                boolean allowSound = sharedPref.getBoolean("voz", true);
                if (allowSound) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar Rutina
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the quit confirmation and pauses. Dismissing the dialog without quitting
                // leaves the screen paused until continue is pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón Compartir
        ImageView shareEntreno =findViewById(R.id.buttonShare);
        shareEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing opens another app's chooser, so the countdown is paused first rather
                // than left running in the background.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });


        //Area con el tiempo
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is mirrored and drains toward the opposite end as
        // progress falls from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // Created after the click listeners are registered but still before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize the countdown timer
        long countdownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Same 0–100 scaling as the resume timer, so both timers draw the bar the same
                    // way.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }
            @Override
            public void onFinish() {
                // Same guard as the resume timer: a paused or cancelled run never opens Pause_12
                // from here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        //Obtener nuevo anuncio cuando se cierre el actual
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Requests a fresh interstitial as soon as one is closed, so another can be shown
                // later without waiting.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF animates only while the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back action does not close the screen. It opens the
        // quit dialog and pauses instead, just like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-exercise path for both timers, reached only from an onFinish that found
     * neither flag set.
     */
    private void onCountdownFinish() {
        // Forces the bar to empty, because the last tick may have left it just above zero.
        progressBar.setProgress(0);

        //Reproducir pitido
        boolean allowSound = sharedPref.getBoolean("pito", true);
        if (allowSound) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Reproducir voz
        boolean allowSound1 = sharedPref.getBoolean("voz", true);
        if (allowSound1) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        // The natural end of the countdown leads to Pause_12, the same screen the next button
        // opens.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        String deviceID = DEVICE_ID;

        // Registers DEVICE_ID as a test device in the request before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing the banner changes nothing on
        // this screen.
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
        // Null checks guard the banner calls in case the view lookup failed or these callbacks run
        // without it.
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
        // Stops a timer that may still be ticking, so no callback touches views or starts an
        // activity after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds each interstitial request with the same test device as the banner. It is called once
     * in onCreate and again each time an ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the quit dialog entirely in its constructor. Callers keep no reference and
     * rely on its side effects and on the activity's fields it reaches.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it just like the close icon and
            // continue, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task.
                    // Clase6Nivel1Entreno5 is then started fresh as the destination.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    // Set so a timer finishing after quitting cannot open Pause_12 on top of the
                    // workout screen.
                    isCanceled = true;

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
}
