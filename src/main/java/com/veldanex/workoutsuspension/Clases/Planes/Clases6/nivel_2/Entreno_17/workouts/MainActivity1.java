/*
 * Runs one timed exercise step of a workout. It shows the exercise's name and looping animation,
 * counts down 40 seconds with a number and a progress bar, then hands off to the rest screen. The
 * shared flags isPaused and isCanceled connect the buttons to the countdown: a button only sets a
 * flag, and the running timer cancels itself on its next tick, leaving the time left in
 * timeRemaining for the continue button to resume from. When a countdown ends unpaused,
 * onCountdownFinish plays whistle and speech according to saved preferences, opens Pause_2 and
 * closes this screen. Banner and interstitial ads are requested in onCreate, and the banner
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.Clase6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.DialogInfoClases6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Added as the test device on every ad request built here, in both setUpBottomBanner and
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Workout length in seconds; it is also the base of the progress formula millis / (duration *
     * 10), which maps the full time to 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;  //ad unit id interstitial
    /**
     * Set by the pause, info, detail, share, exit and skip actions; the timer reads it on each
     * tick and cancels itself, so setting it is the only way these actions stop the countdown.
     */
    private boolean isPaused = false;   //variable para saltarse el timer
    private CountDownTimer countDownTimer;
    /**
     * Set when skipping to rest or leaving the routine, so a timer's onFinish cannot also open the
     * rest screen; the continue button clears it again.
     */
    private boolean isCanceled = false;    // cance rest.
    /**
     * Written on every unpaused tick, so after a pause it holds the milliseconds left at the last
     * tick and seeds the resumed timer.
     */
    private long timeRemaining = 0;     // variable para salvar tiempo actual
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info dialogo
        ImageView InfoButton2 = (ImageView) findViewById(R.id.buttonInfoClases);
        InfoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animation and countdown are halted before the info dialog opens, so time does
                // not run while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClases6Nivel2Entreno17(MainActivity1.this);
            }
        });

        // datos de los ejercicios
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        //imagen
        ImageView imageViewFSexercise = (ImageView) findViewById(R.id.image);
        imageViewFSexercise.setImageResource(R.drawable.clases_06);

        //titulo
        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        // ejercicio tipo gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory; if the file is missing or unreadable the
            // exception is swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Para pasar los datos al detalle
        final String titulo =ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // icono herramienta por ejercicio
        ImageView imageViewEjercice = (ImageView) findViewById(R.id.ejer1);
        imageViewEjercice.setImageResource(R.drawable.ic_tool_8);

        // icono de herramientas, desaparecidos.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        // Only the first tool slot, ejer1, is shown for this exercise; the other five are removed
        // from the layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        // ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the same four values under the keys titulo, desc, gif and
                // video, after the countdown has been paused.
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duracion contador - remplazo
        duration = Integer.parseInt("40");

        //Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // continuar ejercicio
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps while the timer is running are ignored, so a second timer is never stacked
                // on a live one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long millisInFuture = timeRemaining; // Restante tiempo de pausa
                // The old timer is cancelled before it is replaced, so only one timer writes to
                // the text and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, with 20000 ms left and a duration of 40, progress is
                            // 20000 / 400 = 50, half of the full 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state stops this timer from inside its own
                            // tick; timeRemaining keeps the value from the previous tick.
                            cancel();
                        }
                    }

                    // cuando temina
                    public void onFinish() {
                        // Keeps a countdown that ends just after a pause or exit from moving on to
                        // the rest screen.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

            }
        });

        // boton pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // AUDIO TO PLAY
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself.
                isPaused = true;
            }
        });

        // titulo cancelar rutina
        ImageView close = findViewById(R.id.left);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the new object is not kept.
                new DialogCerrarRutina(MainActivity1.this);
                // Detener..
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // right: saltar al descanso
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer stops and its onFinish cannot open a
                // second rest screen on top of this one.
                isCanceled = true;
                // audio en el next
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerSiguiente = ejercicioNext;
                    ttsManager.initQueue(pausa+ejerSiguiente);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations switches off the activity transition.
                overridePendingTransition(0, 0);
            }
        });


        //Aspa dialogo de salir.
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //  boton compartir
        final ImageView shareImag = (ImageView) findViewById(R.id.buttonShare);
        shareImag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser after pausing the
                // exercise.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // ejercicio... barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its direction, so the falling progress drains from
        // the opposite side.
        progressBar.setRotation(180); // refleja
        textView = findViewById(R.id.timer);

        //Configurar texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int, giving 40000 ms for 40 seconds, and is then widened
        // to long.
        final long millisInFuture = duration * 1000; // tiempo de work out
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            // cuando temina
            public void onFinish() {
                // Same guard as the resumed timer: a paused or cancelled countdown never moves to
                // the rest screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // crear anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID"); // Id de tu anuncio
        mInterstitialAd.isLoaded();
        // A fresh ad is requested each time one is closed, so a later exit has a loaded ad to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // reload the ad
                requestNewInterstitial();
            }
        });
        // First interstitial load, so one can be ready before the user leaves the routine.
        requestNewInterstitial();

    }


    // Animación del gif
    @Override
    protected void onStart() {
        super.onStart();
        // The animation is started and stopped with the screen's visibility.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // detener con boton atras
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen, and pauses the exercise
        // while the dialog is up.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the exercise: empties the bar, plays the whistle if the "pito" preference is on (on by
     * default), speaks the pause text and the next exercise, then replaces this screen with the
     * rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejerSiguiente = ejercicioNext;
            // The pause text and the next exercise name are joined with no separator added here.
            ttsManager.initQueue(pausa+ejerSiguiente);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);  // No animation on button click
        // Finishing removes this activity from the back stack, so going back from the rest screen
        // does not return to a finished countdown.
        finish();  // Cierra
    }

    //Cuadro de dialógo de salir
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog. Its three buttons either just dismiss the dialog or,
         * for Salir, leave the routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and taps outside dismiss the dialog, the same as the close and continue
            // buttons.
            dialog.setCancelable(true);
            // The window background is made transparent so only the custom layout's own shape is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, and the plan screen is started in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                    mInterstitialAd.show();
                    // Set after leaving so a countdown still running cannot reach
                    // onCountdownFinish and open the rest screen.
                    isCanceled = true;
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

    // ad banner
    private void setUpBottomBanner() {
        // The banner request is built once in onCreate; the listener's callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are passed on to the banner so it pauses and resumes with the activity.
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
        // The timer is cancelled so no tick writes to views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ad intersetical
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading is asynchronous; the result is shown later, when the user leaves through the
        // exit dialog.
        mInterstitialAd.loadAd(adRequest);
    }

}
