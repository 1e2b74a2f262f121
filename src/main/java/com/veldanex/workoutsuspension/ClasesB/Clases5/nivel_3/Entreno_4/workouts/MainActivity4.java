/*
 * Runs one timed exercise step of a suspension workout: it shows the exercise's animated GIF and a
 * 20-second countdown, and on completion it whistles, announces the next exercise by
 * text-to-speech and opens the Pause_5 screen. The boolean fields isPaused and isCanceled are the
 * shared control state: every button handler sets them, and each timer tick checks them to stop
 * counting. timeRemaining holds the last ticked value so that Continue can build a fresh timer
 * from it. Left and right buttons jump to Pause_4 or Pause_5, and closing goes through a
 * confirmation dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {


    /**
     * Filled in late in onCreate, after the click listeners are set up; the listeners only use it
     * once a tick or click occurs after onCreate returns.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    //inicio banner

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set by pause, info, share, close and back; cleared only by Continue, so a dismissed dialog
     * leaves the countdown stopped until Continue is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving this screen, so a timer that is still pending never runs onCountdownFinish
     * after the activity has moved on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; stays at the paused value because ticks stop updating it
     * once a flag is set.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //gif
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and flags a pause, so the next
                // tick cancels the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno4(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
        ejercicioNext = getResources().getString(R.string.trx_13);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

// GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets by file name; if it cannot be opened the screen just
        // shows no animation, and later startAnimation calls still run.
        try {
            // Leer el archivo GIF desde los activos (assets)
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Asignar los bytes al GifImageView
            gifImageView.setBytes(bytes);
            // Iniciar la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si no se puede leer el GIF, se continúa sin animación
        }

        // Final copies of the exercise fields, captured by the anonymous listener below and sent
        // as Intent extras under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //Detalle ejercicio
        ImageView ejer4 =  findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfoEjercicio = findViewById(R.id.info);
        layoutInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivityIntent = new Intent(MainActivity4.this, DetailActivityClases.class);
                detailActivityIntent.putExtra("titulo", titu);
                detailActivityIntent.putExtra("desc", des);
                detailActivityIntent.putExtra("gif", g);
                detailActivityIntent.putExtra("video", v);
                startActivity(detailActivityIntent);
            }
        });

        //cargar SharedPreferences

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The interval is fixed at 20 seconds here rather than read from sharedPref, which is only
        // used for the voice and whistle switches.
        String workoutInterval = "20";
        duration = Integer.parseInt(workoutInterval);

        //inicio banner

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only makes sense after a pause; the new timer starts from
                // timeRemaining, not from the full duration.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long currentTime = timeRemaining; // Obtiene el tiempo restante más reciente

                // Cancelling any previous timer before replacing the reference keeps an old
                // instance from ticking alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(currentTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        // The tick is where pausing takes effect: the timer cancels itself on the
                        // first tick after a flag is set, so stopping lags by at most one 100 ms
                        // interval.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives progress 100
                            // and 10000 ms gives 50, a percentage of the full interval.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        }
                    }

                    public void onFinish() {
                        // Guards against the end being reached after a pause or navigation, which
                        // would otherwise open Pause_5 a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Voice prompts default to on when the voz preference has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String ss_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ss_weiter);
                }
            }
        });

        ImageView pausar =  findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ss_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ss_pause);
                }
                // The countdown itself stops on its next tick, which sees this flag; timeRemaining
                // then holds the value to resume from.
                isPaused = true;
            }
        });
        // Boton anterior
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // navigate after this activity is finished.
                isPaused = true; // Detener el temporizador actual
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken text is the pausa string followed directly by the current exercise
                    // name, while the right button and the finish path use ejercicioNext.
                    String text = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Cree un intent para iniciar Pause_4
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Passing 0,0 turns off the transition animation, so moving to the pause screen
                // looks like an in-place change.
                overridePendingTransition(0,0);
                // Cierra esta actividad
                finish();
            }
        });
        // Boton siguiente
        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Detener el temporizador actual
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(text);
                }
                // Cree un intent para iniciar Pause_5
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Cierra esta actividad
                finish();
            }
        });

        //cerrar

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Opening the dialog does not stop the countdown by itself; the pause flag set
                 // below does that on the next tick.
                 new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Shares a fixed text link to the app's store listing through the system
                        // chooser.
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For duration 20 this is 20000 ms, counted down with a 100 ms tick interval.
        long totalTime = duration * 1000;

        timer = new CountDownTimer(totalTime, 100) {

            // Same tick logic as the Continue timer; both write timeRemaining so either can be
            // resumed.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever the state of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the close dialog and pauses, the same as the
        // close button.
        new MainActivity4.DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached only from a timer's onFinish while neither flag is set; it leaves the bar empty,
     * plays the whistle if the pito preference is on (default true), announces the next exercise
     * and replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent Pantalla2 = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(Pantalla2);
        overridePendingTransition(0,0);
        finish();
    }

    //cerrar con dialogo
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is all callers
         * do; the object itself is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply its own shape instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonDialogCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonDialogSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarEntreno = dialog.findViewById(R.id.buttonContinuar);

            buttonDialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button both only dismiss; the workout stays
                    // paused until the Continue control on the main screen is used.
                    dialog.dismiss();
                }
            });
            buttonDialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detiene el temporizador y vuelve a la pantalla de la clase
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity before the class screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
                }
            });
            buttonContinuarEntreno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //inicio banner


    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID registered as a test device, then loads it into
        // the bottom banner view.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequestBottom);

        // Both callbacks are empty, so load and close events have no effect on the workout screen.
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
        // Banner resume and pause follow the activity lifecycle; the null check covers calls
        // before the view is looked up.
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
        // Cancelling here stops ticks from touching views or starting activities after
        // destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
