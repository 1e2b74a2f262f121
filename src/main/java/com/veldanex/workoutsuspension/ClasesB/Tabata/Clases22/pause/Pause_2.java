/*
 * Shows a ten-second "get ready" countdown before a Tabata exercise, then moves on to the workout
 * screen. onCreate loads the exercise title and GIF, wires the buttons, and starts a
 * CountDownTimer. Each tick updates a number, a progress bar and the stored remaining time. The
 * isPaused and isCanceled flags are shared by every handler: setting them makes the running timer
 * cancel itself on its next tick, and the continue button builds a new timer from timeRemaining. A
 * timer that finishes unpaused can whistle and speak the exercise name, then opens MainActivity2
 * and closes the task's activities; ads load into a bottom banner and an interstitial.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.DialogInfoClases22;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Interstitial shown from the exit dialog's leave button; it is reloaded after each close so
     * one is ready the next time.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Speech helper used for every spoken cue; it is created and initialised in onCreate before
     * any timer callback or button can queue text.
     */
    private TTSManager ttsManager = null;
    SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //==============================================================================================
    //Prueba Timer
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, detail, share, close and back; a timer seeing it true cancels itself and
     * skips its finish actions.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (previous, next, or leave in the exit dialog), so a paused
     * timer can never go on to open the next screen afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds; it sets both the timer length and the divisor that turns
     * remaining milliseconds into a 0–100 progress value.
     */
    private int duration;

    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Opening the info dialog pauses the GIF and the countdown; the countdown stays
                // paused until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases22 dialog = new DialogInfoClases22(Pause_2.this);
            }
        });

        //Definición
        //==========================================================================================
        ejercicio0Name = getResources().getString(R.string.trx_17);
        // ejercicioDesc is filled from the same string resource as the name, so the detail screen
        // receives identical title and description.
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        TextView tituloView = (TextView)findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);


        //Clase22_ejer_preview
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes; if opening or
        // reading throws IOException, nothing is set and setup continues.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {}


        ImageView ejer2 = (ImageView)findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        //Imagen
        ImageView rutina_imagen = (ImageView)findViewById(R.id.image);
        rutina_imagen.setImageResource(R.drawable.clases_b_11);

        LinearLayout info_ejer = (LinearLayout) findViewById(R.id.info);

        // These locals are effectively final, which lets the anonymous click listener below
        // capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        info_ejer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses like the info button, then opens the detail screen with title,
                // description, GIF file name and video id as extras.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        //region Code Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it straight away.
        setUpBottomBanner();
        //endregion

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //==============================================================================================
        //Prueba Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always parses to 10, so the countdown lasts 10 seconds.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by half a turn makes the bar fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 10 seconds × 1000 gives 10000 ms; the timer below ticks every 100 ms.
        long time = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer is stopped from inside its own tick instead of from
                // the button, so pausing takes effect on the next tick and timeRemaining keeps the
                // last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 scales to percent: with 10000 ms left, 10000 / 100
                    // = 100; with 4350 ms left, 43; the text shows 4350 / 1000 = 4.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or a screen change does nothing, so the next
                // screen is not opened twice.
                if (isPaused || isCanceled) return;

                        // Both sound preferences default to true when never set, so the whistle
                        // and voice play unless turned off.
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String ejer01 = ejercicioName;
                            ttsManager.initQueue(ejer01);
                        }
                progressBar.setProgress(0);
                // The activity that follows this pause; the "next" button opens the same one.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();
            //==============================================================================================

        //Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // Creating the dialog shows it at once; the countdown is paused while it is open and
            // resumes only through the continue button.
            DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_2.this);
              gifImageView.stopAnimation();
              isPaused = true;
        }
    });

        //Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and opens the system chooser with a plain-text store link
                // as the shared body.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workouts";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                //Escogemos que aplicación queremos use la característica de compartir
                Intent chooser = Intent.createChooser(intent, "Share with");
                startActivity(chooser);
            }
        });

                //Continuar
            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Ignored unless paused, so repeated taps cannot start several timers in
                    // parallel.
                    if (!isPaused) return;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(weiter);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Any earlier timer is cancelled before the new one starts, so only the latest
                    // timer can update the views or finish.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Resume the timer from where it left off
                    countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        public void onFinish() {
                            // Same finish steps as the first timer; both must be kept in step if
                            // the next screen or the cues change.
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true))
                            {
                                String ejer01 = ejercicioName;
                                ttsManager.initQueue(ejer01);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                            startActivity(intent);

                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Only sets the flag; the running timer cancels itself on its next tick, at
                    // most 100 ms later.
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }
                }
            });

            //Anterior
            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Both flags are set before leaving so any running timer stops and its finish
                    // is skipped.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true))
                    {
                        String name = ejercicio0Name;
                        ttsManager.initQueue(name);
                    }
                    // Goes back to MainActivity1 and announces ejercicio0Name; finish closes only
                    // this activity, unlike the timer's finishAffinity.
                    Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                    startActivity(intent);

                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            //Siguiente
            ImageView right = (ImageView) findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Skips the rest of the countdown; it opens the same screen the timer would
                    // and announces the same exercise name.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String ejercicio = ejercicioName;
                        ttsManager.initQueue(ejercicio);
                    }
                    Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(intent);

                    overridePendingTransition(0, 0);
                    finish();
                }
            });


        // Prepare an Interstitial Ad Listener
        //Anuncio Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so the exit button always
        // has a fresh ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        //Pedir un nuevo Anuncio Intersticial.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again each time the activity becomes visible, so the GIF restarts on return
        // from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }


    //==============================================================================================
    //Prueba Timer
    @Override
    public void onBackPressed() {

            // Ask before leaving the routine and pause the timer
            DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_2.this);
            // Back does not leave directly: it pauses and asks through the same dialog as the
            // close button.
            gifImageView.stopAnimation();
            isPaused = true;
    }


    //==============================================================================================



    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor: it builds, wires and shows a borderless dialog with
         * a transparent background; the object itself holds no state.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Leaving closes this task's activities, opens Clase22Activity and shows the
                    // interstitial; isCanceled keeps the paused timer from ever resuming its
                    // finish.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase22Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Builds a test-device request and loads it into the interstitial; it is called once in
     * onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //region Bottom Banner
    private AdView mBottomBanner;
    /**
     * Loads one banner ad; both listener callbacks are empty, so load and close events cause no
     * action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Cancelling the timer here stops ticks and a possible finish from reaching views of an
        // activity that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion
}
