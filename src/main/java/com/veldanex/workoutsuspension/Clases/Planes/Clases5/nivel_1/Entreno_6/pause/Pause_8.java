/*
 * Runs a 45-second "get ready" countdown before the exercise named in ejercicioName, showing that
 * exercise's title and looping GIF along with a progress bar and a seconds counter. The countdown
 * is a CountDownTimer that checks the shared flags isPaused and isCanceled on every tick and saves
 * timeRemaining, so the pause, info, share, close and back controls only set a flag, and Continuar
 * starts a new timer from the saved time. When the count reaches zero it may whistle and speak the
 * exercise name, depending on preferences, then opens MainActivity8 and finishes the task's stack.
 * The left and right arrows cancel the countdown and jump to MainActivity7 or MainActivity8, while
 * the exit dialog returns to Clase5Nivel1Entreno6 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; a running timer cancels itself on its
     * next tick once this is true, and only Continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left, right, or exit in the dialog), so a timer
     * callback still pending does nothing afterwards; Continuar resets it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran unpaused, so it lags the real
     * remaining time by at most one 100 ms tick; Continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    /**
     * ejercicio0Name is spoken only by the left arrow; the other four describe the exercise that
     * follows this countdown.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ESTABLECER LA ORIENTACION EN VERTICAL MODO RETRATO
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pausing here leaves the countdown stopped after the info dialog closes; only
                // Continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno6 DialogInfoClases5Nivel1Entreno6 = new DialogInfoClases5Nivel1Entreno6(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, read as raw bytes at the try block below and handed to the GIF view.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On IOException the view gets no bytes, so the rest of the screen still loads without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with red and keeps its alpha shape, marking this step
        // in the row of step icons.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // These final locals are captured by the click listener below, so the detail screen
        // receives the values as they stand at creation.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutContenido = (LinearLayout)
                findViewById(R.id.info);
        layoutContenido.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //DETENER ANIMACION GIF
                gifImageView.stopAnimation();
                // The countdown is paused before the detail screen opens so it can't run out and
                // navigate away while that screen is on top.
                isPaused = true;

                Intent i = new Intent(Pause_8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it also scales the progress bar in onTick.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a circle so the bar drains in the opposite direction from its default fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //COUNTDOWNTIMER
        //START TIMER AND TEXT TO SPEECH
        //COUNTDOWNTIMER ON TICK DURANTE EL ENTRENAMIENTO Y ON FINISH AL TERMINAR EL ENTRENAMIENTO
        long milisegundos = 1000 * duration;
        // 1000 × 45 gives 45000 ms, ticking every 100 ms, which keeps the progress bar smooth and
        // lets a pause take effect quickly.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {

                // The timer cancels itself on the next tick once a flag is set. A pause takes
                // effect within about 100 ms. The last value stored in timeRemaining is where
                // Continuar resumes.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division drops fractions, e.g. 44900 ms shows "44".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // porcentaje is 450 for 45 s, so progress is 45000/450 = 100 at the start,
                    // 22500/450 = 50 halfway, and near 0 at the end.
                    int porcentaje = duration * 10;
                    int progress = (int) (millisUntilFinished / porcentaje);

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // A pause or cancel set just before the final tick would otherwise still fire the
                // whistle and navigation.
                if (isPaused || isCanceled) return;

                // Both "pito" and "voz" default to true, so sound and voice play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from MainActivity8 does not return to this countdown.
                finishAffinity();

            }

        }.start();

        //BOTON DE CERRAR EN LA RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The exit dialog only sets isCanceled when the user chooses to leave; dismissing
                // it keeps the countdown paused until Continuar is pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON DE COMPARTIR LA APP
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                //COMPARTIR LA APP
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                // The chooser lets the user pick the sharing app each time instead of using a
                // remembered default.
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without this guard, tapping Continuar while the timer runs would start a second
                // timer racing the first on the same views.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //REANUDAR ANIMACION GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick, e.g. a pause at 30 s with 30050 ms saved
                // restarts a 30050 ms timer.
                long milisegundos = timeRemaining;
                // The old timer has normally already cancelled itself on a paused tick; cancelling
                // it again makes sure only the new timer drives the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    // Same tick logic as the first timer; porcentaje still uses the full 45 s, so
                    // the bar continues from its paused level instead of refilling.
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int porcentaje = duration * 10;
                            int progress = (int) (millisUntilFinished / porcentaje);

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Same finish steps as the first timer, so both paths end the same way.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        //BOTON DE PAUSAR EN LA RUTINA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //DETENER ANIMACION GIF
                gifImageView.stopAnimation();
                // The timer notices the flag on its next tick and cancels itself, leaving
                // timeRemaining at the pause point.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // isCanceled as well as isPaused so that an onFinish that is already queued
                // returns early instead of launching MainActivity8 over the chosen screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                // Goes back to the previous exercise; only this activity is finished here, unlike
                // the finishAffinity used when the countdown completes.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                // Skips the rest of the countdown and opens the exercise at once, speaking its
                // name as onFinish would.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTICIAL AD BANNER
        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so a later show call has an ad
        // ready if loading succeeds.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, started early so the ad has time to arrive before the user can press exit.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, for example on returning
        // from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops decoding frames while the screen is hidden.
        gifImageView.stopAnimation();
    }

    //EVITAR SALIR DE LA APP CON EL BACK
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown like
        // the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request marked with the test device id and loads it into the shared interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test device setting; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        //REANUDAR ANUNCIO BANNER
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
        // Cancelling here stops ticks and onFinish from touching views or starting activities
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its buttons can reach finishAffinity, mInterstitialAd and isCanceled of
     * the enclosing activity; the constructor builds and shows the dialog in one step.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // The stack is finished before the training screen is started, so the new
                    // activity is not finished along with it; isCanceled then keeps any pending
                    // timer callback from navigating.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });
            // Only closes the dialog; the countdown stays paused until Continuar is tapped on the
            // main screen.
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
