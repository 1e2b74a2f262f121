/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise title, a muscle image
 * and a looping GIF from the app assets, then counts down 25 seconds on a reversed progress bar
 * and a seconds label. When the countdown ends it can play a whistle and speak the next exercise
 * name, then opens Pause_5. The click handlers and the timer callbacks share the flags isPaused
 * and isCanceled and the value timeRemaining; pausing stops the running timer, and continuing
 * starts a new timer from the saved remainder. The shared preferences "voz" and "pito" decide
 * whether speech and the whistle are used, and a confirmation dialog guards leaving the routine.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.pause.Pause_4;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner so this device is registered as an ad
     * test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    // Initialize Timer
    private int duration;
    /**
     * Progress bar, label and speech manager are assigned near the end of onCreate, after the
     * listeners that use them are attached; the listeners only fire once onCreate has returned.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself on its next tick and lets continuar resume
     * it; isCanceled also blocks onFinish from moving to the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Toolbar image slots that this exercise hides.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Text, GIF asset name and video id for this exercise; ejercicioNext is the name spoken
        // when moving on to the following exercise.
        ejercicioName = getResources().getString(R.string.est_18);
        ejercicioDesc = getResources().getString(R.string.Desc_est_18);
        ejercicioGif = "est_18.gif";
        ejercicioVideo = "pkzm1ktbjrc";
        ejercicioNext = getResources().getString(R.string.est_22);

        //----------------------------------- TOOLBAR --------------------------------------//

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // GONE removes each slot from layout, so the remaining toolbar images take up the freed
        // space.
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //----------------------------------- IMG MUSCULO --------------------------------------//

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_06);

        //----------------------------------- TITULO --------------------------------------//

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //----------------------------------- GIF --------------------------------------//

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened the IOException is swallowed and the screen keeps running without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //----------------------------------- INFO --------------------------------------//

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The view with id ejer4 gets the tool_8 icon.
        ImageView tool_8 = (ImageView)findViewById(R.id.ejer4);
        tool_8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick; the
        // user resumes with continuar on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; 25 gives a total of 25000 ms below and a progress divisor of
        // 250.
        duration = Integer.parseInt("25");

        //--------------------------------- BANNER ----------------------------------------//

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //--------------------------------- CONTINUAR ESPERA ----------------------------------------//

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a second timer is never started
                // alongside the active one.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it again.
                isCanceled = false;

                // The old timer is cancelled before the field is replaced so only one timer drives
                // the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanuda manualmente el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer: ticks every 100 ms, and a tick that
                        // sees a pause or cancel stops the timer, leaving timeRemaining at the
                        // previous tick's value.
                        if (!isPaused && !isCanceled) {
                            // Actualiza el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Calcula el progreso y lo asigna al ProgressBar
                        int progress = (int) ((millisUntilFinished) / (duration * 10));
                        // Progress is remaining ms divided by duration*10, which is 100 at the
                        // full 25000 ms and falls to 0; resuming at 12500 ms gives 12500/250 = 50.
                        progressBar.setProgress(progress);

                        // Actualiza el tiempo restante
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Cancelar o pausar el temporizador
                        cancel();
                    }
                }

                public void onFinish() {
                    // A timer that was paused or cancelled must not advance to the next screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish(); // Llama al método para manejar el final de la cuenta regresiva
                }
            }.start();
                // Speech defaults to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        //--------------------------------- PAUSA ----------------------------------------//

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown itself stops only on its next tick, when it sees isPaused;
                // timeRemaining keeps the last value for continuar.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        //--------------------------------- PLAY ANTERIOR ----------------------------------------//

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el temporizador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(mensaje + ejer);
                }

                // Iniciar la actividad 'Pause_4'
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant; finish drops this
                // screen from the back stack so Back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //--------------------------------- PLAY SIGUIENTE ----------------------------------------//
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el temporizador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //text to speech
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(mensaje + ejer);
                }

                // Iniciar la actividad 'Pause_5'
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //--------------------------------- CERRAR RUTINA ----------------------------------------//

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the dialog immediately; the reference is
                // not needed afterwards. The countdown stays paused whichever button is chosen,
                // until continuar is tapped.
                MainActivity4.DialogCerrarRutina cdd = new MainActivity4.DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //--------------------------------- SHARE ----------------------------------------//

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise, like the info screen, so time does not run out
                // while the chooser is open.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //------------------------ Reverse progress bar -------------------------//
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is 25, so the product is 25000 ms; the int multiply stays far from overflow for
        // second counts of this size.
        long totalDuration = duration * 1000; // Duración total en milisegundos.

        // Configura el temporizador con intervalos de 100 ms.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                // Actualiza el TextView con el tiempo restante
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Calcula el progreso y lo asigna al ProgressBar
                int progress = (int) ((millisUntilFinished) / (duration * 10));
                progressBar.setProgress(progress);

                // Actualiza el tiempo restante
                timeRemaining = millisUntilFinished;
            } else {
                // Detener la ejecución del temporizador anterior
                cancel();
            }
        }

            public void onFinish() {
                // Cancelled or paused timers return here without acting, so only a countdown that
                // ran out navigates forward.
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Llama al método para manejar el final de la cuenta regresiva
            }
    }.start();
}

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the screen becomes visible and stopped when it is hidden,
        // so it does not animate in the background.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //--------------------------------- DIALOGO ----------------------------------------//

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it never closes the screen directly; it pauses the
        // countdown and asks for confirmation through the dialog.
        MainActivity4.DialogCerrarRutina cdd = new MainActivity4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; it has no other members. Cerrar
     * and Continuar only dismiss, while Salir ends the routine and returns to Clase6Activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or a tap outside also dismisses it, which has the same effect
            // as Continuar.
            dialog.setCancelable(true);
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
                    // isCanceled is set before finishing so any timer still alive cannot fire
                    // onCountdownFinish and open Pause_5 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Activity.class));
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

    //--------------------------------- SGTE EJERCICIO ----------------------------------------//

    private void onCountdownFinish() {
        // Clears the bar, then whistles if "pito" is on (default true), announces the next
        // exercise if "voz" is on, and replaces this screen with Pause_5 without animation.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            //sound on
            SoundPool.playWhistle(getApplicationContext());
        }
// for speaking text
        if (sharedPref.getBoolean("voz", true)) {
            //text to speech
            String mensaje = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            // The pause phrase and the next exercise name are joined directly, with no separator
            // added here.
            ttsManager.initQueue(mensaje + ejer);
        }

        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //--------------------------------- BANNER ----------------------------------------//

    private void setUpBottomBanner(){
        // The request carries DEVICE_ID as a test device; the listener's callbacks do nothing, so
        // ad events do not affect the exercise.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Banner ad resume and pause follow the activity lifecycle; the null checks cover calls
        // made before the banner is found.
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
        // Cancelling here stops a timer that is still running from touching the views or
        // navigating after the activity is destroyed; the banner is destroyed to release its
        // resources.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
