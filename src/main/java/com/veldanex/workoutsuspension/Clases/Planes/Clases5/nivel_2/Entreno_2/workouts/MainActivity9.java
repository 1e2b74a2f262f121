/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from the
 * app assets, counts down 40 seconds with a number and a progress bar, and then opens a rest
 * screen. The two flags isPaused and isCanceled are shared by every countdown and by every button
 * handler. Buttons only set these flags, and the running timer sees them on its next tick and
 * stops itself. timeRemaining carries the last ticked value from a pause to the timer that the
 * continue button builds. Voice prompts go through ttsManager and depend on the "voz" preference,
 * and the whistle depends on "pito". A bottom banner and an interstitial ad are loaded alongside
 * the countdown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A single activity that owns the countdown, the GIF playback and the ad views, and that navigates
 * forward or back by starting a rest activity and finishing itself.
 */
public class MainActivity9 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * While this is true, the next onTick of whichever timer is running cancels that timer, and
     * onFinish skips navigation, so setting this flag is how every handler pauses the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left, so a timer that still ticks or finishes does nothing.
     * Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds as of the last unpaused tick, kept so that a resumed timer starts
     * where the paused one stopped. It stays 0 until some tick has stored a value.
     */
    private long timeRemaining = 0;
    /**
     * The countdown length in seconds, used both for the start time (duration * 1000 ms) and as
     * the progress divisor (duration * 10).
     */
    private int duration;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise. It stays paused until the continue button
        // is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(MainActivity9.this);
            }
        });

        // These five values describe this screen's exercise and the one after it. ejercicioNext is
        // only spoken aloud and is never displayed.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream streamEjer = null;
        try {
            // The whole GIF is read into memory because the view takes raw bytes. If the asset
            // cannot be read, the view is simply left without an animation.
            streamEjer = getAssets().open(ejercicioGif);
            byte[] bytesEjer = IOUtils.toByteArray(streamEjer);
            gifImageView.setBytes(bytesEjer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These are final copies of the fields so the anonymous listener below can put them into
        // the detail intent.
        final String titu = ejercicioName;
        final String  des = ejercicioDesc;
        final String  gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icono9 = (ImageView)findViewById(R.id.ejer9);
        icono9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens the detail screen with the
        // exercise's title, description, GIF name and video id.
        infoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class)
                        .putExtra("titulo", titu)
                        .putExtra("desc", des)
                        .putExtra("gif", gif)
                        .putExtra("video", video);
                startActivity(intent);
            }
        });
        // The shared layout has more exercise icons than this workout uses, so the icons from
        // ejer11 to ejer15 are removed from the layout.
        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: 40 here gives an initial timer of 40 000 ms, and progress is computed against a
        // divisor of 400.
        duration = Integer.parseInt("40");



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless the screen is paused, so pressing it while the
                // countdown runs cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Reanuadr cuenta regresiva
                isPaused = false;
                // Clearing isCanceled lets the new timer tick again after a dialog or another
                // handler has set it.
                isCanceled = false;

                // Reiniciar el contador con el tiempo restante
                long startTime = timeRemaining;
                // Any older timer is cancelled first, so only the new one can drive the display
                // and reach onFinish.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(startTime, 100) { // Actualiza cada 100 ms (0.1 segundos)

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza el progreso del ProgressBar en tiempo real
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detener el temporizador si se está pausando o cancelando
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer stopped by pausing or by leaving the screen must not move to the
                        // rest screen.
                        if (isPaused || isCanceled) return;
                        // Acciones al finalizar la cuenta regresiva
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but this listener can only run after
                // onCreate returns, so it is already set here.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);

                }

            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing only sets the flag. The running timer cancels itself on its next tick, within
        // about 100 ms, and timeRemaining keeps the value from the last tick before that.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);

                }
                // Pausar cuenta regresiva
                isPaused = true;


            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        // Going back announces the current exercise and opens the Pause_9 rest screen, then
        // finishes this activity so that it does not stay in the back stack.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el temporizador antes de cambiar de actividad
                isPaused = true;
                // Setting both flags ensures that a tick or finish arriving before the activity is
                // destroyed neither updates the views nor navigates.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozAct = getResources().getString(R.string.pausa);
                    String ejercicioAct = ejercicioName;
                    ttsManager.initQueue(vozAct+ejercicioAct);
                }

                Intent transitionActivity = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(transitionActivity);
                MainActivity9.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        // Skipping ahead announces the next exercise and opens Pause_15, the same screen that a
        // finished countdown opens.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el temporizador antes de cambiar de actividad
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozAct = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(vozAct+next);
                }

                Intent transitionActivity = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(transitionActivity);
                MainActivity9.this.overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself in its constructor. The countdown stays paused whether
                // the user then leaves or closes the dialog.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the exercise and opens the system chooser with a plain-text store link.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its filled part shrink toward the opposite end as
        // the value falls.
        progressBar.setRotation(180);

        // Configuración inicial del temporizador
        textView = findViewById(R.id.timer);
        // The TTS manager must exist before any voice prompt. The handlers above and
        // onCountdownFinish call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Configuración inicial del tiempo total de la cuenta regresiva
        long initialStartTime = duration * 1000L; // De segundos a milisegundos

        // Iniciar cuenta regresiva inicial
        timer = new CountDownTimer(initialStartTime, 100) { // Actualiza cada 100 ms (0.1 segundos)

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza el progreso del ProgressBar en tiempo real
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el temporizador si se está pausando o cancelando
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Acciones al finalizar la cuenta regresiva
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so a later show has an ad
        // loading or ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates whenever the activity becomes visible and is stopped in onStop when it
        // is hidden.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the exercise and asks for
        // confirmation through the close dialog.
        new MainActivity9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }
    /**
     * This inner class builds and shows the confirmation dialog as a side effect of its
     * constructor. It uses the outer activity's flags, interstitial and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, and the close icon, the continue button and a touch
            // outside it all only dismiss it, leaving isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });


            // Leaving clears the task with finishAffinity, opens the workout's overview screen,
            // shows the interstitial, and marks the countdown as cancelled so that no stray finish
            // can open a rest screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));

                    mInterstitialAd.show();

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
    /**
     * This is called only from a timer's onFinish when neither flag is set. It empties the bar,
     * whistles and speaks the next exercise if the preferences allow, then replaces this screen
     * with Pause_15.
     */
    private void onCountdownFinish() {
        // Actualizar el ProgressBar cuando la cuenta regresiva termine
        progressBar.setProgress(0);

        // Both "pito" and "voz" default to true, so whistle and voice are on until the user turns
        // them off.
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir silbato
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNextt = ejercicioNext;
            ttsManager.initQueue(pausa+ejercicioNextt);
        }
        Intent transitionActivity = new Intent(MainActivity9.this, Pause_15.class );
        startActivity(transitionActivity);
        MainActivity9.this.overridePendingTransition(0, 0);
        // Finishing here keeps the back stack free of finished exercise screens, as the left and
        // right buttons also do.
        finish();

    }
    /**
     * Loads the bottom banner with a request that includes DEVICE_ID as a test device. Its
     * listener callbacks are empty.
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


        // The null checks guard lifecycle calls that could arrive before the banner is found in
        // onCreate.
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
        // Cancelling here stops a timer that might otherwise keep calling back into a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a request with the same test device as the banner and starts loading the next
     * interstitial. It is called once from onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
