/*
 * Runs one timed exercise of a workout plan: it shows the exercise title, an animated GIF read
 * from assets and a 40-second countdown with a progress bar, then moves to a pause screen when
 * time runs out or the user skips ahead. Two CountDownTimer instances share the isPaused,
 * isCanceled and timeRemaining fields: buttons set the flags, the running timer cancels itself on
 * its next tick, and the continue button starts a fresh timer from the saved remaining time.
 * Spoken cues and a whistle depend on the "voz" and "pito" preferences, which both default to on.
 * A bottom banner and an interstitial ad load at creation, and the interstitial is shown when the
 * user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Seconds for the whole exercise, used both as the timer length (duration * 1000 ms) and as
     * the progress divisor (duration * 10).
     */
    private int duration; // duración en segundos
    /**
     * Set by pause, info, share, close and back. Ticks check it and cancel the timer, and the
     * continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (prev, next, exit). onFinish checks it alongside isPaused
     * so that a timer stopped this way never triggers onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick. It starts at 0 and is what the continue button
     * restarts from.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // infoClases
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the plan info dialog stops the GIF and pauses the countdown. Nothing
                // resumes it automatically, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno11(MainActivity9.this);
            }
        });

        // ejercicioNext holds the following exercise's name, which is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);

        // Carga la imagen en primer plano
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Carga el título
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. On IOException
        // the view is left without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Carga los datos del detalle del ejecicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Pegar imagen en la herramienta
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        // info ejercicio
        final LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // as extras. On return this screen is still paused until continue is pressed.
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //get ADS
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        String timeString = "40";
        // The countdown length is fixed at 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt(timeString);



        // Setup the bottom banner
        setUpBottomBanner();

        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start extra timers while one is
                // running.
                if (!isPaused) return;
                // Start the GIF animation.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels the old timer so two timers never update the text and bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time with a 100 ms tick. For example, pausing at 25300 ms
                // restarts a 25300 ms countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Usa millisUntilFinished para actualizar la interfaz gráfica
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                        // gives 50. This keeps the bar on a 0–100 scale, which assumes the bar's
                        // maximum is 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));

                        // Actualiza el progreso de la barra
                        progressBar.setProgress(progress);

                        // Guarda el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                if (sharedPref.getBoolean("voz",true)) {

                    //text to speech
                    String speak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(speak);

                }
            }
        });

        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop the GIF animation.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {

                    //text to speech
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);

                }

                // The running timer is not cancelled here. Its next tick, at most about 100 ms
                // later, sees the flag and cancels itself, so timeRemaining keeps that last tick's
                // value.
                isPaused = true;

            }
        });

        // Botón prev
        ImageView botonPrev = (ImageView) findViewById(R.id.left);
        botonPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer stop on its next tick without reaching
                // onFinish, so the skip does not also trigger onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String m1 = getResources().getString(R.string.pausa);
                    String m2 = ejercicioName;
                    String speak = m1 + m2;
                    ttsManager.initQueue(speak);
                }

                // Going back opens Pause_9, while going forward and normal completion both open
                // Pause_10.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Removes the transition animation, and finish() keeps this screen out of the back
                // stack.
                MainActivity9.this.overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        // Botón next
        ImageView botonNext = (ImageView) findViewById(R.id.right);
        botonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String m1 = getResources().getString(R.string.pausa);
                    String m2 = ejercicioNext;
                    String speak = m1 + m2;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                MainActivity9.this.overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        // Cerrar rutina
        ImageView closeRutina = (ImageView) findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog object shows it. The countdown stays paused if the user
                // dismisses it.
                new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // progressBar and textView must be assigned before the first timer starts, because its
        // onTick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // The rotation flips the bar, so it drains in the opposite direction as progress falls
        // toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created here, so a tap before this point in onCreate cannot reach it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts automatically when the screen is created. Its ticks and
        // finish follow the same rules as the timer built by the continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Usa millisUntilFinished para actualizar la interfaz gráfica
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Example: 10000 ms left gives 10000 / 400 = 25 percent. Meanwhile the text shows
                // 10000 / 1000 = 10 seconds, and 9999 ms would show 9.
                int progress = (int) (millisUntilFinished / (duration * 10));

                // Actualiza el progreso de la barra
                progressBar.setProgress(progress);

                // Guarda el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Only a timer that ran out without being paused or cancelled moves on to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        //interstitial ads

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener()
        {

            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });
        // Call the function to load the Interstitial Ad
        requestNewInterstitial();

    }

    /**
     * This restarts only the animation. isPaused is left as it was, so a paused countdown stays
     * stopped until continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Start the GIF animation.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the GIF animation.
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It pauses and asks for confirmation through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new MainActivity9.DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an uninterrupted timer's onFinish. The bar is reset to 0 because the last
     * tick may have left a small value.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // play sound
        if (sharedPref.getBoolean("pito",true)) {
            // The whistle is played only if the "pito" preference is true, which is also the
            // default.
            SoundPool.playWhistle(getApplicationContext());
        }

        // TTS
        if (sharedPref.getBoolean("voz",true)) {
            String m1 = getResources().getString(R.string.pausa);
            String m2 = ejercicioNext;
            String speak = m1+m2;
            ttsManager.initQueue(speak);
        }

        // Always leads to Pause_10, the same target as the next button.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        MainActivity9.this.overridePendingTransition(0, 0);
        MainActivity9.this.finish();
    }

    /**
     * Building an instance creates and shows the confirmation dialog. The object itself is never
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or an outside tap dismisses it like the close and
            // continue buttons. Each of these leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // SALIR
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            // CONTINUAR
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
                    // The interstitial is shown only if it has finished loading. isCanceled is set
                    // so that the paused timer can never finish into the next screen.
                    mInterstitialAd.show();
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
     * Loads the banner with a request that registers DEVICE_ID as a test device. Both listener
     * callbacks are left empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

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
        // The null check skips the banner when it was not found in the layout.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running timer so its callbacks do not fire after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    //Interstitial Ad
    private void requestNewInterstitial()
    {
        // The request is built the same way as the banner's. It is called once at creation and
        // again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
