/*
 * Runs a 40-second rest countdown before an exercise, with the exercise title, its looping GIF, a
 * seconds counter and a draining progress bar. When the countdown ends it can whistle and speak
 * the exercise name, depending on settings, then opens MainActivity12 and closes this task's
 * activities. Pausing works through the isPaused and isCanceled flags, which every button and the
 * timer callbacks share. Continue starts a new timer from timeRemaining. The left and right
 * buttons jump to MainActivity11 or MainActivity12. Back and close open an exit dialog that can
 * return to the plan screen and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left button goes back to MainActivity11.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It builds the timer's millisecond length and is also the
     * divisor that scales milliseconds to progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by info, detail link, close, share, pause, back, left and right. Only Continue clears
     * it. While it is true, the next tick cancels the running timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a running timer can neither
     * update views nor navigate. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick that was not paused. Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView bnt_instrucciones = (ImageView) findViewById(R.id.buttonInfoClases); //Botón info
        bnt_instrucciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and raises the pause flag before the info dialog opens, so the
                // countdown halts while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z78);  // Título
        ejercicioDesc = getResources().getString(R.string.Desc_z78); // Descripción
        // Asset file name, read from the assets folder below and also sent to the detail screen.
        ejercicioGif = "z78.gif"; // Gif
        ejercicioVideo = "P4JLDGwpY1w";

        // Elementos TextView
        TextView titulo = (TextView) findViewById(R.id.titulo); // Título
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes the raw bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView icon_uhr = (ImageView) findViewById(R.id.ejer12);

        icon_uhr.setImageResource(R.drawable.ic_ejercicios);
        icon_uhr.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image); //imagen detalle
        image.setImageResource(R.drawable.clases_06); //Imagen detalle

        // Final copies are needed so the anonymous click listener below can capture these values.
        final String titulo2  = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video  = ejercicioVideo;

        LinearLayout link = (LinearLayout) findViewById(R.id.info); //Botto link
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen. It only resumes when
                // Continue is pressed after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Inicialización do banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // setup shared prefs
        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Rest length: 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so it visibly drains
        // as progress drops.
        progressBar.setRotation(180);

        // Get text view reference
        textView = (TextView) findViewById(R.id.timer);

        // Text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Example: 40 * 1000 = 40000 ms. Ticks arrive every 100 ms.
        long duration10 = duration * 1000;
        //coundown timer
        countDownTimer = new CountDownTimer(duration10, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works through these flags: the next tick after isPaused or isCanceled is
                // set cancels the timer. Up to 100 ms can pass before that tick.
                if (!isPaused && !isCanceled) {
                    // The seconds are truncated, so 39950 ms shows "39" and the last 999 ms show
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (40 * 10) = millis / 400. So 40000 ms gives 100, 20000 ms gives 50,
                    // and values near the end give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }


            }

            public void onFinish() {
                // A timer stopped by pause or navigation must not whistle or open the next screen.
                if (isPaused || isCanceled) return;
                // play the sound before moving
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // announce the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciName = ejercicioName;
                    // Speaks the name of the exercise this rest leads into, the same text as the
                    // title.
                    ttsManager.initQueue(ejerciciName);
                }

                // go to the next exercise
                progressBar.setProgress(0);
                // Without an animation, MainActivity12 replaces this screen. finishAffinity closes
                // this activity and those below it in the task, so Back won't return here.
                Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose); //Botón cerrar
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first. Setting isPaused then stops the countdown while the user
                // decides.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Botón compartir
        ImageView button_compartir = (ImageView) findViewById(R.id.buttonShare); //Botón compartir
        button_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser. The countdown is
                // paused first, because the chooser leaves this screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Botón continuar
        ImageView button_continuar = (ImageView) findViewById(R.id.continuar); //Botón continuar
        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while the countdown is still running is ignored.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long duration10 = timeRemaining;
                // Cancels the old timer in case it has not yet seen the pause flag on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //coundown timer
                countDownTimer = new CountDownTimer(duration10, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the original duration, so the bar keeps the same
                            // scale after resuming instead of refilling to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }


                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer: a paused or canceled run ends silently.
                        if (isPaused || isCanceled) return;
                        // announce the next exercise
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerciciName = ejercicioName;
                            ttsManager.initQueue(ejerciciName);
                        }

                        // go to the next exercise
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        // Botón pausa
        ImageView button_pausa = (ImageView) findViewById(R.id.pausa); //Botón pausa
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets the flag. The timer cancels itself on its next
                // tick and keeps timeRemaining for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView button_left = (ImageView) findViewById(R.id.left); //Botón izquierdo - volver
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick and keeps its
                // onFinish from also opening MainActivity12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0Name = ejercicio0Name;
                    ttsManager.initQueue(ejer0Name);
                }
                // Uses finish(), not finishAffinity, so activities below this one stay in the
                // task.
                Intent myIntent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button_right = (ImageView) findViewById(R.id.right); //Botón derecho - avanzar
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and moves straight to the exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciName = ejercicioName;
                    ttsManager.initQueue(ejerciciName);
                }
                Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context. It is loaded now so it can be shown when the user
        // leaves through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Each time the ad is closed a new one is requested, so the next show has content.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();



    }


    @Override
    protected void onStart() {
        super.onStart();

        // Also runs when the user comes back from the detail or share screens. The GIF restarts,
        // but the countdown stays stopped until Continue.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_12.this); // Diálogo salir
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor. No reference is kept, so each call
     * makes a new dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside tap dismisses it like "continuar". The countdown
            // stays paused until the Continue button is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar  = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir      = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit closes the whole task and opens the plan overview, then shows the
                    // interstitial. isCanceled keeps the paused timer from navigating later.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Only closes the dialog. The countdown resumes through the screen's Continue button,
            // not here.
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
     * Sends a fresh interstitial load request. It runs once from onCreate and again after each ad
     * is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Configuración banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The lifecycle calls are forwarded to the banner so its ad refresh follows the screen's
        // visibility.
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
        // Stops the timer when the activity is destroyed, so no tick or finish runs afterward and
        // later opens MainActivity12.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
