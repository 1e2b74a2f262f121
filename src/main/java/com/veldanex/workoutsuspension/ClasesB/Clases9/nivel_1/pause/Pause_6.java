/*
 * Shows a 35-second rest screen between exercises of a training session. It plays an exercise GIF,
 * counts down with a reversed progress bar and, when time runs out, whistles, speaks the exercise
 * name and opens MainActivity6. The timer and the buttons share the isPaused and isCanceled flags.
 * Pause, info, share, close and back set isPaused, so the running timer cancels itself on its next
 * tick, while the arrows and the exit dialog set isCanceled so no finish fires. timeRemaining
 * records the last tick, and Continue starts a fresh timer from it. A bottom banner and an
 * interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds one countdown at a time in countDownTimer: Continue replaces it, and onDestroy cancels
 * whichever one is current.
 */
public class Pause_6 extends AppCompatActivity {
    /**
     * Created in onCreate and reused for every spoken cue: pause, continue and the exercise names.
     */
    private TTSManager ttsManager = null;
    /**
     * Resource strings and asset names for the exercise. titulo, desc, gif and video are final
     * copies of these so the info click listener can capture them.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds. It also sets the progress scale, with duration * 10 milliseconds
     * per percent step.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back, and cleared only by Continue. Each tick checks it
     * so the running timer cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the exit dialog, so a timer that is still
     * running neither ticks nor navigates afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick. Continue builds its new timer from this value.
     */
    private long timeRemaining = 0;

    // Admob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built here, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Ventana Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown. It stays paused after
        // the dialog closes until Continue is tapped.
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases9Nivel1(Pause_6.this);
                    }
                }
        );

        // Extraer Datos
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName); // Nombre del Ejercicio en la parte superior

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Carga el archivo GIF desde la carpeta Assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array. If opening fails, the IOException is dropped and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex) {}

        // Colores de los iconos superiores
        ImageView icon6 = findViewById(R.id.ejer6);
        icon6.setImageResource(R.drawable.ic_ejercicios); // Setting imageSrc
        // SRC_IN tints the icon red while keeping its alpha, marking icon ejer6 in the top row.
        icon6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); // Setting tint

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09); // Imagen situada en la parte superior

        // Ventana Info del propio ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opens the exercise detail screen with the titulo, desc, gif and video extras. The timer
        // is paused first so it doesn't move on to the next exercise while the detail screen is
        // open.
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View back) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                }
        );

        // Iconos Superiores INVISIBLES
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds.
        duration = Integer.parseInt("35");

        // Barra de Carga Al reves
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as progress falls
        // toward zero.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Accesibilidad Clases
        ttsManager = new TTSManager();
        // Initialized before the timer starts, because the timer's finish callback and the buttons
        // queue speech through it.
        ttsManager.init(Pause_6.this);

        // Activity Pause Comienzo
        final long totalMillis = duration * 1000;
        // Ticks every 100 ms. A set paused or canceled flag makes the next tick cancel this timer,
        // which leaves timeRemaining at the last value it recorded.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division floors the seconds, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a percentage. With duration 35 the divisor is
                    // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Covers flags that changed after the last tick but before finish fires, so a
                // paused or exited screen never moves on.
                if (isPaused || isCanceled) return;
                // Sonido pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Accesibilidad Clases
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this task's activities after starting MainActivity6, so
                // back from the next exercise does not return to this pause.
                // overridePendingTransition(0, 0) makes the switch instant.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Cerrar Rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View back) {
                        // The dialog only offers to leave. The timer is paused here and stays
                        // paused after Cerrar or Continuar until Continue is tapped.
                        new DialogCerrarRutina(Pause_6.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        // Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View back) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Sends the app's store link as plain text through the system chooser. The
                        // timer pauses while the user shares.
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                }
        );

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View back) {
                        if (!isPaused) return;
                        // Accesibilidad Clases
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }

                        gifImageView.startAnimation();
                        // Activity Pause Finish
                        isPaused = false;
                        isCanceled = false;
                        long remainingMillis = timeRemaining;
                        if (countDownTimer != null) {
                            // With the flags cleared, the old timer would go on ticking by itself,
                            // so it is canceled before its replacement starts.
                            countDownTimer.cancel();
                        }
                        // Uses the same tick and finish logic as the first timer, but starts from
                        // timeRemaining. Progress still divides by duration * 10, so the bar
                        // carries on from the same percentage: 20000 ms left resumes at 57.
                        countDownTimer = new CountDownTimer(remainingMillis, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    this.cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                // Accesibilidad Clases
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }

                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                }
        );


        // Pause Activity
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View back) {
                        // Only the flag is set here. The timer stops itself on its next tick,
                        // within 100 ms.
                        gifImageView.stopAnimation();
                        // Pause Activity
                        isPaused = true;

                        // Accesibilidad Clases
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                }
        );


        // Flecha izquierda
        ImageView sigueEjercicio0 = findViewById(R.id.left);
        sigueEjercicio0.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View back) {
                        // Activity Pause End
                        isPaused = true;
                        isCanceled = true;

                        // Accesibilidad Clases
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }

                        // Goes back to MainActivity5 with finish() only, unlike the timer's
                        // finishAffinity, so the activities below this one in the task stay.
                        Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        // Flecha derecha
        ImageView sigueEjercicio = findViewById(R.id.right);
        sigueEjercicio.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View back) {
                        // Activity Pause End
                        isPaused = true;
                        isCanceled = true;

                        // Accesibilidad Clases
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Skips the rest of the pause and opens MainActivity6 at once, the same
                        // target the countdown opens when it ends.
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        // Pubblicidad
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
        // Restarts the GIF each time the screen becomes visible again, for example on return from
        // the detail screen. The countdown itself resumes only through Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner once. Its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Canceling here keeps a running timer from opening MainActivity6 after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the dialog in its constructor, so creating an instance is all a caller has
     * to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, the same as
            // Cerrar and Continuar, and the timer stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clears this task, opens Clase9ActivityNivel_1 and shows the
                            // interstitial. isCanceled keeps the paused timer from ever finishing.
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
                            mInterstitialAd.show();
                            isCanceled = true;
                        }
                    }
            );

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each load uses a fresh request. It runs once from onCreate and again from every
        // onAdClosed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
