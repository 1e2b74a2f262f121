/*
 * Runs one 20-second exercise step of a Tabata class: it shows the exercise's GIF from assets,
 * counts down with a reversed progress bar and a seconds label, then whistles, announces the next
 * exercise by voice and replaces itself with the Pause_15 screen. The isPaused and isCanceled
 * flags are shared by every button handler and both timer callbacks. Handlers only set the flags,
 * and the running timer notices them on its next tick and cancels itself. Resuming builds a fresh
 * timer from timeRemaining. Banner and interstitial ads load alongside, and the close dialog
 * leaves the class, showing the interstitial.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.DialogInfoClases20;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Length of the exercise in seconds; it also scales the progress formula in both onTick
     * callbacks.
     */
    private int duration;

    /*----------------------Strings----------------------*/

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /*----------------------Texto a voz----------------------*/

    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;

    /*---- SharedPreferences -----*/

    private SharedPreferences sharedPref;

    /**
     * Set by every handler that stops or leaves the exercise and cleared only by the resume
     * button; each onTick checks it and cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left rather than paused; like isPaused it blocks onFinish, so
     * a timer that outlives the click cannot start a second transition.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button starts its new
     * timer from this value, so up to one 100 ms tick of progress may be repeated.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pauses the step while the info dialog is open; the timer stops on its next tick,
                // and only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20(MainActivity7.this);
            }
        });

        ejercicioNext = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // If the asset cannot be read, the exception is ignored and the GIF view stays empty
            // while the rest of setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can put them into the detail Intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /*----------------------Imagen reproducción----------------------*/

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo2 = (LinearLayout)findViewById(R.id.info);
        buttonInfo2.setOnClickListener(new LinearLayout.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        /*----------- SharedPreferences ----------*/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 20 seconds here; the default SharedPreferences just above are read only for the
        // "voz" and "pito" switches.
        String time = "20";
        duration = Integer.parseInt(time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*----------------------Inicia cuenta atrás----------------------*/

        ImageView buttonStart = (ImageView)findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only a paused step can be resumed; otherwise a second timer would run alongside
                // the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the pause came before any tick ran, timeRemaining is still 0 and the new
                // timer is created with zero length.
                long duracion = timeRemaining;

                // The old timer may not have reached a tick since the pause, so it is cancelled
                // explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar la cuenta atrás
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // Actualizar el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0–100 for the bar: with duration 20 the
                            // divisor is 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausar el Countdown
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel can come after the last tick, so the flags are checked
                        // again before moving on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but no click can arrive before
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(weiter);
                }
            }});

        /*----------------------Pause rutina----------------------*/

        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause); }
                // Only the flag is set; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at that tick's value.
                isPaused = true;
                }});

        /*----------------------Atras----------------------*/

        ImageView buttonAtras = (ImageView)findViewById(R.id.left);
        buttonAtras.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set before leaving, so any tick or finish still queued for the
                // old timer does nothing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName); }

                // Going back leads to the Pause_7 screen and announces this same exercise, while
                // going forward leads to Pause_15 and announces the next one.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen look like part of one
                // continuous workout.
                overridePendingTransition(0, 0);
                finish();
            }});

        /*----------------------Adelante----------------------*/

        ImageView buttonAdelante = (ImageView)findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                // The flags stop the timer, just as the back button does, before jumping to the
                // next pause screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext); }

                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});

        /*----------------------Cerrar----------------------*/

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // from finishing behind it.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*----------------------Compartir----------------------*/

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*----------------------Progreso barra----------------------*/

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar empties in the opposite direction as the progress value falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run of the countdown, counting down from the full duration: 20 × 1000 = 20000 ms,
        // ticking every 100 ms.
        long duracion = duration * 1000; // Convertir la duración a milisegundos

        // Iniciar la cuenta atrás
        countDownTimer = new CountDownTimer(duracion, 100) {
            // Same logic as the resume timer: update the label and bar while running, otherwise
            // cancel on this tick.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Actualizar el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausar el Countdown
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Guards against a pause, close or skip that happened after the last tick but
                // before the finish callback.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        /*----------------------Google Ads----------------------*/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Loads a new interstitial after each one is closed, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() { requestNewInterstitial(); }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Resumes the GIF each time the screen becomes visible again, for example after returning
        // from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back is routed through the close dialog instead of finishing the activity directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /*--------Al terminar la cuenta atrás pasa a la pausa--------*/

    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Both sound cues are on by default: getBoolean returns true when the user never set
        // "pito" or "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String rest = getResources().getString(R.string.pausa);
            ttsManager.initQueue(rest + ejercicioNext);
        }

        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from the pause screen does
        // not return here.
        finish(); // Detener la actividad actual
    }

    /*----------Google Ads SDK Banner Placement Code----------*/

    private void setUpBottomBanner() {
        // The builder marks DEVICE_ID as a test device; the empty listener callbacks below do
        // nothing.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity lifecycle and destroyed in onDestroy.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops timer callbacks from touching views or starting a transition after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again after each close, so the single InterstitialAd
        // instance is reloaded again and again.
        mInterstitialAd.loadAd(adRequest);
    }

    /*----------------------Cuadro de dialogo----------------------*/

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like Continue, leaving
            // the step paused until the resume button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The countdown is stopped and this screen closes, so back does not return to it.
                    Intent intent = new Intent(getApplicationContext(), Clase20Activity.class);
                    startActivity(intent);
                    // Requested after the class screen is started, so the ad is displayed over it,
                    // using whatever interstitial has loaded by then.
                    mInterstitialAd.show();

                    // Stops the timer and keeps its onFinish from opening a pause screen after
                    // this activity has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true and the GIF stays stopped until the user
                    // presses the resume button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
