/*
 * Runs a 35-second rest before the next exercise. It shows the exercise title and GIF, with the
 * remaining seconds as a label and a bar. When the time runs out it plays the whistle and speaks
 * the exercise name if "pito" and "voz" are on, then starts MainActivity8 and clears the task. The
 * handlers and timers coordinate only through the isPaused and isCanceled flags. Buttons that
 * interrupt set a flag, the timer cancels itself on the next tick, and continue starts a new timer
 * from the stored timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole seconds of rest. Ticks also divide by duration * 10 to scale the bar, so this value
     * sets both the length and the bar range.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Every interrupting or leaving action sets this. Ticks that see it cancel the timer, and only
     * continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set with isPaused when this screen is left. Either flag makes onFinish skip the whistle, the
     * speech and the navigation.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished of an unpaused tick, and seeds the timer rebuilt on
     * continue. It is 0 before any tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Used as the test device id in the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate (Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // LOCK DE ORIENTACION //
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // FLOATING BUTTON INFO ART //
        ImageView info_button = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and closing it does not resume it; that needs the
        // continue button.
        info_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno6(Pause_8.this);
            }
        });

        // ejercicio0Name is spoken only when going to the previous exercise. ejercicioName is the
        // title and the word spoken at the end or on next. The name and the description come from
        // the same resource.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GIF LOADER //
        gifImageView = findViewById(R.id.gifImageView);

        // A failed asset read is ignored, leaving the GIF view empty while the timer runs
        // normally.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // NIVEL //
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // The red tint uses SRC_IN, so it fills only the icon's drawn shape of ejer8.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // HEADER IMAGE //
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // DETAIL LAYOUT //
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detail = findViewById(R.id.info);
        // Pauses before opening the detail screen. Returning leaves the countdown paused.
        detail.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // ADMOB //
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner once. The lifecycle overrides below pass resume, pause and destroy to
        // it.
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // READ SHARED PREFERENCES //
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // GET TIMER DURATION TIME //
        final String duracion = "35";
        // Parses to 35, so the first timer length is 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(duracion);

        // PROGRESSBAR & TIMER //
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a circle, so the bar fill is mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS //
        ttsManager = new TTSManager();
        // Must be ready before a timer or button queues speech.
        ttsManager.init(this);

        // TIMER INIT//
        long milis = duration * 1000;

        // A 100 ms tick interval over 35000 ms.
        countDownTimer = new CountDownTimer(milis, 100) {

            // Example: 7000 ms left shows 7 and bar 7000 / 350 = 20. Right at the start it shows
            // 35000 / 350 = 100. Seconds truncate, so 999 ms shows 0.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    // Once cancelled, timeRemaining is frozen at the last unpaused tick.
                    cancel(); // Detiene el contador si está en pausa o cancelado
                }
            }

            public void onFinish() {
                // Prevents a paused or abandoned countdown from whistling or opening the workout
                // screen.
                if (isPaused || isCanceled) return;

                // SONIDO DE PITO //
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                // Missing "pito" and "voz" keys count as enabled.
                if (sharedPref.getBoolean("voz", true)) {

                    // TTS //
                    String name = ejercicioName;

                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // START WORKOUT SCREEN //
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this screen and the earlier ones of the task, so back from
                // MainActivity8 does not land on this countdown.
                finishAffinity();
            }

        }.start();

        // FLOATING BUTTON CLOSE //
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                // Shows the quit dialog and pauses. Its X and continue buttons only dismiss it, so
                // the countdown stays paused.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE BUTTON //
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                gifImageView.stopAnimation();
                // The share chooser pauses the countdown like the other interrupting buttons.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // CONTINUAR //
        ImageView play = findViewById(R.id.continuar);

        play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ignored unless paused, so a tap while running cannot restart the timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags first keeps the new timer's first tick from cancelling it.
                isCanceled = false;

                // A fresh timer is built on every resume after the old one is cancelled. It
                // starts from the last stored remaining time, not the full duration.
                long milis = timeRemaining; // Usar el tiempo restante en lugar de duration * 1000

                // Covers a pause that no tick has acted on yet; usually the old timer has already
                // cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The bar keeps its scale of duration * 10, so it picks up where it stopped.
                // Example: 12000 ms left gives 12000 / 350 = 34.
                countDownTimer = new CountDownTimer(milis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                        } else {
                            cancel(); // Detiene el contador si está en pausa o cancelado
                        }
                    }

                    public void onFinish() {
                        // The same guard protects the resumed run from a later pause or cancel.
                        if (isPaused || isCanceled) return;

                        // TTS //
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;

                            ttsManager.initQueue(name);
                        }


                        progressBar.setProgress(0);

                        // START WORKOUT SCREEN //
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }

        });

        // PAUSE //
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sets the flag only. The timer stops at its next tick, and timeRemaining keeps
                // the last value from before the pause.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
            }
        });

        // PREVIOUS EXERCISE //
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flags stop the timer and block its onFinish once this screen has gone back
                // to MainActivity7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descripcion = ejercicio0Name;

                    ttsManager.initQueue(descripcion);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish only closes this screen.
                finish();
            }
        });

        // NEXT EXERCISE //
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Jumps straight to MainActivity8, speaking the exercise name without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;

                    ttsManager.initQueue(name);
                }


                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen is visible again, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed (){
        // Back shows the quit dialog and pauses instead of leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Quit confirmation, shown by its constructor; no reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes the dialog and keeps the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent background removes the default window frame around the layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The flag blocks any pending onFinish before the screen finishes and
                    // Clase5Nivel3Entreno6 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
                }
            });

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Marks DEVICE_ID as a test device, loads the request into the banner and sets a listener that
     * does nothing.
     */
    private void setUpBottomBanner() {

        // CARGA ANUNCIO //
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // LLAMA A LA CONSTANTE DE ANUNCIOS DE PRUEBA //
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
        // Each banner lifecycle call is guarded against a null banner.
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
        // Cancels the most recent timer, from onCreate or the last continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
