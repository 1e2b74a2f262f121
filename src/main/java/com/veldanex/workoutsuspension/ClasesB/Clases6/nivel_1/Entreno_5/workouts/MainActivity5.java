/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets, and a 40-second countdown whose ticks update a text counter and a progress bar. Two
 * booleans, isPaused and isCanceled, form the state that every countdown checks on each tick. The
 * pause, info, share and close actions only set these flags, and the timer then stops itself.
 * Leaving by the left or right arrow, or by the countdown ending, speaks an optional voice cue and
 * replaces this activity with a pause screen. A bottom banner and an interstitial ad load
 * alongside, and the exit dialog shows the interstitial after restarting the workout entry screen.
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Registered with addTestDevice in both ad requests, the one built by setUpBottomBanner and
     * the one built by requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Set true by pause, info, share, close, back and both arrows. Each timer tick and each
     * onFinish read it, and only the restart button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set true when leaving by an arrow or by the exit dialog's leave button. Like isPaused, it is
     * cleared only by the restart button.
     */
    private boolean isCanceled = false;

    /**
     * Exercise length in seconds, parsed once in onCreate. It is also the base of the progress
     * divisor, so it must not be zero.
     */
    private int duration;
    /**
     * Milliseconds left as of the last live tick. The restart button starts its new timer from
     * this value, and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd; // Video Ad

    /* Principal banner */
    private AdView mBottomBanner;

    /**
     * Exercise data filled in onCreate. Name, description, GIF and video go to the detail screen,
     * and ejercicioNext is spoken in voice cues.
     */
    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forzar vista vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Halts the GIF and sets isPaused, so the running countdown cancels itself on its
                // next tick before the info dialog is built.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno5 dialogInfo = new DialogInfoClases6Nivel1Entreno5(MainActivity5.this);
            }
        });

        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_06);
        // -------------------------------------------------------

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Widget GIF Imageview
        gifImageView = findViewById(R.id.gifImageView);

        /* Cargar imagen gif */
        InputStream inputStream = null;
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
            // cannot be opened or read, the IOException is ignored and setup carries on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }
        // -------------------------------------------------------------------

        final String NAME = ejercicioName;
        final String DESC = ejercicioDesc;
        final String GIF = ejercicioGif;
        final String VIDEO = ejercicioVideo;

        // Ejercicio miniatura
        ImageView ejercicio = findViewById(R.id.ejer5);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout button_informacion = findViewById(R.id.info);
        button_informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener gif y temporizador al abrir la descripción del ejercicio
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF asset name and video
                // identifier as extras under the keys titulo, desc, gif and video.
                Intent go = new Intent(MainActivity5.this, DetailActivityClases.class);
                go.putExtra("titulo", NAME);
                go.putExtra("desc", DESC);
                go.putExtra("gif", GIF);
                go.putExtra("video", VIDEO);
                startActivity(go);
            }
        });

        /* Para activar la función del tts y sonido */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Iniciar tiempo */
        String time = "40"; // Indicar el tiempo de espera de cada ejercicio
        // Parsed from a string constant, so duration is 40 seconds here.
        duration = Integer.parseInt(time);

        /* Principal banner */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* Boton Reiniciar */
        ImageView btnreiniciar = findViewById(R.id.continuar);
        btnreiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restart acts only while paused, so tapping it while the timer runs cannot start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer outright in case it has not yet reached a tick on which to
                // cancel itself, so only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining rather than the full duration. For
                // example, pausing at 23 400 ms left resumes a 23 400 ms countdown, while the
                // progress bar keeps its 40-second scale.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never calls cancel() from outside; it only sets the flags, and
                        // the timer cancels itself on its next tick, up to 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millisUntilFinished divided by duration·10, which is a
                            // percentage of the full length. With duration 40 the divisor is 400,
                            // so 40 000 ms gives 100, 20 000 gives 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or cancel must not advance to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        // Detener cronometro
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Resuming speaks the sn_weiter string when voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    String string = next;
                    ttsManager.initQueue(string);
                }
            }
        });

        /*  Boton Pausa  */
        ImageView btnpausa = findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not stop the timer directly. The flag makes the timer cancel on its
                // next tick, and timeRemaining keeps the last live value for restart.
                gifImageView.stopAnimation(); // Detener animacion ejer.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    String string = next;
                    ttsManager.initQueue(string);
                }
                isPaused = true;
            }
        });

        /*  Boton Left */
        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a timer still running cannot reach
                // onCountdownFinish and open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerciciopausa = ejercicioName;
                    // The cue is the pausa string followed by the current exercise name. The right
                    // arrow and the countdown end announce ejercicioNext instead.
                    String string = pausa + ejerciciopausa;
                    ttsManager.initQueue(string);
                }
                // Left goes to Pause_5 and right to Pause_6 with no transition animation, and this
                // activity finishes so it is not left on the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*  Boton Right  */
        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerciciopausa = ejercicioNext;
                    String string = pausa + ejerciciopausa;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*  Boton Cerrar Activity */
        ImageView button_close = findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like back, close opens the exit dialog and pauses the GIF and the countdown.
                DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Compartir enlace de la app */
        ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends the app's store page address as plain text through the system chooser.
                String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the bar fills as the progress
        // value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created during onCreate, before any click or tick can run, so the voice cues from
        // listeners and from the countdown find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40 000 ms. The product is computed as an int and then widened to long.
        long durationInMilliseconds = duration * 1000;

        // The first countdown ticks every 100 ms with the same tick and finish logic as the timer
        // the restart button creates.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Detener cronometro
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Load the interstitial ad. ---------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial(); // Load the next interstitial.
            }
        });

        requestNewInterstitial(); // Request the first ad to show.
        // ---------------------------------------------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GIF animation follows visibility: it restarts when the screen becomes visible and stops
        // when the screen is hidden. The countdown is not touched by these callbacks.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly, since super is never called. It opens the exit dialog and
        // pauses, just as the close button does.
        DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Call when the countdown is finished
     */
    private void onCountdownFinish() {
        // Zeroes the bar and plays the whistle if pito is on. If voz is on, it speaks pausa plus
        // the next exercise name, then replaces this screen with Pause_6, the same target as the
        // right arrow.
        progressBar.setProgress(0);
        /* Sonido tts in ending */
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejerciciopausa = ejercicioNext;
            String string = pausa + ejerciciopausa;
            ttsManager.initQueue(string);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Set up the bottom banner
     */
    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device and loads the request into the bottom banner. The
        // listener's callbacks are empty.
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner comes from findViewById in onCreate, so it is null-checked before it is
        // resumed, paused or destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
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
        // Stops the countdown so it does not keep ticking against the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Load a video ad. ------------------------------------------------
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Each call loads a fresh interstitial. The exit dialog's show call uses whichever load
        // has completed.
        mInterstitialAd.loadAd(adRequest);
    }
    // -----------------------------------------------------------------

    // Dialog 'Advertencia de salida del entrenamiento'
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // The constructor builds and shows the exit dialog itself, so creating the object is
            // enough, and callers do not keep the instance.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog with the same effect as the cross
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The cross and continuar buttons only dismiss the dialog. The workout stays paused
            // until the restart button is tapped.
            button_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Cierra cuadro de dialogo
                }
            });

            button_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears every activity in this task and starts the workout entry screen
                    // fresh, then shows the interstitial. Setting isCanceled keeps any remaining
                    // timer from calling onCountdownFinish.
                    finishAffinity(); // Destruye toda la pila de activity
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));

                    mInterstitialAd.show(); // Video Ad
                    isCanceled = true;
                }
            });

            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
