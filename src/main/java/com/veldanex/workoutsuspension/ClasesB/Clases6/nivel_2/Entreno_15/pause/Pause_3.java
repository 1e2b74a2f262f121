/*
 * Runs a countdown screen for one suspension-training exercise: it shows the exercise title and an
 * animated GIF from the assets, counts down 40 seconds on a progress ring and a text field, then
 * plays a whistle and speaks the exercise name (each if enabled in the default shared
 * preferences), opens MainActivity3 and finishes the task's activities. The flags isPaused and
 * isCanceled plus timeRemaining are shared by every listener and both timers: setting a flag makes
 * the running timer cancel itself on its next tick, and Continue builds a fresh timer from the
 * last recorded remaining time. Side buttons jump to MainActivity2 or MainActivity3, a dialog
 * handles leaving the routine, and an AdMob banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Title, description, asset file name and video id of the exercise shown here; ejercicio0Name
     * is only spoken when moving back with the left arrow.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    //Sonido
    private SharedPreferences sharedPref;
    //progressBar
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the first timer's length and is also the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    //Tiempo Actual
    private long timeRemaining;
    //Voz
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops the countdown; the running timer checks it on each tick and
     * cancels itself, and only Continue clears it.
     */
    private boolean isPaused = false; //pausar tiempo
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the close dialog, so a timer still ticking
     * cannot reach onFinish and launch another screen.
     */
    private boolean isCanceled = false; //cancelar tiempo
    // Views
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built, so that device receives test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // DEVICE ID de celular para Admob

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

//TODO ---------------------------------------------------Informacion-----------------------------------------------------------
        ImageView buttonInforma = findViewById(R.id.buttonInfoClases);
        buttonInforma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown; the user must tap
                // Continue afterwards to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                //Cuadro de dialogo
                new DialogInfoClases6Nivel2Entreno15(Pause_3.this);
            }
        });

//TODO ---------------------------------------------------Informacion Ejercicio-----------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_17);
        ejercicioDesc = getResources().getString(R.string.trx_17);
        ejercicioGif = "trx_17.gif";
        // Only passed on as the "video" extra to the detail screen below.
        ejercicioVideo = "bbwHnc35guY";

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

    //TODO ---------------------------------------------------GifImageView-----------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on IOException the view stays empty and the
        // countdown still starts normally.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

    //TODO ---------------------------------------------------Icono de Ejercicio-----------------------------------------------------------
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    //TODO ---------------------------------------------------Imagen Rutina-----------------------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

    //TODO ---------------------------------------------------Ir a Info de Ejercicio-----------------------------------------------------------
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF file and video id under
                // these four extra keys; the countdown stays paused while it is open.
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

    //TODO ---------------------------------AdMob banner---------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner right away; pause, resume and destroy are forwarded to it in the
        // lifecycle methods at the end of the class.
        setUpBottomBanner();

    //TODO ---------------------------------------------Preparate y Tiempo--------------------------------------------------------
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate); //Preparate

    //Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    //Segundos
        duration = Integer.parseInt("40");
    //---------------------------------------------------Circulo de progreso y Tiempo---------------------------------------------------------
    //Asignar variables
        //progressBar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        //TextoView
        textView = findViewById(R.id.timer);
        //voz
        ttsManager = new TTSManager();
        // Initialised before any timer or button can call initQueue on it.
        ttsManager.init(this);

    //TODO ---------------------------------------------------Preparar Tiempo-----------------------------------------------------------
        long secondsInMilli = 1000;
        // Built with 40 * 1000 = 40000 and a tick step of 100, so onTick runs about ten times a
        // second and the text and ring update smoothly.
        countDownTimer = new CountDownTimer(duration * secondsInMilli, 100) {
            @Override
            public void onTick(long l) {

                // Pausing never cancels the timer directly; the timer stops itself here within one
                // tick after a flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division of the remaining milliseconds, so 39900 shows "39" and 999
                    // shows "0".
                    textView.setText(String.valueOf(l / 1000));
                    // Divisor is 40 * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399
                    // ms gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only updated while running, so after a pause it holds the last tick's value,
                    // which Continue uses as the new length.
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Guard so a paused or cancelled countdown never plays sounds or opens the next
                // screen.
                if (isPaused || isCanceled) return;
                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                //Siguiente ejercicio
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // the arrow buttons, which close only this one.
                finishAffinity();
            }
        };

    //TODO ---------------------------------------------------Iniciar tiempo countDownTimer-----------------------------------------------------------
        countDownTimer.start();

    //TODO ---------------------------------------------------Cerrar Rutina-----------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not resume anything when dismissed; the paused flag stays set
                // until Continue is tapped.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

    //TODO ---------------------------------------------------Compartir App-----------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way as the pause button; returning from
                // the chooser does not resume it.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

    //TODO ---------------------------------------------------Continuar-----------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while counting cannot start a second timer.
                if (!isPaused) return;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Continuar timer
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old instance explicitly as well, since a pause only stops it on
                    // its next tick.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                CountDownTimer newCountDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Still divides by duration, not by timeLeft, so the ring carries on
                            // from where it stopped instead of refilling to 100.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);

                        //Siguiente ejercicio
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                newCountDownTimer.start();
                // Kept in the field so the next Continue and onDestroy cancel this instance rather
                // than the first one.
                countDownTimer = newCountDownTimer;
            }
        });

    //TODO ---------------------------------------------------Pausar-----------------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Continue, this only sets the flag; the active timer notices it on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

    //TODO ---------------------------------------------------Mover Anterior-----------------------------------------------------------
        ImageView btnAnterior = findViewById(R.id.left);
        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps its
                // onFinish from opening a screen after this one has closed.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String view = ejercicio0Name;
                    ttsManager.initQueue(view);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, so earlier activities stay in the back stack.
                finish();
            }
        });

    //TODO ---------------------------------------------------Mover Next-----------------------------------------------------------
        ImageView btnNext = findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
//TODO ---------------------------------------------------GifImageView-----------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; the countdown flags are
        // untouched, so a paused timer stays paused.
        gifImageView.startAnimation();
    }

    //para el giff - Activity Ciclo de parada
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the timer keeps running unless paused.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves the screen directly; it opens the close dialog and pauses the
        // countdown instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //TODO ---------------------------------------------------Cuadro de dialogo cerrar rutina-----
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by tapping outside or pressing back, which leaves the
            // routine paused just like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button seguir = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked cancelled before finishing so any pending tick cannot run onFinish
                    // and open MainActivity3 after leaving the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish(); //Cerrar activity actual

                    // Started from the application context after finish(), so the routine screen
                    // opens once this activity is already closing.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                }
            });
            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
//TODO ---------------------------------------------------AdMob banner-----------------------------------------------------------
    //AdMob banner
    private void setUpBottomBanner() {
        // The ad is requested before the listener is attached, so a load that completes very
        // quickly reaches no listener.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so attaching this listener changes no behaviour.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };
        mBottomBanner.setAdListener(adListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        //AdMob
        if (mBottomBanner != null) {
            // Null-checked because these lifecycle methods can run even if the banner view was not
            // found in the layout.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //AdMob
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever timer the field holds now, the first one or the last one made by
        // Continue, so no tick runs after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //AdMob
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
