/*
 * Runs a 10-second rest countdown with the exercise animation, a progress bar and a seconds
 * counter, then opens MainActivity7. A helper CountDownTimer ticks every 100 ms and reads the
 * shared flags isPaused and isCanceled, which the buttons set; a tick that finds either flag set
 * cancels its own timer. Live ticks store the time left in timeRemaining, and the continue button
 * starts a fresh timer from that value. The arrow buttons jump back to MainActivity6 or ahead to
 * MainActivity7. The close dialog can leave for Clase6Nivel1Entreno13 while showing an
 * interstitial ad, and the whistle and spoken cues follow the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds, set to 10 in onCreate. It is also the divisor base in onTick,
     * where remaining milliseconds divided by duration*10 gives a progress value from 100 down to
     * 0.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken only by the left button. ejercicioName is the title, the text sent
     * to the detail screen and the cue spoken when moving on to MainActivity7.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    /**
     * isPaused is set by the pause, info, detail, share and close buttons and by back; only the
     * continue button clears it. isCanceled is set by the arrow buttons and the dialog's exit
     * button, and is also cleared by continue. Both timers' onTick and onFinish check the pair.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first such
     * tick, and continue builds its new timer from it.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno13 dialogInfo = new DialogInfoClases6Nivel1Entreno13(Pause_7.this);
            }
        });

        // All three texts come from the same string resource, so the title, the detail text and
        // the back cue are identical here.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before being handed to the view. If the asset is
            // missing, the IOException is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ImageView ejercicios =  findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo, so only the ejer7
        // indicator is highlighted.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // The detail listener reads these final copies, which are taken at this point, rather than
        // the fields.
        final String finalTitle = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout ejercicio_plus =  findViewById(R.id.info);
        ejercicio_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", finalTitle);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);
                startActivity(i);
            }
        });

        // Inicializamos el Bottom Banner
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String duracion = "10";
        // The rest length is fixed at 10 seconds, and the preferences are not consulted for it.
        duration = Integer.parseInt(duracion);

        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the filled part shrinks toward the
        // opposite end as progress falls.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        // The speech helper is set up before the timer starts because onFinish and every button
        // speak through it.
        ttsManager.init(Pause_7.this);

        // Iniciar Temporizador
        int durationMS = duration * 1000;

        // The timer runs for 10 * 1000 = 10000 ms and ticks every 100 ms.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer((long) durationMS, 100) {

            public void onTick(long millisUntilFinished) {

                // Pause, close, info and share only set the flags, and the next tick cancels the
                // timer. A paused timer therefore keeps running for up to 100 ms and never reaches
                // onFinish.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example: with 7350 ms left, 7350 / (10 * 10) = 73 is the progress
                    // value, and the counter shows 7350 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel that has not yet been noticed by a tick must not trigger the
                // whistle, the speech or the navigation.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // After MainActivity7 starts, overridePendingTransition(0, 0) swaps screens with
                // no animation, which makes rest and exercise look like one continuous screen.
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this pause screen and the activities below it in the task,
                // so back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close =  findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the dialog also pauses. Closing it through its close or continue button,
                // or by cancelling it, leaves isPaused true, so the countdown resumes only when
                // the continue button is pressed.
                Pause_7.this.new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share =  findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compartir
                gifImageView.stopAnimation();
                isPaused = true;

                // The send chooser carries only the plain-text store link; nothing about the
                // current exercise is included.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard, pressing continue while the timer runs would replace it with
                // one built from the last stored timeRemaining.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled before the replacement is stored, so two timers
                    // never tick against the same flags.
                    countDownTimer.cancel();
                }
                // Resumir Temporizador
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeRemaining, 100) {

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

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself, keeping timeRemaining at its last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled is set along with isPaused so the running timer cancels on its next
                // tick. Otherwise it would reach onFinish and start MainActivity7 a second time
                // after this screen has already moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // finish() removes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens the same screen that onFinish would
                // open.
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Preparamos el anuncio Intertisial para ser mostrado
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Listener. Es para detectar cuando el anuncio es cerrado y realizamos nuevamente un request
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Carga un anuncio Interstitial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // The animation restarts whenever the screen becomes visible, matching the stop in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Cerrar Entrenamiento
        DialogCerrarRutina exit = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Both ad requests are built the same way and mark DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so banner events have no effect.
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
        // The banner is paused and resumed together with the activity. The null check covers
        // lifecycle calls made before the banner is assigned in onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here keeps a pending onFinish from starting MainActivity7 after this activity
        // has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * The constructor builds and shows the dialog; the object keeps no reference and has no state
     * of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog cerrarRutina = new Dialog(context);
            cerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes with back or an outside touch, which has the same
            // effect as its close and continue buttons: the screen stays paused.
            cerrarRutina.setCancelable(true);
            cerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) cerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir sin Terminar
                    cerrarRutina.dismiss();
                    // This closes this screen and those below it in the task, then starts the
                    // class screen and shows the interstitial on top. Setting isCanceled lets the
                    // pending tick cancel the timer.
                    Pause_7.this.finishAffinity(); // Esto cierra todas las actividades
                    Intent close = new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class);
                    startActivity(close);

                    // Mostramos el anuncio intersitial
                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuar
                    cerrarRutina.dismiss();
                }
            });
            cerrarRutina.show();
        }
    }
}
