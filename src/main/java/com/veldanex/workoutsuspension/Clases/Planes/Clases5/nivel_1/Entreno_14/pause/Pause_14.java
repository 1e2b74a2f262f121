/*
 * Runs a 40-second get-ready countdown before the next exercise of a suspension-workout session,
 * while showing that exercise's title and looping animation plus a banner and an interstitial ad.
 * One countdown in onCreate drives the progress ring and seconds label and, when it reaches zero,
 * plays a whistle, speaks the exercise name and opens MainActivity14. Every control shares the
 * isPaused and isCanceled flags. Setting either one makes the running timer cancel itself on its
 * next tick, and the resume button then builds a new timer from timeRemaining, the last value a
 * tick saved.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each button handler and each timer callback reads and writes the same fields, so the state of
 * the countdown lives only in the flags and timeRemaining below.
 */
public class Pause_14 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Passed to every AdRequest built in this class as a test-device identifier.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";

    //ENTRENO
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is stopped and can still be resumed. Only the resume button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * True once the user has left this screen by the arrows or the exit dialog, so a late timer
     * callback cannot open the next exercise a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, and the only value the resume button uses to rebuild the
     * timer.
     */
    private long timeRemaining = 0;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //ADMOB
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BUTÓN INFO CLASES
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not resume anything, so after it closes the user must press the
                // resume button to restart the countdown.
                gifImageView.stopAnimation(); //gif se para al romperse el hilo y al cancelarse el Dialog al ser pulsado un boton
                isPaused = true; //se detiene el hilo
                //crea el Dialog y le llama
                new DialogInfoClases5Nivel1Entreno14(Pause_14.this);
            }
        });

        //DESCRIPCIÓN DEL EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.z45);

        //DESCRIPCIÓN DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view. If the read fails,
            // the view stays blank and the timer still runs.
            byte[] gifData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //Nothing
        }

        //IMAGEN EJERCICIO
        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN CLASES
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //BOTÓN EJERCICIO INFO
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // of the upcoming exercise under these four keys.
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        //BANNER PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //ENTRENO PREPARATE
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. Both the timer length and the progress divisor are derived
        // from this value.
        duration = Integer.parseInt("40"); //DURACIÓN EJERCICIO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain counter-clockwise as the progress value
        // falls.
        progressBar.setRotation(180);  //SENTIDO CONTRARIO DE LAS AGUJAS DEL RELOJ
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converted to milliseconds, so 40 seconds becomes 40000 ms, with a tick requested every
        // 100 ms.
        long countDownDuration = duration * 1000;
        countDownTimer = new CountDownTimer(countDownDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels this timer and skips the update, which
                // leaves timeRemaining at the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns the remaining milliseconds into a value from
                    // 100 down to 0. With 40 s the divisor is 400, so 20000 ms left gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a timer that ends after a pause or after leaving the screen
                // would still start the next exercise.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name both default to on when the "pito" and "voz"
                // preferences have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                //ABRIR SIGUIENTE EJERCICIO
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //se quita la animación para que no se de el efecto flickering

                // finishAffinity also closes the earlier screens of the task, so pressing back
                // from the next exercise does not return here. The arrow buttons use finish
                // instead.
                finishAffinity();// CERRAR TODAS LAS ACTIVIDADES
                
            }
        }.start();

        //BOTÓN CERRAR
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                //Se para al romperse el hilo y al cancelarse el Dialog al ser pulsado un boton
                isPaused = true;
            }
        });

        //BOTÓN COMPARTIR
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BOTÓN CONTINUAR
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the countdown is paused, so pressing it while the timer runs
                // cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //El hilo continúa
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer is as long as the time left, but the progress divisor still uses
                // the full duration. Resuming at 15000 ms therefore shows progress 37 and not a
                // full ring.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer has the same tick and finish logic as the first one and replaces the
                // reference, so onDestroy cancels whichever timer is current.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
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
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        //ABRIR SIGUIENTE EJERCICIO
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //se quita la animación para que no se de el efecto flickering

                        finishAffinity();// CERRAR TODAS LAS ACTIVIDADES
                        
                    }
                }.start();

            }
        });

        //BOTÓN PAUSA
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag stops the countdown, and that happens on the next tick. The spoken
                // "pause" prompt is queued only when voice is enabled.
                gifImageView.stopAnimation();
                //Se para al romperse el hilo y al cancelarse el Dialog al ser pulsado un boton
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //FLECHA IZQUIERDA (ANTERIOR EJERCICIO)
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the running timer cancels itself and its onFinish returns
                // early instead of also opening the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name is announced because the user is going back to
                    // it.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //se quita la animación para que no se de el efecto flickering

                // finish closes only this screen, unlike the automatic advance, which closes every
                // activity in the task.
                finish();// SE CIERRA LA ACTIVIDAD ACTUAL
            }
        });

        //FLECHA DERECHA (SIGUIENTE EJERCICIO)
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead stops the timer the same way going back does, then opens the same
                // screen the countdown would have opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //se quita la animación para que no se de el efecto flickering

                finish();// SE CIERRA LA ACTIVIDAD ACTUAL
            }
        });

        //PUBLICIDAD ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so an ad is ready the next
        // time the exit dialog is used.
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
        // The animation restarts whenever the screen becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen cannot be seen. The timer is left to the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It opens the exit confirmation and
        // pauses the countdown instead.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        //Se para al romperse el hilo y al cancelarse el Dialog al ser pulsado un boton
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. The callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close and continue
            // buttons do, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //BOTÓN CERRAR
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only hides the dialog. isPaused stays true until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to the session screen and shows the interstitial on top of
                    // it.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class);
                    startActivity(intent);

                    //MOSTRAR DE ADMOB
                    mInterstitialAd.show();

                    // Marks the timer as cancelled before this activity finishes, so no pending
                    // callback can start the next exercise.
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
    }

    /**
     * Builds a request tagged with the test device and loads it into the single interstitial
     * shared by this screen.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is loaded once here. Its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

        // The null check allows for the banner view not being found in the layout.
        AdView banner = mBottomBanner;

        if (banner != null) {
            banner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AdView banner = mBottomBanner;

        if (banner != null) {
            banner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current timer is cancelled so that none of its callbacks run after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        AdView banner = mBottomBanner;

        if (banner != null) {
            banner.destroy();
        }
    }
}
