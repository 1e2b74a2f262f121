/*
 * Runs a 40-second rest countdown before the z15 exercise, then opens MainActivity2. A left arrow
 * goes back to MainActivity1, and a right arrow skips straight to MainActivity2. onCreate fills in
 * the title, GIF, tinted icon and banner, starts the first timer and wires every button. Timers
 * and buttons share only the isPaused and isCanceled flags and the timeRemaining field: a click
 * raises a flag, the timer cancels itself on its next tick, and only the continue button builds a
 * new timer from timeRemaining. Spoken prompts and the whistle follow the "voz" and "pito"
 * preferences, both on when never set.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Rest length in seconds, 40; it gives the starting milliseconds and the base of the progress
     * divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is the previous exercise and is spoken only by the left button. The other
     * four describe the upcoming exercise and feed the title, the GIF load and the info screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Raised by info, the info dialog, close, share, pause, both arrows and back, and lowered only
     * by continue. The timer callbacks read it on every tick.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving through an arrow or the exit dialog, so a timer that is still scheduled
     * does not open MainActivity2 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, from which the continue button restarts. It
     * stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Exit confirmation. Its constructor builds and shows the dialog, so callers discard the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it. Like the close and continue buttons, this leaves
            // isPaused set, so the countdown stays stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before closing, then opens
                    // Clase1ActivityMusculo1. This uses finish(), so only this screen closes and
                    // activities below it in the task remain.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private AdView mBottomBanner;
    /**
     * Passed as the test device to the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The previous name comes from z11, and the current title, description and GIF all use the
        // z15 key.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // load gif file from assets.
         gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and gives it to the view. An IOException is swallowed,
        // leaving the view without bytes while the screen still builds.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // pic Ejercicio
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer2);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        // pic right
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Info ejercicio
        final String fTitulo = ejercicioName;
        final String fDesc = ejercicioDesc;
        final String fVideo = ejercicioVideo;
        final String fGif = ejercicioGif;
        // The captured final copies fill the detail screen's four extras. Opening it pauses the
        // countdown, and onStart on return restarts only the GIF, so continue is needed to resume
        // the timer.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent newIntent = new Intent (Pause_2.this, DetailActivityClases.class);
                newIntent.putExtra("titulo", fTitulo);
                newIntent.putExtra("desc", fDesc);
                newIntent.putExtra("video", fVideo);
                newIntent.putExtra("gif", fGif);
                startActivity(newIntent);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Llamar a propiedades de preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 40, giving milisegundos = 40 × 1000 = 40000 below.
        final String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored while its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before any timer or listener can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        long milisegundos = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before the info dialog is built; only continue resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM1NoEquip dialog = new DialogInfoClasesM1NoEquip(Pause_2.this);
            }
        });

        // Created with a 100 ms interval from 40000 ms. At 10000 ms left the text reads 10000 /
        // 1000 = 10 and the progress is 10000 / (40 × 10) = 25.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            public void onTick(long millisUntilFinished) {
                // Only running ticks update the display and timeRemaining. Otherwise the timer
                // cancels itself, so the value continue restarts from is the last one seen while
                // running.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // while app is paused
                    cancel();
                }
            }

            public void onFinish() {
                // A flag raised after the last tick stops the whistle, speech and navigation.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String sId = ejercicioName;
                    ttsManager.initQueue(sId);
                }

                progressBar.setProgress(0);

                // Opens the exercise without animation. finishAffinity then closes this screen
                // together with the ones beneath it, unlike the arrows' finish().
                Intent myintent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(myintent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Opens the exit dialog and pauses the countdown behind it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text store link through the system chooser.
                Intent myintent = new Intent(Intent.ACTION_SEND);
                myintent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myintent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(myintent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter string when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sId = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sId);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no running tick has stored a value yet, this is 0 and the new timer starts
                // from 0 ms.
                long milisegundos = timeRemaining;
                // Each press of continue cancels any running timer and starts a new one from
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same callbacks as the first timer. For example, resumed at 22500 ms, it
                // shows 22 and a progress of 22500 / 400 = 56. Changes to the tick or finish logic
                // must be made in both copies.
                countDownTimer = new CountDownTimer(milisegundos, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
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
                            final String sId = ejercicioName;
                            ttsManager.initQueue(sId);
                        }

                        progressBar.setProgress(0);

                        Intent myintent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(myintent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer stops only on its next tick, which sees the flag. onFinish also checks
                // the flag in case the end comes first.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sId);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before navigating, so the still-scheduled timer neither
                // updates nor opens MainActivity2 later.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, because this button returns to
                    // MainActivity1.
                    final String sId = ejercicio0Name;
                    ttsManager.initQueue(sId);
                }

                Intent myintent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(myintent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to MainActivity2 at once, speaking the
                // same name the finish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sId = ejercicioName;
                    ttsManager.initQueue(sId);
                }
                Intent myintent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(myintent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the screen returns to view. The timer is not touched, so a pause
     * stays in effect.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is hidden. The countdown keeps running unless a flag was
     * raised.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requests a banner with DEVICE_ID as a test device; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The banner follows the activity's resume, pause and destroy, guarded in case it was
        // never assigned.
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
        // Cancelling here stops the current timer from firing after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
       }
    }
}
