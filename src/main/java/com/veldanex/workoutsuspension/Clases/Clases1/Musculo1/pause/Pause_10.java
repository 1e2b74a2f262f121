/*
 * Runs a 40-second rest countdown before exercise z50 of a circuit, showing its title and looping
 * GIF, and opens MainActivity10 when the time runs out. A CountDownTimer ticks every 100 ms and
 * updates the seconds label, the circular ProgressBar and timeRemaining. The info, share, close,
 * back and pause actions only set isPaused, and the running timer cancels itself on its next tick.
 * The continue button builds a new timer from timeRemaining, while the arrow buttons also set
 * isCanceled and jump straight to MainActivity9 or MainActivity10. The whistle and spoken prompts
 * depend on the "pito" and "voz" preferences, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every timer callback and click handler below reads or writes the shared fields isPaused,
 * isCanceled and timeRemaining, so these fields are what link the buttons to the countdown.
 */
public class Pause_10 extends AppCompatActivity {

    // AdMob test device
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * ejercicio0Name is spoken when going back, and ejercicioName is spoken on finish or skip; the
     * name, description, GIF and video id are also passed to the detail screen.
     */
    String ejercicio0Name, ejercicioVideo, ejercicioGif, ejercicioName, ejercicioDesc;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the countdown and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by an arrow or by the exit dialog, so that the next tick
     * cancels the timer and onFinish does not navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran unpaused, and the continue button
     * restarts from it; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioName
        ejercicio0Name = getResources().getString(R.string.z40);
        ejercicioName = getResources().getString(R.string.z50);
        ejercicioDesc = getResources().getString(R.string.Desc_z50);
        ejercicioGif = "z50.gif";
        ejercicioVideo = "ZCYXlIwMCVw";

        // TITULO CLASE
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ejercicioGif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // contador y mensaje clases
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // boton Info Clase
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop gif
                gifImageView.stopAnimation();
                // Pausing here stops the countdown at its next tick, so time spent on the detail
                // screen is not counted; the user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        // banner
        mBottomBanner = (AdView)
                findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // el mensaje para el ejercicio
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // leer datos sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // valores predefinidos
        duration = Integer.parseInt("40");

        // ProgressBar (Círculo que rellena)
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the ring is drawn starting from the opposite side.
        progressBar.setRotation(180);

        // cuenta atrás en el centro del círculo
        textView = findViewById(R.id.timer);

        // initialize tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // cuenta atrás
        long milliSecondsLeft = (long) duration * 1000;

        // Cuadro Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop Gif
                gifImageView.stopAnimation();
                // Opening the info box also pauses the countdown.
                isPaused = true;
                new DialogInfoClasesM1NoEquip(Pause_10.this);
            }
        });

       /****************************************************************************************

                                        CUENTA ATRAS

       ****************************************************************************************/

        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(milliSecondsLeft, 100) {

            // Runs every 100 ms. While either flag is set, the timer cancels itself, which leaves
            // timeRemaining at the last unpaused tick.
            @Override public void onTick(long millisUntilFinished) {
                // Si se pulsa pausa o cancelar, salir del tiempo
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39900 ms left shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Progreso ProgressBar
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // Dividing by duration*10 gives the percentage of the full pause left:
                    // 40000/400 = 100 at the start, and 20000/400 = 50 halfway through.
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Without this check, a timer that ends after a pause or after leaving the screen
                // would still whistle and open the next exercise.
                if (isPaused || isCanceled) return;
                // Si Sonido
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                // Si Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text);
                }
                // pone el ProgressBar a cero
                progressBar.setProgress(0);
                // Siguiente Ejercicio
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity10 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        // Cerrar Actividad
        ImageView close_x = findViewById(R.id.buttonClose);
        close_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set whatever the user picks; the dialog's continue option only
                // dismisses it, so the countdown resumes only through the continue button.
                new DialogCerrarRutina(Pause_10.this);
                //stop Gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop Gif
                gifImageView.stopAnimation();
                // Sharing also pauses, so the countdown does not run out while the chooser is
                // open.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id" + "=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Si Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //iniciar ejercicioGif
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because its first tick
                // checks them. Pressing continue while a timer is still running does nothing.
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the last stored tick, not from the full duration.
                long milliSecondsLeft = timeRemaining;

                // The old timer is cancelled explicitly because the flags were just cleared; if
                // continue is pressed before the old timer's next tick, it would otherwise keep
                // running, and two timers would both update the views and both fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(milliSecondsLeft, 100) {

                    @Override public void onTick(long millisUntilFinished) {
                        // Si se pulsa pausa o cancelar, salir del tiempo
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Progreso ProgressBar
                            int i = (int) (millisUntilFinished / (duration * 10));
                            // The progress is still scaled by the full duration, so the ring
                            // carries on from where it was paused instead of refilling.
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Si Voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // pone el ProgressBar a cero
                        progressBar.setProgress(0);

                        // Siguiente Ejercicio
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop Gif
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer stops itself on its next tick.
                isPaused = true;

                //Si Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is on, which defaults to true.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Anterior Ejercicio
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the running timer cancel itself and makes onFinish
                // return early, so only this click opens an activity.
                isCanceled = true;
                // Si Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise before going back to it.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Anterior Ejercicio
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        // Siguiente Ejercicio
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Si Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Siguiente Ejercicio
                 Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INTERSTICIAL ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // ID DEL INTERSTICIAL
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // INICIALIZACIÓN
        mInterstitialAd.isLoaded();
        // Reloads the interstitial after each close, so a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load while the countdown runs.
        requestNewInterstitial();
    }


    // ejercicioGif on the beginning
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen; the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    // ejercicioGif on the stop
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once, and it pauses the countdown in
        // the meantime.
        new DialogCerrarRutina(Pause_10.this);
        //stop ejercicioGif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, and the instance is not kept. As an
     * inner class, it reaches the activity's interstitial ad and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog with back or an outside tap leaves the countdown paused, just
            // like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the routine opens the class list screen and shows the interstitial
                    // loaded earlier.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
    } // fin close ejercicio



    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the same builder is used for the
        // interstitial.
        AdRequest adRequest =
                new AdRequest.Builder()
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

    // ADMOB
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Resumes the banner along with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops callbacks from touching views or starting MainActivity10 after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // INTERSTICIAL ADMOB
    private void requestNewInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // Called once from onCreate and again after each close of the interstitial.
        mInterstitialAd.loadAd(adRequest);
    }
}
