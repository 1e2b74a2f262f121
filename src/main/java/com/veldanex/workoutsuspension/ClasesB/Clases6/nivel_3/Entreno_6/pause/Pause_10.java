/*
 * Runs a 40-second get-ready countdown that shows the next exercise's name and GIF, then opens
 * MainActivity10. One CountDownTimer at a time drives the timer text and the progress bar. Pausing
 * sets isPaused; the running timer notices this on its next tick, cancels itself and leaves the
 * time left in timeRemaining, and the continue button builds a new timer from that remainder.
 * isCanceled marks that the screen is being left, so a timer that is still running neither updates
 * nor navigates. Other controls open the exercise list, a detail screen, a share sheet, or an exit
 * dialog, and the screen also loads a banner and an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Countdown length in seconds: the timer runs for duration*1000 ms, and duration*10 is the
     * divisor in the progress formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private android.widget.TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Name spoken by the left control just before it opens MainActivity9.
     */
    String ejercicio0Name;

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves the screen directly; it shows the exit dialog
        // and pauses, and the timer stops on its next tick.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by every control that halts the countdown; the tick handlers cancel the timer when they
     * see it set, and only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countdown;
    /**
     * Set when leaving through left, right or the exit dialog; a timer that sees it stops, and its
     * onFinish returns early, so MainActivity10 is not also opened.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; continue restarts from this
     * value. It is 0 until the first tick.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Info de cada ejercicio

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses and then shows the exercise list dialog; closing that dialog does not resume the
        // countdown.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno6 dialogInfoClases6Nivel3Entreno6 = new DialogInfoClases6Nivel3Entreno6(Pause_10.this);
            }
        });

        // ejercicioName and ejercicioDesc both use the trx_03 string, and the GIF file name
        // matches that id.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        android.widget.TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Assigned here in onCreate; onStart, onStop and the listeners use it later, when it is
        // already set.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset is missing, the GIF stays blank and the rest of the screen still works.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView img = findViewById(R.id.ejer10);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all of its colours with colorRojo.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        android.widget.ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies freeze these four values for the listener below, which passes them under
        // the extra keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // Mas info

        android.widget.LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen; coming back does not resume, only
                // continue does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // Banner Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner has been found, because setUpBottomBanner uses it straight
        // away.
        setUpBottomBanner();

        android.widget.TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Two preference keys are read here: "pito" controls the whistle and "voz" controls
        // speech. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar empties from the opposite side as the progress falls.
        progressBar.setRotation(180);

        textView = (android.widget.TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // Total length 40 × 1000 = 40000 ms, with a tick interval of 100 ms.
        countdown = new CountDownTimer(duration * 1000, 100) {

            // Called every 100 ms.
            public void onTick(long millisUntilFinished) {

                // A pause or cancel is only acted on here, at the next tick, so the timer stops up
                // to one interval after the press, and timeRemaining keeps the previous tick's
                // value.
                if (!isPaused && !isCanceled) {

                    // Whole seconds, truncated: 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the milliseconds left onto 0–100 of the full length: 40000/400 = 100 at
                    // the start, 20000/400 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);// Tiempo del progressBar

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel(); // para el contador
                }
            }

            // This is called when the countdown finishes.
            public void onFinish() {
                // Without this guard, a timer that reaches its end after a pause or after leaving
                // could still whistle, speak and open MainActivity10.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Speaks the name of the exercise about to start, when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                // Zero animation ids make the switch instant; finishAffinity then closes this
                // activity and those below it with the same affinity in the task.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countdown.start();


        // Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        // Compartir Rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar); // Continuar
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it while the timer runs has no effect.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countdown != null) {
                    countdown.cancel();
                }
                // A new timer starting from the saved remainder. The old one is cancelled just
                // above. The progress formula still uses the full duration, so the bar continues
                // from where it stopped rather than refilling.
                countdown = new CountDownTimer(timeRemaining, 100) {

                    // Called every 100 ms.
                    public void onTick(long millisUntilFinished) {
                        // Same tick and finish logic as the first timer; any change to one must be
                        // made in both.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);// Tiempo del progressBar

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel(); // para el contador
                        }
                    }

                    // This is called when the countdown finishes.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countdown.start();
            }
        });

        // Pausa - Descanso
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() { // onClick pausa

            @Override
            public void onClick(View v) {
                // Only sets the flag and stops the GIF; the timer stops itself on its next tick,
                // and continue resumes it from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Punto izquierdo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and blocks its onFinish, so
                // MainActivity10 does not open as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = ejercicio0Name;
                    ttsManager.initQueue(ready);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike finishAffinity on normal completion.
                finish();
            }
        });

        // Punto derecho
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();// ver si se ha cargado
        // Starts a new load each time an ad is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // The first load starts at creation, giving it time to finish before the exit dialog calls
        // show().
        requestNewInterstitial();


    } // OnCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF each time the screen becomes visible; the countdown is left as it is and
        // stays paused until continue.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {

        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the banner only loads and shows.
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
        // Banner pause, resume and destroy follow the activity lifecycle.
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
        // Cancels the timer so it cannot tick into destroyed views or open MainActivity10 once the
        // screen is gone.
        if (countdown != null) {
            countdown.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so its listeners can reach the activity's finishAffinity, startActivity,
     * mInterstitialAd and isCanceled. Constructing it shows the dialog, so callers keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Order on exit: dismiss, close this task's activities, open
                    // Clase6Nivel3Entreno6, show the interstitial, then set isCanceled so the
                    // timer's next tick stops it and onFinish does nothing.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the on-screen
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
