/*
 * Runs a 25-second get-ready countdown before the next exercise and shows that exercise's title,
 * animated gif and an info entry. All wiring happens in onCreate. A timer ticks every 100 ms and
 * updates a seconds label and a progress bar while both isPaused and isCanceled are false. Pause,
 * info, share, close and back set isPaused, and the continue button starts a fresh timer from
 * timeRemaining. When the countdown ends it can whistle and speak the exercise name, depending on
 * shared preferences, then opens MainActivity15 and clears the task's activities. The arrow
 * buttons jump to MainActivity6 or MainActivity15 instead, and a bottom banner ad follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.Clase6Nivel3Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.DialogInfoClases6Nivel3Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Added as a test device to each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * These are only looked up so the indicators for positions 8 to 15 can be hidden in onCreate;
     * indicator 7 is tinted red instead.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TextView textView;
    /**
     * The countdown length in seconds. Both timers also use it as the base of the progress
     * divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that covers or leaves the countdown. While it is true, each tick cancels
     * the running timer and onFinish does nothing. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * The timer currently running. Continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the quit dialog, so an onFinish that arrives late
     * cannot open another screen as well.
     */
    private boolean isCanceled = false;
    /**
     * The last millisecond count seen by a running tick. Continue restarts from this value, so
     * time spent paused is not counted against the countdown.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is only spoken when the left arrow is used; the other four describe the
     * exercise that comes next.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name, ejercicioGif;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor. Closing it does not resume the
                // countdown; only the continue button does.
                new DialogInfoClases6Nivel3Entreno21(Pause_15.this);
            }
        });

        //---EJERCICIO_0---
        ejercicio0Name = getResources().getString(R.string.z15);

        //---EJERCICIO---
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // This asset name serves two purposes: it loads the gif on this screen and is passed to
        // the detail screen in fillInfo.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        //---TRAINING---
        TextView title = findViewById(R.id.titulo);
        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);
        title.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen shows no animation,
        // but the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // fillInfo copies the exercise fields into locals when it is called, so it must run after
        // those fields are assigned above.
        fillInfo();

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be found first, because setUpBottomBanner loads the ad into it
        // straight away.
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown lasts 25 seconds.
        duration = Integer.parseInt("25");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, which flips the direction in which it shrinks as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // TTS is initialised before any timer starts, because onFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);
        // 25 * 1000 = 25000 ms. The multiplication is done in int and then widened to long.
        final long milisegundosTranscurridosTotal = duration * 1000;
        countDownTimer = new CountDownTimer(milisegundosTranscurridosTotal, 100) {
            public void onTick(long milisegundosTranscurridos) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates to whole seconds, so 24,999 ms shows as 24.
                    textView.setText(String.valueOf(milisegundosTranscurridos / 1000));
                    // The divisor is duration * 10 = 250. That maps 25000 ms to 100, 12500 to 50
                    // and 0 to 0, so progress falls from 100 in proportion to the time left.
                    int progreso = (int) (milisegundosTranscurridos / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = milisegundosTranscurridos;
                } else {
                    // Because the timer stops itself, it halts at the first tick after a flag is
                    // set, and timeRemaining keeps the last value seen while running.
                    cancel();
                }
            }

            public void onFinish() {
                // The guard covers a finish that arrives after a pause or a navigation, which
                // would otherwise whistle, speak and open MainActivity15 a second time.
                if (isPaused || isCanceled) return;
                // Both the whistle and the speech are on unless the "pito" or "voz" preference is
                // stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back does not return to the earlier workout screens.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This opens the quit dialog and pauses the screen. If the dialog is dismissed
                // without quitting, the countdown stays paused.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser. The countdown is paused first and
                // stays paused on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue is ignored unless the screen is paused, so two timers cannot run at
                // once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utterance);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured before the flags and the old timer change. The
                // old timer is then cancelled outright instead of waiting for its next tick.
                long restTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer follows the same logic over restTime. Progress still divides by the
                // full duration, so the bar carries on from where it stopped: with 10000 ms left
                // it resumes at 40.
                countDownTimer = new CountDownTimer(restTime, 100) {
                    public void onTick(long milisegundosTranscurridos) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milisegundosTranscurridos / 1000));
                            int progreso = (int) (milisegundosTranscurridos / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = milisegundosTranscurridos;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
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

        // Pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This only stops the gif and sets the flag. The timer cancels itself on its next
                // tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utterance);
                }
            }
        });

        // Izquierda
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // also navigate.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicio0Name;
                    ttsManager.initQueue(utterance);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });
        // Derecha
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // As with the left arrow, setting isCanceled keeps the timer from opening
                // MainActivity15 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif starts again whenever the activity becomes visible, but isPaused is not changed
        // here, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back always shows the quit dialog instead of closing the
        // screen directly.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is built and loaded once, when onCreate calls this method.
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity; the null checks cover any
            // callback that arrives before it is found.
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from calling onFinish after the activity has gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Makes the info row open DetailActivityClases, passing the upcoming exercise's title,
     * description, gif name and video id under the keys titulo, desc, gif and video.
     */
    private void fillInfo(){
        //---INFO_1---
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();;
                // The countdown pauses before the detail screen opens and stays paused when the
                // user returns, until continue is pressed.
                isPaused = true;
                                final Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                                intent.putExtra("titulo", titulo);
                                intent.putExtra("desc", desc);
                                intent.putExtra("gif", gif);
                                intent.putExtra("video", video);
                                startActivity(intent);
            }
        });
    }

    // COMIENZO DIALOG -> QUIT
    private class DialogCerrarRutina {
        /**
         * A quit confirmation that shows itself from its constructor. Closing it with the close
         * icon, the continue button or back leaves isPaused true, so the countdown only resumes
         * through the screen's continue button.
         */
        private DialogCerrarRutina(Context context) {
            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled keeps any pending onFinish from navigating. The activity
                    // then finishes and opens Clase6Nivel3Entreno21.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno21.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    // FIN DIALOG -> QUIT
}
