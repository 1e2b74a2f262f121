/*
 * Runs the 40-second rest countdown before the next exercise, showing that exercise's name and
 * GIF. When time runs out, it whistles and speaks the name according to preferences, then opens
 * MainActivity10. The isPaused and isCanceled flags are shared by every click handler and by the
 * timer callbacks: handlers set them, the next tick cancels the timer, and timeRemaining keeps the
 * last value so Continuar can build a fresh timer from it. Left and right jump to MainActivity9 or
 * MainActivity10, close and back open a confirmation dialog, and the ads follow the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    //declaracion variables ejercicio
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Name of the previous exercise, spoken only when the left button goes back to MainActivity9.
     * ejercicioName, by contrast, is spoken on finish and on the right button.
     */
    String ejercicio0Name;
    /**
     * Asset file name of the GIF. It is loaded on this screen and also passed to the detail screen
     * under "gif".
     */
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * The interstitial is shown only from the Salir button of the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    //constantes
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The millisecond total and the progress divisor are both derived
     * from it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    //instanciando el TTSManager
    private TTSManager ttsManager = null;
    // Variables de control
    private boolean isPaused = false;
    /**
     * Both flags are always checked together, so either one stops the ticks and blocks onFinish.
     * isCanceled is set only on the paths that leave this screen: left, right and Salir.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. It starts at 0.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current, either the one built in onCreate or the replacement built
     * by Continuar. This lets Continuar and onDestroy cancel the right one.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {// método se llama cuando se crea la actividad

        super.onCreate(savedInstanceState); //método super se utiliza para llamar al método onCreate de la clase base
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// pone el layout a vertical y no horizontal
        setContentView(R.layout.activity_clase_ejercicio);//Ésto establece el contenido de la actividad al diseño especificado por el recurso

        //nombre del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z42);
        //nombre del ejercicio en la siguiente ronda
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";


        //informacion tarjeta
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is ignored and the screen runs without
        // animation. Later start and stop calls still go to the same view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10); //icono del ejercicio
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);//imagen del video
        image.setImageResource(R.drawable.clases_01);

            //es el LinearLayout del video clickable
        final String titleText = ejercicioName;
        // These final locals are what the anonymous click listener below captures.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and nothing clears the flag on
                // return. The user has to press Continuar to resume.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //declaracion y propiedades del layout del anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned on the line above before this call, which loads into it.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //audio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration
        duration = Integer.parseInt("40");

        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties toward the opposite end as the
        // computed progress shrinks.
        progressBar.setRotation(180);

        // Timer textview
        textView = findViewById(R.id.timer);

        //text to speech
        ttsManager = new TTSManager();
        // Initialised before the timer starts or any handler queues speech, since both use
        // ttsManager.
        ttsManager.init(this);

        //TIMER
        long millisInFuture = (duration * 1000);

        //info del plan de entrenamiento
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog's close icon only dismisses it, so the countdown stays paused
                // until Continuar.
                isPaused = true;
                new DialogInfoClasesM5NoEquip(Pause_10.this);
            }
        });

        // Created with 100 as the tick interval. The displayed number is whole seconds truncated:
        // 39999 ms shows 39, and 999 ms shows 0.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Si se debe detener el TIMER
                if (isPaused || isCanceled) {
                    // Pausing works by cancelling from inside the next tick, so up to one more
                    // tick can arrive after a flag is set. That tick leaves timeRemaining
                    // unchanged.
                    cancel();
                } else {
                    long countDown1 = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(countDown1));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0. The bar therefore runs from 100 down to 0.
                    long progress = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) progress);
                    // Almacenar el tiempo que queda
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that reaches zero after a pause or skip must not whistle, speak or open
                // MainActivity10 a second time.
                if (isPaused || isCanceled) return;

                //lanzar los sonidos y lo voz en función de los ajustes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                // Passing 0, 0 removes the switch animation between the two screens.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity. Back from MainActivity10 then does not return here.
                finishAffinity();
            }
        }.start();


        //cerrar rutina
        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                // The confirmation dialog's Cerrar and Continuar buttons only dismiss it, so the
                // countdown stays paused until this screen's Continuar is pressed.
                isPaused = true;
            }
        });

        //compartir la app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the system chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //botones
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //lanzar los sonidos y lo voz en función de los ajustes
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no running tick has happened yet, timeRemaining is still 0, so the new
                // countdown starts with zero time left.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the current timer first keeps only one countdown alive. Without
                    // it, pressing Continuar while the timer runs would leave two timers updating
                    // the same views.
                    countDownTimer.cancel();
                }
                // This replacement repeats the first timer's tick and finish logic, so any change
                // to one has to be made to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long countDown1 = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(countDown1));
                            long progress = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Unlike Continuar, the pause button leaves isCanceled untouched. It only stops
                // the GIF and the ticks and speaks sn_pause.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the old timer and keeps its onFinish from also opening
                // MainActivity10 after MainActivity9 has started.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }

                Intent prevIntent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(prevIntent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity.
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Same flag handling as the left button. This path opens MainActivity10 at once
                // instead of waiting for the countdown.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                Intent nextIntent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a fresh load is started, so a later Salir has a
        // newly requested ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first interstitial load when the screen is created.
        requestNewInterstitial();
    }

    //Gif que se puede parar y empezar cuando el móvil se apaga
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example on return from
        // the detail screen. The countdown stays paused until Continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    //Detecta si se pulsa hacia atrás
    @Override
    public void onBackPressed() {
        // Back behaves like the close icon: it opens the confirmation dialog and pauses instead of
        // leaving the screen.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //cuadro de dialogo de cerrar rutina
    private class DialogCerrarRutina {

        /**
         * As an inner class, the dialog can set isCanceled and call finish() and mInterstitialAd
         * on this activity. It is shown as soon as it is constructed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing only dismisses the dialog. Resuming the countdown still needs the
                    // screen's own Continuar button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID as a test device. The listener's empty overrides add
        // no behaviour.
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

    //ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in case the lifecycle methods run before it is
        // assigned in onCreate.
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
        // Cancels whichever countdown is current so its callbacks stop once the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a new request and starts loading into the same InterstitialAd instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
