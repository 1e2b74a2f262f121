/*
 * Runs one timed exercise screen. It shows a fixed image, the exercise name and a looping GIF read
 * from assets, then counts down 35 seconds on a text view and a reversed progress bar. The
 * isPaused and isCanceled flags are shared by every button handler and by both timers. Setting
 * either flag makes the running timer cancel itself on its next tick and makes its onFinish do
 * nothing, while the continue button builds a new timer from timeRemaining. The arrow buttons and
 * the natural end finish this activity and open Pause_8 or Pause_9, with speech and a whistle
 * gated by the "voz" and "pito" preferences. The close button and the back key share one dialog
 * that can leave for Clase4Nivel1Entreno2, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Countdown length in whole seconds. It sets the timer's start in milliseconds and is also the
     * progress divisor, so changing it rescales both.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and arrow handlers, and cleared only by the
     * continue button. While it is true, a tick cancels the timer instead of updating the views.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the routine is being left, and cleared again by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. Continue restarts
     * from this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and raises isPaused, so the timer cancels itself on its next tick.
                // Nothing here clears the flag, so resuming goes through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(MainActivity8.this);
            }
        });

        // Obtener el nombre, descripción y archivo GIF del ejercicio desde los recursos de cadena
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";
        ejercicioNext = getResources().getString(R.string.trx_07);

        // Establecer la imagen del ejercicio
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        // Establecer el nombre del ejercicio en el TextView
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Configurar el GifImageView para mostrar la animación del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. On IOException the view
        // simply shows no animation and the countdown still runs.
        byte[] bytes;

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Copiar los datos del ejercicio para pasarlos a la pantalla de detalle
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        // The shared layout holds more exercise icons than this screen uses, so ejer11 to ejer15
        // are removed from the layout with GONE.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35, so the first timer starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks while the timer runs are ignored, which keeps a second timer from being
                // started alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Establecer isCanceled a false cuando se inicia el temporizador
                long remainingTime = timeRemaining;
                // The old timer is cancelled before it is replaced, so only one set of callbacks
                // writes to the views and to timeRemaining.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar si el temporizador está pausado o cancelado
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates the seconds, so 34900 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 gives 50 and anything below 350
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si isPaused o isCanceled es true
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Covers a pause or cancel that lands after the last tick, so pausing or
                        // leaving never also triggers the automatic move to Pause_9.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice preference defaults to on when it has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer directly. The flag makes the next tick cancel
                // it, which leaves timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving, so the old timer's onFinish cannot also
                // open Pause_9. Speech joins the pausa string directly to the current exercise
                // name, then Pause_8 starts with no transition and this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(text + nombre);
                }
                // Crear un nuevo Intent para iniciar la nueva actividad
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);

                // Iniciar la nueva actividad
                startActivity(intent);

                // Desactivar la animación de transición
                overridePendingTransition(0, 0);

                // Finalizar la actividad actual
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the left arrow, but it announces ejercicioNext and opens Pause_9,
                // the same screen the natural end of the countdown opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(text + nombre);
                }
                // Crear un nuevo Intent para iniciar la nueva actividad
                Intent intent2 = new Intent(MainActivity8.this, Pause_9.class);

                // Iniciar la nueva actividad
                startActivity(intent2);

                // Desactivar la animación de transición
                overridePendingTransition(0, 0);

                // Finalizar la actividad actual
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the close dialog and pauses the countdown, so the user has to press
                // continue to resume after dismissing it.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown the same way, because the chooser covers the
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String aux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, aux);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are registered. Their handlers run only after onCreate
        // returns, so ttsManager is set by the time any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear un nuevo CountDownTimer
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This is the first timer, with the same tick and finish logic as the one built in
                // continue. It starts at the end of onCreate, after textView and progressBar are
                // assigned, because onTick writes to both.
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView y el ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si isPaused o isCanceled es true
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // As in the continue timer, a pause or cancel raised after the last tick stops the
                // move to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even when isPaused is true, but
        // the countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Abrir el cuadro de diálogo para cerrar la rutina
        new DialogCerrarRutina(MainActivity8.this);
        // The back key does not finish the activity. It shows the close dialog and pauses, like
        // the close button.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor. Callers create it and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Crear un nuevo Dialog
            final Dialog dialog = new Dialog(context);

            // Quitar el título del Dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Dismissing it by back or by an outside tap acts like the close icon or the continue
            // button: the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Establecer OnClickListener para el botón de cerrar
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raised so that any late callback from the paused timer does nothing while
                    // the activity is going away.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity. Clase4Nivel1Entreno2 is then started as a new screen.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Mostrar el Dialog
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small value such as 1 showing.
        progressBar.setProgress(0);
        // The whistle preference, like the voice one, defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Announces the next exercise, then opens Pause_9 with no transition and finishes, the
        // same as the right arrow.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(text + nombre);
        }
        // Crear un nuevo Intent para iniciar la nueva actividad
        Intent intent2 = new Intent(MainActivity8.this, Pause_9.class);

        // Iniciar la nueva actividad
        startActivity(intent2);

        // Desactivar la animación de transición
        overridePendingTransition(0, 0);

        // Finalizar la actividad actual
        finish();
    }

    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events do not change the screen.
        mBottomBanner.setAdListener(new AdListener(){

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
        // Forwards the lifecycle to the banner, with a null check that guards against a missing
        // view.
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
        // Cancels the timer so that none of its callbacks touch views or start another screen
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
