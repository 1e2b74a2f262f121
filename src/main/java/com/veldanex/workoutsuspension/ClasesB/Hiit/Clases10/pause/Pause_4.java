/*
 * Shows a 40-second rest before the fourth exercise of a HIIT class, with that exercise's title
 * and GIF, and opens MainActivity4 when the countdown ends. onCreate sets up every control around
 * shared state: isPaused and isCanceled are set by handlers and read by the timer, which cancels
 * itself on its next tick. timeRemaining holds the last ticked remainder, from which the continue
 * button starts a new timer. The arrow buttons move to MainActivity3 or MainActivity4 at once, and
 * the close button or Back open DialogCerrarRutina, which can exit to Clase10Activity. The "pito"
 * and "voz" preferences gate the whistle and the spoken cues.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.DialogInfoClases10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, fixed in onCreate. It sizes the first timer and sets the progress
     * divisor used on every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Any interrupting control sets this. The next tick then cancels the timer, and onFinish
     * returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left. It stops the timer like isPaused, and only the continue
     * handler resets it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the most recent unpaused tick, and the starting point for
     * continue. It is 0 before any tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioName, the exercise about to start, feeds the title, the detail extras and the
     * spoken cue. ejercicio0Name is spoken only when returning to MainActivity3.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and countdown, then constructs DialogInfoClases10. Nothing resumes the
        // timer afterwards except continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases10 dialogInfoClases10 = new DialogInfoClases10(Pause_4.this);
            }
        });

        // The strings and asset name are fixed for this screen, and the description reuses the
        // name's resource.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is caught and ignored, leaving no animation while the countdown
        // proceeds.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        // Highlights the fourth exercise marker of the progress row in red.
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer4);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        // Captured as finals so the click listener can pass them to DetailActivityClases.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutDetail = (LinearLayout) findViewById(R.id.info);
        // Viewing the details pauses the countdown, and returning does not resume it on its own.
        layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal 40 parses to a 40-second rest.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored while its value decreases.
        progressBar.setRotation(180.0F);

        textView = findViewById(R.id.timer);

        // One TTS helper, initialised here, serves every spoken cue on the screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms, multiplied as int and then widened to long.
        long duration1 = duration * 1000;

        // Starts right away with the full rest and 100 as the interval argument. The continue
        // handler builds an identical timer from a shorter start.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Truncating division: 12800 ms shows 12, and anything under 1000 ms shows 0.
                    long currentTime = l / 1000;
                    textView.setText(String.valueOf(currentTime));

                    // Porcentaje de tiempo restante (0-100)
                    int progress = (int) (l / (duration * 10));
                    // The divisor is 40 * 10 = 400, so 40000 ms gives 100, 12800 ms gives 32, and
                    // 150 ms gives 0.
                    progressBar.setProgress(progress);

                    // Updated only on unpaused ticks, so a pause keeps the last displayed point.
                    timeRemaining = l;
                } else {
                    // A paused or cancelled tick ends this timer permanently, and continue always
                    // replaces it with a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops the handover if a pause or cancel arrived after the final tick.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; ttsManager.initQueue(text); }

                progressBar.setProgress(0);
                // Opens the exercise screen without animation. finishAffinity also closes the
                // activities beneath this one in the task, so Back cannot return to the rest
                // screen.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses and shows the exit dialog. Closing the dialog without exiting leaves the
                // countdown paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before the share chooser opens.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        ImageView next = (ImageView) findViewById(R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while paused, so tapping during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;
                // Reproducir el texto al continuar con el temporizador desde el tiempo pausado
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Iniciar o reanudar la animación y el temporizador desde el tiempo pausado
                gifImageView.startAnimation();
                // Flags are cleared first, otherwise the new timer's first tick would cancel it
                // immediately.
                isPaused = false;
                isCanceled = false; // Establecer isCanceled en false al reanudar el cronómetro

                // Starts from the saved remainder. A pause at 12800 ms gives a 12800 ms timer, and
                // the bar continues from 32 because progress still uses the full duration.
                long duration11 = timeRemaining;
                if (countDownTimer != null) {
                    // Usually a no-op, since a paused tick already cancelled the old timer. It
                    // guarantees a single timer updates the views.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's logic, ending in the move to MainActivity4.
                countDownTimer = new CountDownTimer(duration11, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            long currentTime = l / 1000;
                            textView.setText(String.valueOf(currentTime));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l; // Actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // As with the first timer, it opens MainActivity4 and closes this activity
                        // and those beneath it.
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag is the whole pause. The timer halts on its next tick, leaving
                // timeRemaining at that value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the running timer on its next tick. Otherwise it could still
                // reach onFinish and open MainActivity4 after leaving for the previous screen.
                isCanceled = true; // Establecer isCanceled en true al regresar a la actividad anterior

                // Returning speaks the previous exercise's name and opens MainActivity3, closing
                // only this activity with finish().
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // The timer is cancelled here so that its onFinish cannot start MainActivity4 a
                // second time.
                isCanceled = true; // Establecer isCanceled en true al avanzar a la actividad siguiente

                // Jumping forward speaks the upcoming name and opens MainActivity4 immediately,
                // with no whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, even when paused. The countdown
        // is unaffected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF animation stops here, and the timer is left as it is.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, matching the close button instead of leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this shows the exit confirmation dialog, and the returned instance is not used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so an outside tap or Back simply dismisses it, like the close and
            // continue buttons, with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any later finish callback from navigating. finish() ends
                    // this screen, and Clase10Activity opens in its place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10Activity.class);
                    startActivity(intent);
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

    /**
     * Requests a banner with DEVICE_ID registered as a test device and loads it. The listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);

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
        // Passes the activity's resume and pause on to the AdView, as the ads library expects.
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
        // Cancels a timer that is still running, so it cannot reach onFinish and open
        // MainActivity4 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
