/*
 * Runs a timed rest before the next exercise of a routine. onCreate loads the next exercise's
 * name, description, video id and GIF, wires every button, and starts a 35-second countdown whose
 * ticks update a seconds counter and a progress bar. The timers and the click handlers share
 * isPaused, isCanceled and timeRemaining: a pausing action only sets a flag, the running timer
 * cancels itself on its next tick, and Continue starts a fresh timer from the saved time. An
 * unpaused finish plays a whistle and speaks the exercise name as the preferences allow, then
 * opens MainActivity8; the arrow buttons jump to MainActivity7 or MainActivity8 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between two exercises. It counts down before opening MainActivity8, shows the next
 * exercise's GIF and details, and lets the user pause, continue, skip forward or back, or leave
 * the routine.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before the countdown starts, so every handler that
     * queues speech finds it ready.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last active tick; Continue starts its new timer from this value.
     */
    private long timeRemaining;
    /**
     * Rest length in seconds; it sets the first timer's length and is the divisor base for the
     * progress value.
     */
    private int duration;
    /**
     * Set by pause, info, details, share, close, back and the arrows; only Continue clears it, so
     * the countdown stays stopped until Continue is pressed.
     */
    private boolean isPaused = false;
    /**
     * Always holds the latest timer, because Continue replaces it, so onDestroy cancels the one
     * that may still be running.
     */
    private CountDownTimer Countdownpausaconcorrer;
    /**
     * Set when the screen is left through the arrows or the exit dialog; onFinish checks it too,
     * so a timer can never navigate after the user has left.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    /**
     * Only the left arrow uses this, speaking it as the exercise it returns to.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Step icons in the layout; in this class only ejer8 and ejer11 to ejer15 are looked up.
     */
    ImageView ejer7, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown from 35.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //BOTÓN INFO_CLASES
        final ImageView buttoninfo = findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog does not clear this flag, so the countdown stays paused after
                // the dialog closes.
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno7(Pause_8.this);
            }
        });

        // Esto es el ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z49);

        // Esto es el siguiente ejercicio
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // Passed only to the detail screen as its "video" extra.
        ejercicioVideo = "RbeZLKiAk50";
        // Asset file name read into the GIF view below.
        ejercicioGif = "z74.gif";

        ejer11 = findViewById(R.id.ejer11);
        // GONE rather than INVISIBLE, so the hidden icons take no room in the layout.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Dibujar gif animado
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory; on an
            // IOException the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicios
        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo, marking ejer8.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise through the keys titulo, desc, gif and
                // video.
                Intent detailIntent = new Intent(Pause_8.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        //ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXTO PAUSA
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds of rest.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total of duration * 1000, that is 35000 ms, with 100 as the tick step.
        Countdownpausaconcorrer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinish) {
                if (!isPaused && !isCanceled) { // Verificar si la cuenta atrás está pausada o cancelada
                    // Integer division shows whole seconds rounded down, so 34999 ms reads 34.
                    textView.setText("" + millisUntilFinish / 1000);
                    // millis / (duration * 10) is millis / 350 here: 35000 gives 100, 17500 gives
                    // 50 and anything under 350 gives 0.
                    int progress = (int) (millisUntilFinish / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinish; // Actualizar el tiempo restante
                } else {
                    // A paused or cancelled timer stops itself on its first tick after the flag is
                    // set, leaving timeRemaining at the last active value.
                    cancel(); // Cancelar la cuenta atrás si está pausada o cancelada
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after a pause or exit within the last tick.
                if (isPaused || isCanceled) return;
                // Both sound preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaconcorrer = ejercicioName;
                    ttsManager.initQueue(pausaconcorrer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, not
                // just this one.
                finishAffinity();
            }
        };
        Countdownpausaconcorrer.start();

        //BOTÓN CERRAR
        final ImageView bontoncerrar = findViewById(R.id.buttonClose);
        bontoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is paused as well, so the dialog's close and continue buttons only
                // dismiss it, and Continue is still needed to resume.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BONTON COMPARTIR
        final ImageView bontoncompartir = findViewById(R.id.buttonShare);
        bontoncompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share offered through a system chooser; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BONTON CONTINUAR
        final ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (Countdownpausaconcorrer != null) {
                    // Needed because the flags were just cleared: a timer paused less than a tick
                    // ago has not cancelled itself yet and would otherwise run on next to the new
                    // one.
                    Countdownpausaconcorrer.cancel();
                }
                // Uses the same duration divisor, so the bar resumes at its old level: paused at
                // 20000 ms it shows 20000 / 350 = 57.
                CountDownTimer Countdownpausa = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinish) {
                        if (!isPaused && !isCanceled) { // Verificar si la cuenta atrás está pausada o cancelada
                            textView.setText("" + millisUntilFinish / 1000);
                            int progress = (int) (millisUntilFinish / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinish; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar la cuenta atrás si está pausada o cancelada
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String pausaconcorrer = ejercicioName;
                            ttsManager.initQueue(pausaconcorrer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                Countdownpausa.start();
                // Stored so a later pause and onDestroy reach the timer that is now running.
                Countdownpausaconcorrer = Countdownpausa;
            }
        });

        //BONTON PAUSA
        final ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing only sets the flag; the running timer stops itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        //BOTÓN EJERCICIO ANTERIOR
        final ImageView botonanterior = findViewById(R.id.left);
        botonanterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer cancels itself on its next tick and never
                // reaches onFinish. Without this it would start MainActivity8 a second time after
                // this screen has closed.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anterior = ejercicio0Name;
                    // Speaks the name of the exercise being returned to.
                    ttsManager.initQueue(anterior);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        //BOTÓN EJERCICIO SIGUIENTE
        final ImageView botonsiguiente = findViewById(R.id.right);
        botonsiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Same reason as for the left arrow: the running timer must never reach onFinish
                // after this screen has closed.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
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
        // The GIF restarts whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it pauses the countdown
        // and asks through the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Each call builds a new request with the test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad loading and closing change nothing on screen.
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
        if (mBottomBanner != null) {
            // Keeps the banner's pause and resume in step with the activity lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner does not touch the countdown, which keeps running in the
            // background.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so it cannot open MainActivity8 after this activity is
        // destroyed.
        if (Countdownpausaconcorrer != null) {
            Countdownpausaconcorrer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog; callers keep no reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses the dialog, leaving the countdown paused
            // just as the close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Makes any running timer cancel itself on its next tick and skip onFinish.
                    isCanceled = true;

                    dialog.dismiss();
                    Pause_8.this.finish();
                    // The exit leads to Clase6Nivel2Entreno7 and does not advance the routine.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
