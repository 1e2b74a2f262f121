/*
 * Shows a rest screen before the next exercise. It displays that exercise's title and GIF and
 * counts down 35 seconds on a text label and a progress bar. When the count ends it plays a
 * whistle and speaks the exercise name, each only if its preference allows it, then opens
 * MainActivity15. The countdown callbacks and every button share the isPaused, isCanceled and
 * timeRemaining fields. Pausing stops the running timer at its next tick, and Continue starts a
 * new timer from the time that was left. The arrow buttons and the close dialog set isCanceled so
 * that an old timer cannot also navigate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    // banner
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * ejercicio0Name is spoken when the left arrow goes back to MainActivity14. ejercicioName is
     * the title, and it is spoken when the pause ends or the right arrow is pressed.
     */
    String ejercicio0Name;
    String ejercicioName;
    private TTSManager ttsManager = null;

    // Timer

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Both timers read these flags on every tick. Setting either one cancels the running timer
     * within about 100 ms and stops its onFinish from opening the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Updated on each unpaused tick, so after a pause it holds the value from the last tick that
     * ran. Continue uses it as the length of the new timer.
     */
    private long timeRemaining = 0;

    // string value
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private GifImageView gifImageView;

    // banner
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so a rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The dialog only pauses. The countdown stays stopped until the Continue button is
        // pressed.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(Pause_15.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // The GIF is loaded by this file name from the app's assets, and the same name is passed
        // on to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        //  titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays without an
        // animation. The rest of onCreate still runs.
        try {
            InputStream streamGif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // ejercicio15 boton
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its pixels with the red colour, which marks
        // this position in the row of exercise icons.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // imagen ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        // titulo ejercicio
        final String title = ejercicioName;
        // descr. ejercicio
        final String desc = ejercicioDesc;
        // gif ejercicio
        final String gif = ejercicioGif;
        // video ejercicio
        final String video = ejercicioVideo;

        // pantalla de información

        // descripcion

        LinearLayout info = findViewById(R.id.info);
        // Opening the description pauses the countdown. When the user comes back, the timer stays
        // stopped until Continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                /** instanciamos el nuevo intent */
                Intent intentDescrip = new Intent(Pause_15.this, DetailActivityClases.class);
                /** insertamos valores */
                intentDescrip.putExtra("titulo", title);
                intentDescrip.putExtra("desc", desc);
                intentDescrip.putExtra("gif", gif);
                intentDescrip.putExtra("video", video);
                /** Iniciamos el activity */
                startActivity(intentDescrip);
            }
        });

        // banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Timer pause    ***********************************************************************
        TextView textPausa = findViewById(R.id.textPausa);textPausa.setText(R.string.preparate);
        // The default preferences hold the "pito" (whistle) and "voz" (speech) switches. Both are
        // treated as on when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds. This value sets the timer length and the divisor for the progress
        // value.
        duration = Integer.parseInt("35");

        // The progress bar is drawn rotated by 180 degrees, so it shrinks from the opposite side
        // as the value falls.
        progressBar = findViewById(R.id.progressBar);progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech helper is set up here, before any timer or button queues text to it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 gives 35000 ms, and the timer below fires a tick every 100 ms.
        final long timeInMilliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // A timer cannot be paused, so a paused or cancelled state ends this timer. Its
                // last remaining time is already stored in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down. For example, 34999 ms
                    // shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 350, so 35000 ms gives 100 and 17500 ms gives
                    // 50. The value falls linearly to 0 over the pause.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // This guard covers a pause that happens after the last tick but before the timer
                // finishes.
                if (isPaused || isCanceled) return;

                // suena pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // texto a voz del Ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // siguiente ejercicio al finalizar pausa
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // finishAffinity closes this activity and the activities below it in the task.
                // Back from MainActivity15 therefore does not return to this pause screen.
                finishAffinity();

            }
        }.start();

        // cerrar ventana
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only shows itself. Pausing here stops the countdown while the dialog
                // is open.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton Share
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Icon click Action
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can be resumed.
                if (!isPaused) return;

                // texto a voz Weiter / next
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here also revives a timer state that the close dialog's
                // other buttons never set.
                isCanceled = false;


                // The old timer is cancelled outright before it is replaced, so its tick cannot
                // react to the cleared flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress still uses the full duration as its scale. A timer
                            // resumed with 10000 ms left therefore starts at 28 instead of 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        // These steps are the same as the first timer's onFinish. A change to one
                        // usually needs the same change in the other.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // texto a voz del Ejercicio
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // siguiente ejercicio al finalizar pausa
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //0 for no animation
                        finishAffinity();

                    }
                }.start();

            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value at which to resume.
                isPaused = true;

                // texto a voz Pause
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving, so the timer stops and its onFinish cannot
                // also start MainActivity15.
                isPaused = true;
                isCanceled = true;

                // texto a voz del Ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // Unlike the timeout path, the arrows use finish(), so only this activity closes
                // and the rest of the back stack stays.
                finish();
            }
        });


        // right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // texto a voz del Ejercicio siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skipping forward opens the same screen the countdown would open, without the
                // whistle.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

    }


    // reinicia el gif al volver
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while isPaused is still true.
        gifImageView.startAnimation();
    }

    // para el gif si salimos
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // cerrar la rutina
    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen. It opens the close dialog and
        // pauses the countdown instead.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //****************************************************************************************

    private class DialogCerrarRutina {
        /**
         * The constructor builds the dialog and shows it straight away, so creating the object is
         * enough to display it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled, so a tap outside it or Back just dismisses it and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the Continue button only dismiss the dialog. The user still needs
            // the screen's Continue button to restart the timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any timer callback from navigating while this screen closes
                    // and the training overview opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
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


    //****************************************************************************************
    // banner
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads.
        final AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adBottomRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events have no
        // effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    // banner
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null)
        {
            // The banner's pause and resume follow the activity's pause and resume.
            mBottomBanner.resume();
        }

    }

    // banner
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    // banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops callbacks that would otherwise touch views or start activities
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
