/*
 * Runs the 40-second rest before exercise trx_10 in the Clases10 HIIT routine. onCreate fills the
 * screen, loads a banner ad, and starts a countdown immediately. The countdown shares isPaused,
 * isCanceled and timeRemaining with every button. Interrupting buttons set isPaused, and the
 * timer's next tick cancels it. Continue starts a replacement timer from timeRemaining. An
 * unflagged timer that ends optionally whistles and speaks, then opens MainActivity12. The arrows
 * and the exit dialog built by DialogCerrarRutina set isCanceled so the superseded timer cannot
 * navigate too.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.DialogInfoClases10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Initialised in onCreate. Used for every spoken cue, each gated by the "voz" preference,
     * which defaults to true.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Fixed at 40 seconds. It sets the first timer's length and is the base of the progress
     * formula used by both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by info, share, close, back, pause and both arrows; only Continue clears it. Timers are
     * stopped indirectly: onTick cancels when it sees the flag, and onFinish returns early.
     */
    private boolean isPaused = false;
    /**
     * Always the newest timer, because Continue replaces it; onDestroy cancels this one.
     */
    private CountDownTimer timer;
    /**
     * Set when leaving this screen through the arrows or the exit dialog. finish() does not stop a
     * running timer, so this flag keeps an old timer from reaching onFinish and opening
     * MainActivity12 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Written by each unflagged tick and frozen while paused. It becomes the length of the timer
     * Continue creates.
     */
    private long timeRemaining = 0;

    /**
     * Name of the previous exercise. The left arrow speaks it before returning to MainActivity11.
     */
    String ejercicio0Name;
    /**
     * Name of the next exercise (trx_10): shown as title, spoken at the end of the pause or on the
     * right arrow, and passed as "titulo".
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Banner a través de Google AdMob
    private AdView mBottomBanner;
    /**
     * Used only by addTestDevice when building the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Everything is wired here and the countdown starts before this returns. textView,
     * progressBar, sharedPref and ttsManager must be assigned before timer.start(), because the
     * callbacks read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait avoids a rotation recreating the activity and starting another countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonClases = findViewById(R.id.buttonInfoClases);

        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and pauses before constructing the info dialog. Only Continue
                // restarts the countdown afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases10 dialogClases = new DialogInfoClases10(Pause_12.this);
            }
        });


        // trx_09 precedes this pause and trx_10 follows it. The description field reuses the
        // trx_10 name resource.
        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        // GIF file name under assets. The video value is only forwarded in the detail intent.
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for GifImageView. An IOException is ignored and
        // the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejerciciosB = (ImageView) findViewById(R.id.ejer12);
        ejerciciosB.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the ejer12 icon entirely in colorRojo while keeping its outline.
        ejerciciosB.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);


        // Final locals captured by the info listener, holding the values set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses, then opens DetailActivityClases with "titulo", "desc", "gif" and "video". After
        // returning, the countdown stays paused until Continue.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_12.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called after the AdView lookup because setUpBottomBanner uses mBottomBanner directly.
        setUpBottomBanner();


        TextView textView1 = (TextView) findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);
        // Supplies the "pito" and "voz" switches read by the callbacks; missing keys count as
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar empty from the other end as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, with 100 as the second constructor argument, the same as the
        // Continue timer.
        long timeCountInMilliSeconds = duration * 1000;
        timer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si la actividad está pausada o cancelada
                if (isPaused || isCanceled) {
                    // Cancelar el temporizador para que no se ejecute cuando la actividad está pausada
                    cancel();
                } else {
                    // Whole seconds by integer division: 25400 ms displays "25".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcular el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10)); // 10 es el factor de escalado
                    progressBar.setProgress(progress); // Actualizar la barra de progreso

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a paused or abandoned timer still reaching its end and opening
                // MainActivity12.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }

                // Reset progress and navigate to the next exercise
                progressBar.setProgress(0);
                Intent detailIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(detailIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities beneath this one in the task, unlike
                // the finish() used by the arrows.
                finishAffinity();
            }

        };
        // The countdown begins at creation, independent of onStart or onResume.
        timer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses. Closing the dialog without leaving keeps the countdown
        // stopped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pausing first keeps the countdown from expiring while the share chooser or another app
        // is in front.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which prevents extra timers from starting while one
                // already runs.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String ej = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ej);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Reset so the replacement timer's flag checks pass.
                isCanceled = false;
                // Obtener el tiempo restante en el temporizador
                long remainingTime = timeRemaining;

                if (timer != null) {
                    // Cancels the old timer explicitly, since it may not have ticked since the
                    // pause and cancelled itself.
                    timer.cancel();
                }
                // Counts down only the saved remainder, with the same tick and finish behaviour as
                // the first timer.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador si está pausado
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by 400, so the bar continues from where it stopped:
                            // resuming at 12000 ms shows 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante mientras el temporizador corre
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ej = ejercicioName;
                            ttsManager.initQueue(ej);
                        }
                        progressBar.setProgress(0);
                        Intent detailIntent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(detailIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        // Sets the flag and speaks sn_pause. The running timer cancels on its next tick, and
        // timeRemaining keeps that tick's value.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ej);
                }

            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first so the active timer cannot also open MainActivity12
                // after the jump back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicio0Name;
                    ttsManager.initQueue(ej);
                }
                // Goes back to the previous exercise screen, having spoken trx_09.
                Intent detailIntent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(detailIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the next exercise. The flags
                // stop this screen's timer from also opening MainActivity12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }
                Intent detailIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(detailIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen is shown without clearing isPaused. After share or
        // details, the countdown still needs Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the timer is left to its flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back opens the exit dialog and pauses instead of
        // leaving.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog like the X and "continuar" buttons, all
            // leaving isPaused set.
            dialog.setCancelable(true);
            // A transparent window lets the layout's own background and shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as abandoned before finish(), so a timer still running
                    // cannot open MainActivity12.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the routine and opens Clase10Activity.
                    Intent intent = new Intent(getApplicationContext(), Clase10Activity.class);
                    startActivity(intent);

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
     * Loads a banner whose request registers DEVICE_ID as a test device. The listener overrides
     * are empty, so ad events change nothing here.
     */
    private void setUpBottomBanner() {

        final AdRequest request = new AdRequest.Builder()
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
        // Pauses and resumes the AdView with the activity. The null checks guard each call.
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
        // Cancels the current timer on destroy; earlier timers were already cancelled by Continue
        // or by their own ticks.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
