/*
 * Drives a single timed exercise in a workout sequence. It shows the exercise animation read from
 * assets, counts 35 seconds down on a label and a rotated progress bar, and then opens the
 * following rest screen with an optional whistle and voice cue. Pause, info, share and exit
 * controls only set the shared isPaused or isCanceled flags; the CountDownTimer checks them on
 * each tick and cancels itself. Continue replaces the timer with one that starts from
 * timeRemaining, and the back, forward, exit and completion paths each start another screen and
 * finish this one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    /**
     * Assigned near the end of onCreate; every handler that speaks runs after onCreate has
     * returned, so it is initialised by then.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Seconds for this exercise; it sets both the timer length and the progress divisor, so a
     * change rescales the label and the bar together.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by each interrupting control; the timer cancels itself in onTick when it reads this as
     * true, rather than being cancelled by the control.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Signals that the activity is leaving; onFinish checks it so a stale timer cannot open the
     * next rest screen after back, forward or exit.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds remaining at the last unpaused tick; written only in onTick and read by
     * continue as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Filled in onCreate; the name and next-exercise strings feed the spoken cues later on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before showing the info dialog; the running timer stops itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(MainActivity6.this);
            }
        });

        // ejercicioNext is used only for speech, in the forward button and in onCountdownFinish.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageViewFondoSerie = findViewById(R.id.image);
        imageViewFondoSerie.setImageResource(R.drawable.clases_06);

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the full asset into a byte array for the GIF view; if opening it throws an
        // IOException the view shows nothing and onCreate continues, so the clock still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final locals so the anonymous listener below can capture them; they become the detail
        // screen extras titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageViewImagenEjercicio = findViewById(R.id.ejer6);
        imageViewImagenEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btninformacionejercicio;
        btninformacionejercicio = findViewById(R.id.info);

        btninformacionejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen; when the user comes back, onStart
                // restarts the animation but the countdown waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Codigo para usar las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo del ejercicio
        String tiempoejercicio = "35";
        // duration is always 35 here, so the initial timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(tiempoejercicio);

        //Anuncio inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the lookup of mBottomBanner, since setUpBottomBanner uses it straight away.
        setUpBottomBanner();

        ImageView btncontinuar;
        btncontinuar = findViewById(R.id.continuar);

        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Early return while running, so a press during the countdown does not reset the
                // timer or replay the cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first means only one timer updates the views; the new
                // one lasts what remained at the last unpaused tick, for example 12700 ms if the
                // label read 12 at the pause.
                long timeRemainingCopy = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // When paused or cancelled the timer cancels itself here; this is where a
                        // pause actually takes effect.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is 35 * 10 = 350, so 35000 ms maps to 100, 7000 ms to 20
                            // and under 350 ms to 0; the label shows whole seconds by integer
                            // division, so 999 ms shows 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                       // Stops a timer that ran out while paused or while leaving from navigating.
                       if (isPaused || isCanceled) return;
                       onCountdownFinish();
                    }
                }.start();
                //Segun preferencia anuncia por voz que se continua
                if (sharedPref.getBoolean("voz", true)) {
                    // voz is read with a default of true, so cues play unless the user has
                    // switched them off.
                    String voz_sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz_sn_weiter);
                }
            }
        });

        ImageView btnpausar;
        btnpausar = findViewById(R.id.pausa);

        btnpausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz_sn_pause);
                }
                // Only the flag is set; the next tick cancels the timer, freezing timeRemaining at
                // that tick for continue.
                isPaused = true;
            }
        });

        ImageView btnatras;
        btnatras = findViewById(R.id.left);

        btnatras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so remaining ticks cancel the timer and onFinish does
                // nothing once the previous rest screen starts.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_pausa = getResources().getString(R.string.pausa);
                    // The pausa string and the exercise name are joined directly, so any spacing
                    // has to be in the resource text.
                    ttsManager.initQueue(voz_pausa + ejercicioName);
                }
                // Going back leads to Pause_6, the rest before this exercise. Skipping forward and
                // the timer finishing both lead to Pause_7.
                Intent intent = new Intent(MainActivity6.this,Pause_6.class);
                startActivity(intent);
                // No transition animation, and finish drops this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnadelante;
        btnadelante = findViewById(R.id.right);

        btnadelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_pausa = getResources().getString(R.string.pausa);
                    // Matches the cue in onCountdownFinish, so skipping forward sounds the same as
                    // finishing normally.
                    ttsManager.initQueue(voz_pausa + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity6.this,Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btncerrar;
        btncerrar = findViewById(R.id.buttonClose);

        btncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the clock remains
                // stopped until the main continue button is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnshare;
        btnshare = findViewById(R.id.buttonShare);

        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise like the other overlays before the system chooser opens; the
                // chooser title is fixed English text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Reloj
        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation draws the bar from the opposite end as progress drops from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Built after the listeners are registered; none of them can run before this line.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Tiempo en milisegundos
        long durationInMillis = duration * 1000;
        // Initial 35000 ms timer ticking every 100 ms; its callbacks are copied in the continue
        // handler, so both must be kept in step.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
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
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    //Inicia el GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Called after onCreate and on every return to the screen, so the animation restarts even
        // while the clock is paused.
        gifImageView.startAnimation();
    }
    //Pausa el GIF
    @Override
    protected void onStop() {
        super.onStop();
        // isPaused is left unchanged here, so hiding the screen stops the animation but not the
        // countdown.
        gifImageView.stopAnimation();
    }
    //Codigo para customizar el boton atras
    @Override
    public void onBackPressed() {
        // Without a super call, back never closes the screen; it opens the exit dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Clase para el cuadro de dialogo de cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog; callers create it only for that effect and
         * keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled, then finishAffinity closes this activity and
                    // those below it with the same affinity, and the routine's screen is opened
                    // again from the application context.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //Metodo para la alerta del reloj al finalizar el tiempo
    private void onCountdownFinish() {
        // Explicitly empties the bar, since the last tick can leave a value like 1 if it fired at
        // 400 ms.
        progressBar.setProgress(0);
        // pito defaults to true when the preference has never been written.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz_pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(voz_pausa + ejercicioNext);
        }
        // Finishing after starting the rest screen keeps the completed exercise off the back
        // stack.
        startActivity(new Intent(this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }
    //Metodo para pedir iniciar el banner
    private void setUpBottomBanner() {
        // Requests an ad for the banner with DEVICE_ID registered as a test device.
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
    //Metodos para el ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();
        // Null check so forwarding the lifecycle call does not fail if the banner is not set.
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
        // Cancels the live timer so no further tick touches this activity's views after
        // destruction, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
