/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF loaded
 * from assets and a 40-second countdown drawn as a number and a progress bar, with optional spoken
 * cues and a whistle. The two booleans isPaused and isCanceled are the shared state that every
 * button, the dialog and both timer callbacks read or write; timers are never stopped from outside
 * but cancel themselves on their next tick once either flag is set. When the countdown ends, or a
 * side arrow is pressed, the activity starts a pause screen and finishes itself. A bottom banner
 * and a reloaded interstitial ad are also managed here.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; besides setting the total time, it scales the progress
     * computation in both timers.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should not advance; set by every control that covers or leaves the
     * screen and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that is still alive neither updates the views
     * nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView4 = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is not kept; only the pause flag set above stops the timer
                // while it is open.
                DialogInfoClases6Nivel2Entreno2 dialog = new DialogInfoClases6Nivel2Entreno2(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView imageView5 = (ImageView) findViewById(R.id.image);
        imageView5.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view is left without
        // an image, while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the values assigned above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView13 = (ImageView) findViewById(R.id.ejer5);
        imageView13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent DetailActivity = new Intent(MainActivity5.this, DetailActivityClases.class);
                DetailActivity.putExtra("titulo", title);
                DetailActivity.putExtra("desc",desc);
                DetailActivity.putExtra("gif",gif);
                DetailActivity.putExtra("video",video);
                startActivity(DetailActivity);
            }
        });

        // Hides five icons in the shared layout.
        ImageView imageView17 = (ImageView) findViewById(R.id.ejer11);
        imageView17.setVisibility(View.GONE);

        ImageView imageView18 = (ImageView) findViewById(R.id.ejer12);
        imageView18.setVisibility(View.GONE);

        ImageView imageView19 = (ImageView) findViewById(R.id.ejer13);
        imageView19.setVisibility(View.GONE);

        ImageView imageView41 = (ImageView) findViewById(R.id.ejer14);
        imageView41.setVisibility(View.GONE);

        ImageView imageView42 = (ImageView) findViewById(R.id.ejer15);
        imageView42.setVisibility(View.GONE);

        // Default preferences hold the booleans "voz" (spoken cues) and "pito" (whistle), both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Inicializar duration con un valor entero de 40 segundos
        duration = Integer.parseInt("40");

        //Anuncio banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming is only allowed from a paused state, so repeated taps do not stack
                // timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no unpaused tick ran before the pause, this is still the field's initial 0,
                // and the new timer starts with no time left.
                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer is cancelled first so only this one drives the views; it
                // repeats the tick and finish logic of the timer created in onCreate.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly; it checks the flags on each tick
                        // and cancels itself, so a pause takes effect within one 100 ms tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer; see the worked numbers
                            // there.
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

                // The spoken cue is queued after the timer starts, so speech and countdown run
                // together.
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

                // The running timer notices this on its next tick and cancels itself, leaving
                // timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView imageView77 = (ImageView) findViewById(R.id.left);
        imageView77.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and keeps its onFinish from also
                // navigating to Pause_6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(mensaje + name);
                }

                // Starts the Pause_5 screen with no animation and finishes this one, so the back
                // stack does not keep this exercise.
                Intent Pause = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(Pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView88 = (ImageView) findViewById(R.id.right);
        imageView88.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(mensaje + name);
                }

                // Leads to the same screen as a finished countdown, after speaking the name of the
                // exercise held in ejercicioNext.
                Intent Pause = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(Pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageClose = (ImageView) findViewById(R.id.buttonClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The constructor builds and shows the dialog; the object itself is not kept.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it draws mirrored while its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The click listeners registered above use ttsManager, which is assigned here; their
        // clicks can only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total countdown in milliseconds: 40 seconds gives 40000.
        long duration2 = duration * 1000;

        // Ticks every 100 ms; each tick either updates the views and records timeRemaining, or
        // cancels this timer when either flag is set.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration * 10 turns milliseconds into a percentage: with 40
                    // seconds the divisor is 400, so 40000 ms gives 100, 20000 gives 50 and 399
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer must not advance to the next screen, even if it
                // reaches its end before cancelling on a tick.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is reloaded each time it is closed and loaded once at the end of
        // onCreate, so a loaded ad can be ready when the exit button shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Anuncio cerrado, carga un nuevo anuncio
                requestNewInterstitial();
            }
        });

        // Solicita el primer anuncio
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even while isPaused stays
        // true, so after returning from the detail screen the countdown waits for the continue
        // button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving; the countdown is paused until the user
        // continues or exits.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shared end of a countdown: resets the bar, plays the whistle and spoken cue if their
     * preferences allow, then starts Pause_6 and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String mensaje = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(mensaje + name);
        }

        Intent Pause = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(Pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; each button's listener
     * dismisses it, and only the exit button leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back may dismiss the dialog, which, like the close and
            // continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                public void onClick(View view) {
                    dialog.dismiss();
                    // Clears this task's activities, opens the workout screen for this plan, and
                    // shows the interstitial over it.
                    finishAffinity();

                    // Abrir la actividad Clase6Nivel2Entreno2
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));

                    // Mostrar el anuncio de pantalla completa...
                    mInterstitialAd.show();

                    // Marks the countdown as cancelled so a timer still running takes no further
                    // action.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the user must press the resume icon
                    // to restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Anuncio Banner
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device for the banner; the listener overrides
        // no behaviour.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override public void onResume(){
        super.onResume();
        // The banner is assigned in onCreate, so the null checks here and below only guard
        // lifecycle calls made before that.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause(){
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops ticks on the destroyed views and prevents onFinish from starting
        // another screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Método para solicitar un nuevo anuncio de pantalla completa
    private void requestNewInterstitial() {
        // Construye la solicitud de tu anuncio
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Uses the same test-device request as the banner; called once from onCreate and again
        // from onAdClosed.
        mInterstitialAd.loadAd(adRequest);
    }
}
