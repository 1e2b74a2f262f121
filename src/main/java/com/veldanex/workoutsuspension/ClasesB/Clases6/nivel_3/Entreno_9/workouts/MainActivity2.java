/*
 * Runs one timed exercise screen in a workout sequence: it loops a GIF from assets, counts down 40
 * seconds with a number and a progress bar, and speaks cues when the "voz" preference is on.
 * Pause, info, share and close actions only set isPaused, and the running CountDownTimer cancels
 * itself on its next tick, while timeRemaining keeps the last value shown. The resume button
 * builds a new timer from timeRemaining. When the countdown ends undisturbed, or the user taps
 * forward or back, the screen announces the next step and replaces itself with a pause screen. The
 * close dialog can instead leave for the training's overview screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Stays null until near the end of onCreate; the handlers that speak only run on clicks, which
     * arrive after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Read by both timers' callbacks. Setting it does not stop a timer directly: the timer's next
     * tick, at most 100 ms later, sees the flag and cancels itself.
     */
    private boolean isPaused = false; // Definir la variable isPaused fuera del método onClick()
    private CountDownTimer countDownTimer;
    /**
     * Set by the back, forward and exit actions so that a timer reaching onFinish cannot navigate
     * as well; the resume button clears it again.
     */
    private boolean isCanceled = false; // Definir la variable isCanceled fuera del contador
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. It sets the total countdown and is also the divisor for
     * the progress value, so changing it rescales both.
     */
    private int duration;
    /**
     * Last millisUntilFinished shown on screen, and the length of the next timer the resume button
     * creates. It is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait avoids the activity being recreated on rotation, which would run
        // onCreate again and start a fresh 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoBoton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog opens; only
                // the resume button restarts the timer.
                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused en true para pausar el contador
                new DialogInfoClases6Nivel3Entreno9(MainActivity2.this);// Clase asignada
            }
        });




        //------------------------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.trx_15); // Nombre Ejercicio Actual
        ejercicioDesc = getResources().getString(R.string.trx_15); // Nombre Ejercicio Actual
        // Asset file name, read into the GIF view below and passed to the detail screen.
        ejercicioGif = "trx_15.gif";
        // Sent as the "video" extra to the detail screen.
        ejercicioVideo = "1vX7DHlMyOo";
        // Spoken when moving forward or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.trx_02); // Nombre Ejercicio Siguiente
        //------------------------------------------------------------------------------------------


        // gifs de ejercicios
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Images ejer11 to ejer15 are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06); // imagen de la lista de ejercicios

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName); // titlulo del ejercicio

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes. If the asset can't be
        // opened, the screen goes on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            }

        // Final local copies that the info listener captures, fixing the values at this point.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc; // Descripcion Larga del ejercicio
        final String gif = ejercicioGif; // gif que se repite en el fondo
        final String video = ejercicioVideo; // id video youtube
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused en true para pausar el contador

                // This activity stays on the back stack, so coming back leaves the timer paused;
                // onStart restarts only the GIF.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds, giving durationMillis = 40 * 1000 = 40000 below.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume only acts while paused, so repeated taps cannot start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Establecer isPaused en false para reanudar el contador
                isCanceled = false; // Establecer isCanceled en false para reanudar el contador
                // The old timer may still be alive if it has not ticked since the pause; with
                // isPaused false again it would keep counting beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer of the remaining length, ticking every 100 ms; for example, a pause
                // at 23,400 ms resumes from 23,400.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { // Verificar si el contador se ha pausado o se ha cancelado
                            cancel(); // Pausar el contador cancelando la instancia actual del CountDownTimer
                        } else {
                            // Integer division truncates, so 39,950 ms shows "39".
                            String secondString = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(secondString);
                            // With duration 40 the divisor is 400: 40,000 ms gives 100 and 20,000
                            // ms gives 50, so the value falls from 100 toward 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends after a pause or cancel must not open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
            }
        });


        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only stops the animation, speaks a cue and sets the flag; the timer
                // stops on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
                isPaused = true;
            }
        });
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops and its onFinish cannot also navigate. The
                // spoken text joins the pause string with the current exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(siguiente + name);
                }
                // Replaces this screen with the previous pause screen, with no transition
                // animation.
                Intent intent = new Intent(MainActivity2.this,// aqui pon la pausa que va antes de este ejercicio
                        Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next_el = (ImageView) findViewById(R.id.right);
        next_el.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the back button, but it announces the next exercise and opens
                // Pause_3, the same target as a natural finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(siguiente + name);
                }
                Intent intent = new Intent(MainActivity2.this,// aqui pon la pausa que va despues de este ejercicio
                        Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView finalizar = (ImageView) findViewById(R.id.buttonClose);
        finalizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance does not need to
                // be kept.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused en true para pausar el contador


            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused en true para pausar el contador
                // Shares plain text through a chooser, after pausing the timer.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // duration * 1000 is computed as an int, then widened: 40 gives 40,000.
        long durationMillis = duration * 1000;

        // Created before the first timer starts. Handlers that speak use it only on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Same callbacks as the resume timer; a change to one must be mirrored in the other, or
        // paused and resumed runs would behave differently.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) { // Verificar si el contador se ha pausado o se ha cancelado
                    cancel(); // Pausar el contador cancelando la instancia actual del CountDownTimer
                } else {
                    String secondString = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(secondString);
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // The countdown begins as soon as the screen is created.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    /**
     * Back is not passed to super, so it never leaves directly; it pauses and shows the close
     * dialog instead.
     */
    public void onBackPressed() {
        // code here to show dialog
        DialogCerrarRutina quit = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true; // Establecer isPaused en true para pausar el contador
    }


    /**
     * Clears the bar and plays a whistle when "pito" is on (the default when unset). It then
     * announces the next exercise, opens Pause_3 without animation and finishes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(siguiente + name);
        }

        startActivity(new Intent(MainActivity2.this,// aqui pon la pausa que va despues de este ejercicio
                Pause_3.class));
        overridePendingTransition(0, 0);
        finish();

    }
    /**
     * Builds an ad request with DEVICE_ID registered as a test device and loads it into the
     * banner; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events.
        mBottomBanner.setAdListener(new AdListener() {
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
        // Resumes the banner with the activity; the null check guards calls made before the banner
        // is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }  // Resume the Response Ad View
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is in the background.
            mBottomBanner.pause();

        }  // Pause ad View
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer callbacks from running after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();

        } // Destroy the ad View
    }
    /**
     * Close-routine dialog; constructing it shows it. The close icon and "continuar" only dismiss
     * it, so the countdown stays paused until the resume button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it just like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the run cancelled, then closes this activity and the ones below it
                    // with the same affinity, and opens the training's overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel3Entreno9.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown at once; there is no reference for later dismissal beyond the listeners above.
            dialog.show();

        }
    }

}
