/*
 * Runs one timed 20-second exercise of a workout and then moves on to the rest screen. It shows
 * the exercise title, an animated GIF from the app's assets, a countdown text and a progress bar.
 * When the countdown ends, or the right arrow is pressed, it announces the next exercise and
 * replaces itself with Pause_2. Button listeners and timer callbacks share the isPaused and
 * isCanceled flags: a running timer stops itself on its next tick once either flag is set.
 * timeRemaining keeps the last ticked time so the play button can restart from it. The "voz" and
 * "pito" preferences, both true by default, turn on the voice prompts and the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.DialogInfoClases6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Read only for the "voz" and "pito" booleans; both default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the initial timer length (duration * 1000 ms) and is the
     * divisor in the progress calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * While true, every tick cancels the active timer and onFinish does nothing, so the screen
     * stays frozen until play clears the flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user is leaving, through the back arrow, the right arrow or the exit button.
     * Like isPaused, it makes the timer cancel itself and skip onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. The play button uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, appended to the spoken "pausa" prompt when this screen hands
     * over to Pause_2.
     */
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // Abrimos info
        ImageView imageButtonInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor builds and shows it; no reference is kept. Playback
                // stays paused after it closes until play is pressed.
                new DialogInfoClases6Nivel1Entreno10(MainActivity1.this);
            }
        });

        // Info Ejercicio
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        // establecemos la imagen
        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // actulizamos título
        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Ejerciecio gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into locals so the anonymous click listener below can capture them for the detail
        // screen's extras.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        // Ir al ejercicio
        ImageView imageButtonejer1 = (ImageView) this.findViewById(R.id.ejer1);
        imageButtonejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ejercicio = findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Abrimos actividad
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                // Pasamos información
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string, so duration is 20. The first timer therefore runs 20000 ms in 100
        // ms ticks.
        String timer = "20";
        duration = Integer.parseInt(timer);
        // AdMob
        // Anuncio de la parte baja de la pantalla - mBottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botón play
        ImageView continuarButton = (ImageView) this.findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so tapping play while the countdown runs does not start a
                // second timer.
                if (!isPaused) return;
                //play
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here means play also resumes after the back arrow set it,
                // for example once its dialog is dismissed.
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer would cancel itself on its next tick anyway, but cancelling
                    // now prevents two timers from writing to the bar at once.
                    countDownTimer.cancel();
                }
                // comenzar reproducción
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // actualizar la barra de progreso y el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: remaining ms divided by
                            // duration*10. For example, 10000 ms left gives 10000/200 = 50, and
                            // the full 20000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or exit must not open the rest
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

            }
        });

        // Botón pausa
        ImageView imageButtonPausa = (ImageView) this.findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }
                // The flag is set after the voice prompt is queued. The running timer sees it on
                // its next tick (within about 100 ms) and cancels itself, keeping timeRemaining
                // for play.
                isPaused = true;
            }});


        // Botón atrás
        ImageView imageButtonAtras = (ImageView) this.findViewById(R.id.left);
        imageButtonAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the close button, this also sets isCanceled. Only play resets it.
                isCanceled = true;
            }
        });



        // Botón siguiente
        ImageView imageButtonSiguiente = (ImageView) this.findViewById(R.id.right);
        imageButtonSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // open the new activity when the button is clicked
                isPaused = true;
                // Both flags are set before leaving so the running timer cannot fire
                // onCountdownFinish and start a second Pause_2.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }

                // Goes to the same rest screen as a finished countdown, with no transition
                // animation, and finish removes this exercise from the back stack.
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Boton Cerrar
        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Pauses only; isCanceled is left unchanged, so the dialog's continue or close
                // button returns to a paused screen.
                isPaused = true;
            }
        });

        // Boton Compartir
        ImageView imageButtonCompartir= (ImageView) this.findViewById(R.id.buttonShare);
        imageButtonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser; no exercise data is
                // included.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // Barra progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so as the progress value falls it empties from
        // the opposite side.
        progressBar.setRotation(180);
        // TextView contador
        textView = (TextView) findViewById(R.id.timer);

        // This is created after the listeners above, which is safe because they only call
        // ttsManager on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // comenzar reproducción
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // actualizar la barra de progreso y el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // This self-cancel is how pause and exit stop the countdown. The last saved
                    // timeRemaining is left as it was.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Every time the interstitial is closed, a new one is requested, so one is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Carga el anuncio intersticial
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on return to the foreground, but the countdown is not resumed, so
        // isPaused still decides whether time runs.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key does not leave directly. It pauses and asks for confirmation, like
        // the close button.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Set to 0 explicitly because the last tick can leave a small nonzero value before the
        // timer finishes.
        progressBar.setProgress(0);

        // play sound
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays before the voice prompt is queued, and both are started before
            // this activity finishes.
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next);
        }

        // open the new activity
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing means the back key from Pause_2 will not return to this completed exercise.
        finish();

    }

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device. The listener
     * callbacks are empty.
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
        // Cancels any timer still counting so its callbacks cannot touch views or start Pause_2
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only hides the dialog; the exercise stays paused until play is
                    // pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the workout's overview screen. isCanceled is set before
                    // finish so any remaining timer callback stays inert.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                    // Shown while switching to the overview screen. Closing it triggers the
                    // listener that requests the next interstitial.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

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

    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner. It is called once from onCreate and
        // again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }
}
