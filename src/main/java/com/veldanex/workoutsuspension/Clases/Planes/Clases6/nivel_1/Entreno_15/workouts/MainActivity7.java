/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and a looping
 * gif, runs a 35-second countdown, and when the count ends it whistles, announces the next
 * exercise and replaces itself with Pause_8. The isPaused and isCanceled flags are shared by every
 * listener and by both timers. Setting either flag makes the running timer cancel itself on its
 * next tick and keeps onFinish from navigating. The continuar button builds a new timer from
 * timeRemaining, the last value a tick recorded, so pausing and continuing pick up where the count
 * stopped. Left goes to Pause_7, right skips to Pause_8, and close or back open a confirm dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress value, since each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick: true stops the running timer at its next tick and blocks onFinish. The
     * continuar button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving or exiting, so a timer still scheduled cannot finish and
     * navigate. The continuar button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. The continuar button uses it as the length of
     * the timer it builds, and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Added as a test device on the banner ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Several listeners set up here use gifImageView, progressBar and ttsManager, which are
     * assigned later in this method. This works because clicks can only arrive after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ibtn_info = findViewById(R.id.buttonInfoClases);
        ibtn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the gif and setting isPaused halts the countdown at its next tick while
                // the info dialog is shown. The user resumes with continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Carga el gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before setBytes. Animation starts here, before
        // any timer exists.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el gif no se puede cargar, se continúa sin animación
        }

        // Final copies captured by the info listener, so the detail screen always receives the
        // values set just above.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView imgequip = findViewById(R.id.ejer7);
        imgequip.setImageResource(R.drawable.ic_tool_8);

        // Info ejercicios
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View s) {
                // Opening the detail screen pauses the count. The detail activity receives the
                // name, description, gif asset name and video id as extras under the keys titulo,
                // desc, gif and video.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the first timer runs 35 * 1000 = 35,000 ms.
        duration = Integer.parseInt("35");

        // Cargar un anuncio en el AdView.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the count is running, so a press mid-count neither restarts the
                // timer nor repeats the announcement.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 20,400 ms, the new timer starts from 20,400 and the label
                // shows 20 at its first tick.
                long millisInFuture = timeRemaining;
                // Cancelling the old timer before replacing it keeps at most one timer writing to
                // the label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // For a 35-second step, 35,000 / 350 gives 100 at the start and 17,500
                            // / 350 gives 50 halfway. The bar is rotated, so it drains toward the
                            // opposite end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only while running, so a later continue resumes from the last
                            // value shown.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here instead of counting on
                            // unseen.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Covers a timer that reached zero after a flag was set but before a tick
                        // could cancel it.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Anuncio
                if (sharedPref.getBoolean("voz", true)) {
                    String anuncioEjercicio1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(anuncioEjercicio1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly. Setting isPaused makes the timer
                // cancel on its next tick, and timeRemaining keeps the last ticked value for
                // continuar.
                gifImageView.stopAnimation();
                // Anuncio
                if (sharedPref.getBoolean("voz", true)) {
                    String anuncioEjercicio1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(anuncioEjercicio1);
                }
                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the running timer at its next tick, so it cannot finish
                // and open Pause_8 after this screen has moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String anuncioProximo = getResources().getString(R.string.pausa);
                    String anuncioName = ejercicioName;
                    // The announcement joins the pausa string directly to the current exercise
                    // name, with no separator added here.
                    String anuncioEjercicio = anuncioProximo + anuncioName;
                    ttsManager.initQueue(anuncioEjercicio);
                }
                // Going back leads to Pause_7. Going forward, by click or when time runs out,
                // leads to Pause_8.
                Intent a = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Pasar al siguiente ejercicio
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String anuncioProximo = getResources().getString(R.string.pausa);
                    String anuncioName = ejercicioNext;
                    String anuncioEjercicio = anuncioProximo + anuncioName;
                    ttsManager.initQueue(anuncioEjercicio);
                }
                // Same destination as a finished count, but reached without the whistle or the
                // progress reset.
                Intent a = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, and isPaused then stops the count at its next tick. The
                // count stays stopped after either dismiss button until continuar is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentshare = new Intent(Intent.ACTION_SEND);
                intentshare.setType("text/plain");
                intentshare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intentshare, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);

        // Rotate the progress bar 180 degrees
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created after the listeners but before any click can reach them, so their initQueue
        // calls find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Same arithmetic as the continuar timer. The seconds label floors, so 34,999
                    // ms shows 34.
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

    // Runs the gif again if it was stopped
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    // Stops the gif when the activity is not running or is fully covered up
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // The back button shows the close dialog instead of leaving
    @Override
    public void onBackPressed() {
        // The pause takes effect at the timer's next tick, as with the close button. Only the
        // dialog's exit button leaves the workout.
        new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog Cerrar
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor, so callers only create an
         * instance. It is cancelable, so tapping outside dismisses it just like the close and
         * continue buttons, and the count stays paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView btnclose = dialog.findViewById(R.id.buttonCerrar);
            final Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            final Button btncont = dialog.findViewById(R.id.buttonContinuar);
            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer still scheduled from finishing. finishAffinity
                    // then closes this activity and those below it in the task before
                    // Clase6Nivel1Entreno15 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });
            btncont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Counter
    private void onCountdownFinish() {
        // Resetear la barra de progreso
        progressBar.setProgress(0);
        // Reproducir el silbato
        if (sharedPref.getBoolean("pito", true)) {
            // Reached only from a timer's onFinish after both flags were checked. The whistle
            // plays when the pito preference is on or unset.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Anuncio
        if (sharedPref.getBoolean("voz", true)) {
            String anuncioProximo = getResources().getString(R.string.pausa);
            String anuncioName = ejercicioNext;
            String anuncioEjercicio = anuncioProximo + anuncioName;
            ttsManager.initQueue(anuncioEjercicio);
        }
        // Pasar al siguiente ejercicio
        Intent a = new Intent(MainActivity7.this, Pause_8.class);
        // Starts Pause_8 with no transition animation and then finishes, so this step is not kept
        // on the back stack.
        startActivity(a);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner
    /**
     * Carga un anuncio en el banner inferior y le agrega un adListener.
     */
    private void setUpBottomBanner() {
        // One banner ad is requested each time the screen is created. Both listener callbacks are
        // empty, so load and close events change nothing.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }
                    @Override
                    public void onAdClosed() {
                    }
                });
    }
    // Se reanuda el anuncio cuando el usuario regresa a la actividad.
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle calls in case the layout has no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // Pausa al anuncio cuando el usuario abandona la actividad.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // Destruya el anuncio cuando el usuario dejó la actividad.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still scheduled, so its callbacks stop once the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
