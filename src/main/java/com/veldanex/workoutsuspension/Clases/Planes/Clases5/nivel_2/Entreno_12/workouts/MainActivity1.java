/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF from
 * assets and a 40-second countdown drawn as seconds text plus a progress bar. The timer callbacks
 * and the button handlers share isPaused, isCanceled and timeRemaining. Any interruption sets
 * isPaused, so the running timer cancels itself on its next tick, and the continue button starts a
 * fresh timer from the stored remaining time. When the countdown completes, or the next button is
 * pressed, an optional whistle and spoken cue play and the Pause_2 screen opens. Leaving through
 * the close dialog restarts at the plan screen and shows an interstitial ad, while a bottom banner
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Test device identifier added to every ad request built in this class, for both the banner
     * and the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in whole seconds, set once in onCreate. It is multiplied by 1000 to start
     * the first timer and by 10 to scale the progress value.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the exercise and cleared only by the continue button.
     * While true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for the next step or closing the routine, so a timer still ticking stops
     * itself and never navigates a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by an unpaused tick. It stays 0 until the first tick
     * and is the start value for any resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * Exercise data filled in onCreate and read by the info screen, the title and the spoken cue
     * announcing the next exercise.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Interstitial shown when the routine is exited from the close dialog. Its listener loads a
     * new ad after each close, so one is requested again after every showing.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the animation and pauses the countdown; the user
                // must tap continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(MainActivity1.this);
            }
        });



        // All exercise data is fixed here: name and description from string resources, the GIF
        // asset name, the video id, and the name of the following exercise for the spoken cue.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        //Cambiar imagen
        ImageView imageview  = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_05);

        //modificar titulo del ejercicio
        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        // animación del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // Compruebe si GIF existe en assets
        try {

            // The whole GIF is read into a byte array for the view. A missing asset throws
            // IOException and leaves the view without animation, while the timer still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] buffer = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Sin GIF: no se muestra animación
        }

        // información del ejercicio
        final String titu = ejercicioName;
        // Final copies let the anonymous click listener below read these values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;



        //Cambiar imagen info
        ImageView ejer1  = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the four exercise values under the keys titulo, desc, gif and video. The
                // countdown is paused but this activity is not finished.
                Intent intent = new Intent(MainActivity1.this,DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        //Obtener Preferencias del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //obtener tiempo del ejercicio
        String durationString = "40";
        // The duration comes from a fixed string, so it is always 40 seconds. Non-numeric text
        // would make parseInt throw NumberFormatException.
        duration = Integer.parseInt(durationString);

        // Cargar el Anuncio

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be looked up before this call, because setUpBottomBanner loads an ad
        // into it directly.
        setUpBottomBanner();

        // Iniciar contar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after a pause, so tapping it while the timer runs cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last remaining time stored by onTick. Any
                // older timer is cancelled first, so only one timer keeps running.
                long timeRemaining = MainActivity1.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // The divisor is duration * 10, which is 400 for 40 seconds: 40000 ms
                            // gives 100, 20000 ms gives 50, so progress runs on a 0 to 100 scale.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity1.this.timeRemaining = timeRemaining;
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
                // Spoken cues depend on the "voz" preference, which counts as on when it has never
                // been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Pausar el conteo
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The spoken pause cue is queued before isPaused is set, and it follows the same
                // "voz" preference.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        // Botón anterior: preguntar si cerrar la rutina
        final ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown and the exercise paused together. The dialog's continue and
                // close buttons only dismiss it, so the countdown stays paused until the continue
                // button is tapped.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        // Iniciar el conteo siguiente
        final ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the current timer cancel itself on its next tick and
                // skip onFinish, so Pause_2 is started only from here. Unlike onCountdownFinish,
                // this handler does not call finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    ttsManager.initQueue(mensaje+n);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0, 0 disables the enter and exit transition animations for the switch to
                // the pause screen.
                MainActivity1.this.overridePendingTransition(0, 0);
            }
        });



        // Cerrar el conteo
        final ImageView buttonStop = findViewById(R.id.buttonClose);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir acción
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise the same way as the other interruptions before it
                // opens the system chooser for a plain-text send.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });


        // progressBar, textView and ttsManager are assigned here, before the first timer starts;
        // the listeners above only touch them when clicked after onCreate.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction on screen as the value falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // contador con intervalos de 100 ms
        long duration = MainActivity1.this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds shown, so 39950 ms displays "39".
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (MainActivity1.this.duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity1.this.timeRemaining = timeRemaining;
                } else {
                    // A paused or canceled timer cancels itself here rather than being cancelled
                    // by the handler that paused it; timeRemaining keeps its last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The guard keeps a paused or already-left exercise from opening the pause screen
                // when the countdown reaches zero.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();



        // The interstitial is created with the application context and loads its first ad at the
        // end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop only control the GIF animation; the countdown keeps its state and is
        // not paused when the activity stops.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it asks through the dialog instead of leaving at
        // once.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Reached only from an uninterrupted finish. It zeroes the bar and plays the whistle if "pito"
     * is on, with the default on. It queues the pause text joined directly to the next exercise
     * name, opens Pause_2 without animation and finishes this step.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(mensaje+n);
        }

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        MainActivity1.this.overridePendingTransition(0, 0);
        finish();
    }



    // Banner inferior
    private void setUpBottomBanner() {
        // Every banner request carries the test device id.
        final AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);

        // Both callbacks are empty, so loading and closing the banner trigger no extra behaviour.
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
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner is paused and resumed with the activity, while the countdown is not touched
        // by these calls.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
      /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any pending timer when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance shows the close-routine dialog at once; nothing keeps a reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent background lets the custom layout define the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this task's activities before the plan screen is
                    // started again. isCanceled then stops any timer still ticking and blocks its
                    // onFinish.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Builds a request with the test device id and loads it into the shared interstitial. It is
     * called once in onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


}
