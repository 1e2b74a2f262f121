/*
 * Runs a 40-second rest screen inside a workout sequence. It shows the exercise held in
 * ejercicioName with its looping GIF and counts down on a label and a progress bar. When time runs
 * out it whistles, speaks that name and opens MainActivity10. The timer and every button meet at
 * three fields: any action that sets isPaused makes the running timer cancel itself on its next
 * tick, timeRemaining keeps the last value a tick saw, and the continue icon builds a fresh timer
 * from it. The arrows skip straight to MainActivity9 or MainActivity10, and the close icon or back
 * key asks before leaving for Clase6Nivel2Entreno16.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Locked to portrait. onCreate assigns every view and helper that the later lifecycle methods use,
 * so onStart and onStop rely on gifImageView having been set there.
 */
public class Pause_10 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of rest. Besides sizing the timer it is the divisor for the bar, since duration * 10
     * milliseconds make one percent (400 ms for 40 s).
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Raised by the info, detail, share, pause, close and arrow actions and by the back key, and
     * cleared only by the continue icon. While true, ticks cancel the timer and onFinish returns
     * without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when the screen is being left (arrows or the dialog's exit button), so a timer
     * still alive cannot fire onFinish afterwards; continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Only ticks of a running timer write this, so after a pause it holds the time left at the
     * last tick, for example 23400 ms, and continue restarts from exactly that value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    String ejercicioName;

    /**
     * Spoken only when the left arrow returns to MainActivity9.
     */
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to the AdRequest built in setUpBottomBanner to mark a device as a test device.
     */
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog does not stop the timer itself; raising isPaused lets the next
                // tick cancel it, and only the continue icon restarts the countdown afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(Pause_10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name, read below for the animation and also handed to the detail screen.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView Name = (TextView) findViewById(R.id.titulo);
        Name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. If the asset cannot be opened the IOException is
            // swallowed and the countdown still runs, only without animation.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView myImageView = (ImageView) findViewById(R.id.ejer10);
        myImageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it with the red color.
        myImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView myImageViewImage = (ImageView) findViewById(R.id.image);
        myImageViewImage.setImageResource(R.drawable.clases_06);

        // Final copies give the anonymous listener below fixed values to capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is paused first so it cannot finish and jump to MainActivity10 while
                // the detail screen sits on top. The detail screen receives the four values under
                // the keys titulo, desc, gif and video.
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //Banner AD1
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById above, because setUpBottomBanner loads the ad straight into
        // mBottomBanner.
        setUpBottomBanner();

        TextView PauseText = (TextView) findViewById(R.id.textPausa);
        PauseText.setText(R.string.preparate);

        // Holds the pito (whistle) and voz (speech) switches read below. Both count as on when
        // never stored, because each lookup defaults to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String ejercicio01 = "40";
        duration = Integer.parseInt(ejercicio01);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a round so the bar empties from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Created before the timer starts because onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        //crea un CountDownTimer con la duración indicada que emite actualizaciones cada 100 ms
        long durationInMillis = (long) (duration * 1000);
        // 40 s become 40000 ms with a tick every 100 ms, so about 400 ticks over a full rest.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never touches the timer directly. The next tick notices the flag and
                // cancels, so the count can run up to one tick past the press, and that tick
                // leaves timeRemaining unchanged.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //muestra el número de segundos restantes en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //actualiza la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Integer division makes both values fall in steps: 23450 ms shows 23 on the
                    // label and 23450 / 400 = 58 on the bar, which runs from 100 at the start down
                    // to 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that ran out while paused or after the user left must neither whistle
                // nor open the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name of the exercise that comes next, the same one
                    // MainActivity10 shows.
                    final String nombreEjercicio = ejercicioName;

                    ttsManager.initQueue(nombreEjercicio);

                }
                // Forces the bar empty whatever value the last tick left on it.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity10 cannot return to this rest screen. The
                // zero transition above swaps screens without animation.
                finishAffinity();

            }
        }.start();


        ImageView buttoncerrar = (ImageView) findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only asks; raising isPaused stops the countdown while it is shown.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text message with the app's store address through the system
                // chooser. The countdown stays paused while the chooser or the target app is in
                // front.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause; while the countdown runs a press does nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(nombreEjercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the value the last running tick stored, not from the full duration.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself on a tick; cancelling again
                    // guarantees only the new one counts down.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. The bar is still scaled by the
                // full duration, so resuming at 23400 ms redraws it at 58 rather than refilling
                // it.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same hand-off as the first timer: whistle, speech, then MainActivity10
                        // with the lower activities closed.
                        finishAffinity();

                    }
                }.start();
            }

        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is raised here. The running timer stops on its next tick, and
                // timeRemaining keeps the value continue will resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(nombreEjercicio);
                }
            }
        });

        ImageView AtrasEjercicio = (ImageView) findViewById(R.id.left);
        AtrasEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes any running timer cancel on its next tick, so it cannot
                // reach onFinish and open MainActivity10 after the user has already left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicio0Name;

                    ttsManager.initQueue(nombreEjercicio);
                }

                // Back to the exercise before this rest. finish() closes only this activity,
                // unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();
            }
        });
        ImageView SiguienteEjercicio = (ImageView) findViewById(R.id.right);
        SiguienteEjercicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the running timer first, for the same reason as the back arrow, so
                // MainActivity10 is not started twice.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String nombreEjercicio = ejercicioName;

                    ttsManager.initQueue(nombreEjercicio);
                }

                // Skips the rest of the pause and opens MainActivity10 at once, speaking its
                // exercise name if voice is on.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; onStop below stops it when
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it opens the exit confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor does all the work: it builds, wires and shows the dialog, and the created
     * object is not kept. Being an inner class lets its buttons raise isCanceled and finish the
     * activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside tap also closes it. isPaused stays true
            // either way, so the countdown stays stopped until continue.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is raised before leaving so no surviving timer can run onFinish.
                    // The plan screen is started after finish(), which works because finish() only
                    // marks the activity to close.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the continue icon
                    // is pressed.
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the banner; the
        // listener callbacks are left empty.
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);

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
            // Forwards the activity lifecycle to the banner; the null checks cover a banner view
            // that was not found.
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
        if (countDownTimer != null) {
            // Cancelling here keeps a pending onFinish from starting MainActivity10 after this
            // activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
