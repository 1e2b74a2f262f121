/*
 * Shows a timed rest screen before the next exercise. It displays that exercise's name and an
 * animated GIF loaded from assets, then runs a 35-second countdown shown as whole seconds and as a
 * draining progress bar. When the countdown ends it can whistle and speak the name, depending on
 * preferences, then opens MainActivity15. All click handlers share the flags isPaused and
 * isCanceled, plus timeRemaining and countDownTimer. Pausing only sets a flag, so the running
 * timer cancels itself on its next tick. Continuar then starts a fresh timer from timeRemaining,
 * and the arrows jump straight to the previous or next workout screen.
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is the name spoken when going back to MainActivity14; ejercicioName is the
     * one spoken when moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate; the progress formula divides by duration
     * * 10, so it must stay above zero.
     */
    private int duration;
    private TextView textView;

    /**
     * Read by every onTick and onFinish. When true, the current timer cancels itself and never
     * navigates; only the Continuar button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrows or the exit dialog). The ticks and onFinish treat
     * it like isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is written only by onTick, so it holds the last remaining time seen before a
     * pause; Continuar uses it as the length of the new timer.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Every control that opens something over the countdown stops the GIF and sets
                // isPaused, so the countdown cannot finish and navigate away while the user is
                // elsewhere.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty; the rest of the screen still works.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView imageViewEjer =  findViewById(R.id.ejer15);
        imageViewEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every visible pixel in the red colour.
        imageViewEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewImagen =  findViewById(R.id.image);
        imageViewImagen.setImageResource(R.drawable.clases_b_05);

        // Copied into final locals because the anonymous listener below reads them when it builds
        // the detail Intent.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonVideo = findViewById(R.id.info);
        buttonVideo.setOnClickListener(new View.OnClickListener() {
            //abrimos la card de informacion
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches read below; both default to true
        // when the key has never been saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duracion en segundos
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so it drains from the opposite
        // side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // declarar voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so the product is computed in int before it is widened to long; 35 *
        // 1000 gives 35000 ms.
        long millisInFuture = duration * 1000; // convertir segundos a milisegundos
        long countDownInterval = 100; // intervalo de actualización en milisegundos

        // onTick gets the remaining milliseconds and updates the UI at most every
        // countDownInterval; onFinish decides whether to move on.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // actualizar la interfaz de usuario con el tiempo restante
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows "34" and any value under 1000
                    // ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0..100: the divisor is 35 * 10 = 350, so 35000
                    // ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guarda el tiempo restante si se pausa o cancela el contador
                } else {
                    // Setting isPaused or isCanceled makes this timer cancel itself on its next
                    // tick. timeRemaining therefore holds the last unpaused tick, which can be up
                    // to one 100 ms interval old.
                    cancel(); // cancelar el contador si se pausa o cancela
                }
            }

            public void onFinish() {
                // The flags are checked here too, so a timer that reaches its end after a pause or
                // exit does not whistle, speak or open the next screen.
                if (isPaused || isCanceled) return;
                // acciones a realizar cuando el contador llegue a cero
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so MainActivity15 becomes the root and back does not return to
                // this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only shown here; the countdown stays stopped until the user picks
                // Continuar on the main screen or leaves through the dialog.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"); //link a la app en googleplay
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            //reanudamos el contador con el tiempo restante
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running; without this check a second timer could
                // be started next to the first one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick recorded before the pause, for example 21400 ms,
                // rather than from the full duration.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // intervalo de actualización en milisegundos

                // The old timer normally cancelled itself already; cancelling it again makes sure
                // only the new timer can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        // actualizar la interfaz de usuario con el tiempo restante
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration keeps its original value here, so a resumed bar continues
                            // on the same 0..100 scale instead of starting again from full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guarda el tiempo restante si se pausa o cancela el contador
                        } else {
                            cancel(); // cancelar el contador si se pausa o cancela
                        }
                    }

                    public void onFinish() {
                        // Same end-of-countdown steps as the first timer: optional whistle,
                        // optional spoken name, then open MainActivity15 and clear the task.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // acciones a realizar cuando el contador llegue a cero
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and freezes the GIF; the running timer stops on its next
        // tick, and timeRemaining keeps the last value it recorded.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String audioPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(audioPausa);
                }
            }
        });

        ImageView flechaIzq = findViewById(R.id.left);
        flechaIzq.setOnClickListener(new View.OnClickListener() {
            //volvemos al ejercicio anterior
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // and its onFinish cannot open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String audioSiguiente = ejercicio0Name;
                    ttsManager.initQueue(audioSiguiente);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same as the back arrow, but it goes forward to the screen the countdown would have
        // opened, using plain finish() rather than finishAffinity().
        ImageView flechaDer = findViewById(R.id.right);
        flechaDer.setOnClickListener(new View.OnClickListener() {
            //pasamos al siguiente ejercicio
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String audioSiguiente = ejercicioName;
                    ttsManager.initQueue(audioSiguiente);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * The GIF restarts whenever the activity becomes visible again; this does not change isPaused
     * or the countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it shows the same exit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can set isCanceled and call finish() on the enclosing
     * activity; all the work happens in the constructor, which builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, the same as the close icon
            // or Continuar; in all of these cases isPaused stays true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled so it cannot navigate, closes this screen
                    // and opens Clase5Nivel3Entreno6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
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
     * Loads a banner ad with DEVICE_ID registered as a test device; both listener callbacks are
     * empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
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
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy calls follow this activity's lifecycle; the null
        // checks cover any case where the banner was never assigned.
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

    /**
     * Cancelling here stops the timer from calling onTick or onFinish on an activity that has
     * already been destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
