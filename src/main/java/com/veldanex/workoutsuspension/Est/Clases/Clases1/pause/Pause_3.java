/*
 * Runs a 30-second rest countdown before the next exercise of a routine. It shows the next
 * exercise's title and GIF, and when time runs out it announces that exercise and opens
 * MainActivity3. The pause, continue, info, share, close, previous and next controls share the
 * isPaused and isCanceled flags with the countdown. They only set those flags, and the running
 * timer cancels itself on its next tick; continue then builds a fresh timer from timeRemaining.
 * Lifecycle callbacks start and stop the GIF and pass state to the ad banner, and onDestroy
 * cancels whichever timer cTimer holds.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Countdown length in whole seconds, also used as the divisor base for the progress value, so
     * it must not be zero.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this ID
     * get test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the countdown; the running timer's next tick sees it and
     * cancels, and only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer cTimer;
    /**
     * Set when the screen is being left (previous, next, or exit from the dialog), so a late tick
     * cancels and onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue control restarts from this value,
     * and it stays 0 until the first such tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Title of the previous exercise, spoken only by the previous-exercise control.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Indicator views ejer8 to ejer15, all set to GONE in onCreate.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Mantenemos la pantalla de la app en orientación portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        // The titles and description come from string resources, while ejercicioGif names a file
        // in assets rather than a drawable.
        this.ejercicio0Name = this.getResources().getString(R.string.est_11);
        this.ejercicioName = this.getResources().getString(R.string.est_22);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_est_22);
        this.ejercicioGif = "est_22.gif";
        this.ejercicioVideo = "eDT5JzUUG2M";


        // GONE rather than INVISIBLE, so the eight hidden views take no space in the layout.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Cambiar ejercicio en la parte alta
        final TextView myTitle = findViewById(R.id.titulo);
        myTitle.setText(this.ejercicioName);

        //Mostrar GIF
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // IOUtils reads the whole asset stream into memory for setBytes; on IOException the
            // GIF view stays empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The local named ejer1 refers to the view with id ejer3; SRC_IN keeps the icon's shape
        // and replaces its colours with colorRojo.
        ImageView ejer1 = findViewById(R.id.ejer3);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView ejer_image = findViewById(R.id.image);
        ejer_image.setImageResource(R.drawable.est_clases_01);

        // These final locals copy the fields for the anonymous listeners below; inside onCreate
        // they shadow the fields and hold equal values.
        final String ejercicioName = this.ejercicioName;
        final String ejercicioDesc = this.ejercicioDesc;
        final String ejercicioGif = this.ejercicioGif;
        final String ejercicioVideo = this.ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen; on return it stays paused
                // until the continue control is tapped, although onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        // Must be assigned before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // "30" parses to duration = 30 seconds, so timeInMillis below is 30000.
        String STime = "30";
        duration = Integer.parseInt(STime);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed while its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised here, before any control or onFinish can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so duration * 1000 is computed as an int before widening to long; 30
        // gives 30000.
        long timeInMillis = duration * 1000;
        cTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Every pause or exit control only sets isPaused or isCanceled, and the next tick
                // stops the timer itself. This also keeps onFinish from firing after the user has
                // already left.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates: 29950 ms shows 29, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 30 the divisor is 300, so 30000 ms gives 100, 15000 gives 50
                    // and 0 gives 0, which makes the value the percentage of time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Guards against a pause or exit that came after the last tick; otherwise the
                // whistle and MainActivity3 could still start after the user paused or left.
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so the whistle and voice are on unless the
                // user has stored false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAlt = ejercicioName;
                    ttsManager.initQueue(ejercicioAlt);
                }
                progressBar.setProgress(0);
                // Same destination as the next-exercise control; overridePendingTransition(0, 0)
                // drops the switch animation.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, whereas the previous and next controls only call finish.
                finishAffinity();
            }
        }.start();

        //Cerrar rutina
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog by itself, so no instance is kept;
                // the countdown halts on its next tick through isPaused.
                new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser; because it also pauses, the
                // countdown waits for continue after sharing.
                String playStoreLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping continue while the countdown is running does nothing, so a second timer
                // is never started next to the live one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String stringContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case it has not yet reached the tick that would cancel
                // it.
                if (cTimer != null) {
                    cTimer.cancel();
                }
                //Reanudar cuenta atrás con el tiempo restante
                cTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same finish path as the first timer: whistle, spoken name, then
                    // MainActivity3 and finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioAlt = ejercicioName;
                            ttsManager.initQueue(ejercicioAlt);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the live timer cancels on its next tick, and timeRemaining
                // keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stringPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringPausa);
                }
            }
        });

        //Ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so a pending tick cancels and onFinish returns, since this
                // activity is about to finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's title and returns to MainActivity2.
                    String ejercicioAlt = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAlt);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ejercicio siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to MainActivity3, the same screen
                // onFinish opens, but with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAlt = ejercicioName;
                    ttsManager.initQueue(ejercicioAlt);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Cerrar actividad
    private class DialogCerrarRutina {
        /**
         * setCancelable(true) lets back dismiss the dialog; like the close and continue buttons,
         * this leaves isPaused set, so the user resumes with the continue control on the main
         * screen.
         */
        private DialogCerrarRutina(Context context) {
            // Ventana para confirmar la salida de la rutina
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // a window background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes a pending tick cancel and onFinish return before this
                    // activity finishes and Clase1Activity starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1Activity.class));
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

    /**
     * Back does not leave directly: it opens the exit dialog and halts the countdown the same way
     * the close control does.
     */
    @Override public void onBackPressed() {
        new Pause_3.DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Start Gif
    @Override protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    //Stop Gif
    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Banner inferior
    private void setUpBottomBanner() {
        // Registering the test device only changes which ads the request returns; the listener
        // callbacks below are empty.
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

    //Reactivar Banner
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Pairs with the pause call in onPause, so the banner follows the activity's
            // foreground state.
            mBottomBanner.resume();
        }
    }

    //Parar Banner
    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Destruir Banner
    @Override public void onDestroy() {
        super.onDestroy();
        // Continue cancels the previous timer before replacing cTimer, so cancelling the latest
        // one here is enough to stop the countdown when the activity is destroyed.
        if (cTimer != null) {
            cTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
