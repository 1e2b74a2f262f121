/*
 * Runs a 55-second countdown before the exercise shown by MainActivity14, with the exercise GIF,
 * title, a progress bar, voice and whistle cues, and AdMob banner and interstitial ads. onCreate
 * builds every listener and starts a CountDownTimer whose ticks update the text, bar and
 * timeRemaining. Pause, info, share, close and back set isPaused, and the running timer then
 * cancels itself on its next tick. Continue builds a fresh timer from timeRemaining. When the
 * timer finishes, or the left or right arrow is pressed, it opens MainActivity14 or MainActivity13
 * and this activity finishes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity holds one countdown at a time; isPaused and isCanceled are the only channel between
 * the click handlers and that timer.
 */
public class Pause_14 extends AppCompatActivity {
    /**
     * Loaded in onCreate and reloaded after each close, so the exit dialog's Salir button usually
     * has an ad ready to show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests built by this activity.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicio0Name is the name announced by the left arrow; ejercicioName is announced when the
     * countdown ends or the right arrow is pressed.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, share, close and back; read inside onTick and at the start of onFinish,
     * so the timer stops within about 100 ms of the flag being set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right arrows and the dialog's Salir button, which leave this screen;
     * Continue clears it again together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; Continue restarts from this value, so after a pause
     * the count resumes from up to 100 ms before the moment it stopped.
     */
    private long timeRemaining = 0;

    /**
     * All setup happens here, and the timer is started before the buttons are wired, so the count
     * begins as soon as the layout is set.
     */
    @Override
        protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

//------------------ Info Dialog ---------------------------------
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The dialog object is created for its side effect of showing itself; isPaused
                    // stays true after it closes until Continue is pressed.
                    new DialogInfoClases4Nivel2Entreno5(Pause_14.this);
                }
            });

//------------------ Assign Variables ---------------------------------
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);

            

        

            // Names an asset file read below; the same name is sent to the detail screen as the
            // "gif" extra.
            ejercicioGif = "z43.gif";
        
        

            ejercicioVideo = "4h8Kr1iYGqs";
        
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

//------------------ Load Gif ---------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; if it cannot
        // be opened the view is left empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // SRC_IN keeps only the shape of the icon and paints it all in colorRojo.
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
            
                ejer14.setImageResource(R.drawable.ic_ejercicios);
                ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
            

//------------------ Fixed Picture ---------------------------------
        ((ImageView) findViewById(R.id.image)).setImageResource(
               R.drawable.clases_04
        );


        // Copied into effectively final locals so the anonymous info listener below can capture
        // them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

//------------------ Video Info ---------------------------------
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new OnClickListener() {
            @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The detail screen gets the title, description, GIF name and video id as the
                    // "titulo", "desc", "gif" and "video" extras.
                    Intent intent = new Intent(Pause_14.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                    intent.putExtra("titulo",titulo);
                    intent.putExtra("desc",desc);
                    intent.putExtra("gif",gif);
                    intent.putExtra("video",video);
                    startActivity(intent);
                }
            });

//------------------ AdMob Banner ---------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();
        

//------------------ Timer ---------------------------------
        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
            textViewPausa.setText(R.string.preparate);
        

            // The "pito" and "voz" flags read by every handler default to true, so whistle and
            // voice are on until a preference turns them off.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The countdown length in seconds; it is also the divisor base for the progress value
            // in every tick.
            duration = Integer.parseInt("55");

            progressBar = findViewById(R.id.progressBar);
            // Rotated 180 degrees, the bar drains from the opposite end to the one it would
            // without rotation.
            progressBar.setRotation(180);

            textView = (TextView) findViewById(R.id.timer);

            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 55 seconds gives 55000 ms; int multiplication fits easily here.
            long milisegundos = duration * 1000;
            // The 100 ms tick interval bounds how late a pause or cancel takes effect, since the
            // flags are checked in onTick and at the start of onFinish.
            countDownTimer = new CountDownTimer(milisegundos, 100){
                // Runs every 100 ms; a set flag cancels the timer without touching the display or
                // timeRemaining, which keep their last live values.
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Integer division shows whole seconds rounded down, so about 54950 ms
                        // shows 54 and the final second shows 0.
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        // Calcular el progreso y actualiza la progressBar
                        int progress = (int)(millisUntilFinished / (duration*10));
                        // The value is millis divided by duration times 10, here 550: 55000 ms
                        // gives 100, 27500 ms gives 50 and under 550 ms gives 0.
                        progressBar.setProgress(progress);
                        // Actualizar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }
                }

                // onFinish is the only path out that announces the next exercise and plays the
                // whistle.
                public void onFinish() {
                    // This check keeps a paused or canceled screen from jumping ahead to the next
                    // activity.
                    if (isPaused || isCanceled) return;
                    if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    // ttsManager was initialised in onCreate, before this timer started.
                    if(sharedPref.getBoolean("voz", true)) {
                        String s = ejercicioName;
                            ttsManager.initQueue(s);
                    }

                    // The last tick can leave a small value on the bar, so it is set to 0
                    // explicitly.
                    progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so back from MainActivity14 does not return here.
                        finishAffinity();
                }
            }.start();

//------------------ Buttons Left / Right / Pause ---------------------------------
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new OnClickListener() {
            @Override
                public void onClick(View view) {
                    // The dialog shows itself from its constructor; its close and continue buttons
                    // only dismiss it, leaving the countdown paused.
                    new DialogCerrarRutina(Pause_14.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The chooser lets the user pick the app that receives the plain-text link;
                    // the countdown stays paused afterwards.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    startActivity(Intent.createChooser(intent,"Share with"));
                }
            });

            ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guard tying Continue to a prior pause, so it cannot restart a live
                    // countdown.
                    if (!isPaused) return;
                    if(sharedPref.getBoolean("voz", true)) {
                        String s = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(s);
                    }
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    gifImageView.startAnimation();
                    // Both flags must be cleared before the new timer starts, or its first tick
                    // would cancel it at once.
                    isPaused = false;
                    isCanceled = false;
                    // Taken from the last live tick; if no tick has run yet it is still 0.
                    long milisegundos = timeRemaining;
                    // Canceling the old timer, which has usually already canceled itself, ensures
                    // only the new one can reach onFinish.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the timer built in onCreate; a change to one
                    // must be made in both.
                    countDownTimer = new CountDownTimer(milisegundos, 100){
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished/1000));
                                // Calcular el progreso y actualiza la progressBar
                                int progress = (int)(millisUntilFinished / (duration*10));
                                progressBar.setProgress(progress);
                                // Actualizar el tiempo restante
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String s = ejercicioName;
                                ttsManager.initQueue(s);
                            }
                            progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finishAffinity();
                        }
                    }.start();
                }
            });

            ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // The timer is not canceled here; it stops on its next tick, within about 100
                    // ms.
                    isPaused = true;
                    if(sharedPref.getBoolean("voz", true)) {
                        String s = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(s);
                    }
                }
            });

            ((ImageView) findViewById(R.id.left)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Setting both flags makes the running timer cancel on its next tick and
                        // keeps onFinish from opening MainActivity14 as well.
                        isPaused = true;
                        isCanceled = true;
                        if(sharedPref.getBoolean("voz", true)) {
                            String s = ejercicio0Name;
                            ttsManager.initQueue(s);
                        }
                            // Goes back to MainActivity13 and announces ejercicio0Name, the
                            // exercise before this pause.
                            Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            // finish() closes only this activity, unlike the finishAffinity used
                            // when the countdown ends.
                            finish();
                    }
                }
            );

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
            @Override
                public void onClick(View view) {
                    // The right arrow skips the rest of the countdown, with the same result as
                    // onFinish but no whistle.
                    isPaused = true;
                    isCanceled = true;
                    if(sharedPref.getBoolean("voz", true)) {
                        String s = ejercicioName;
                        ttsManager.initQueue(s);
                    }
                        // Opens the same screen onFinish would, and finishes only this activity.
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }
            );

//------------------ AdMob Instersticial---------------------------------
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // The ad unit is set before the listener and the first load request below.
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.isLoaded();
            // Reloading on close means each interstitial shown by Salir is followed by a fresh
            // request.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                requestNewInterstitial();
                }
            });
            // First load, started during onCreate so an ad may be ready before the exit dialog is
            // used.
            requestNewInterstitial();
    }

    /**
     * Builds a request tagged with DEVICE_ID and loads it into mInterstitialAd; it is called once
     * from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

//------------------ Gif Load ---------------------------------
        @Override
        protected void onStart() {
            // Restarts the GIF each time the activity becomes visible, including after returning
            // from the detail or share screens.
            super.onStart();
            gifImageView.startAnimation();
        }

        @Override
        protected void onStop() {
            // Stops the GIF while hidden; the countdown is not affected here.
            super.onStop();
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
            // Back opens the exit dialog instead of leaving, and pauses the countdown like the
            // close button.
            new DialogCerrarRutina(Pause_14.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

//------------------ Cuadro Dialogo ---------------------------------
    private class DialogCerrarRutina {
        /**
         * Built and shown in one step; callers create an instance only for this effect and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so back or a tap outside closes it like the close and continue
                // buttons, leaving the countdown paused.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                // Both the close icon and the continue button only dismiss the dialog; Continue on
                // the main screen is needed to resume.
                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Clears this task's activities before opening Clase4Nivel2Entreno5, so
                        // back from there does not return to the paused screen.
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                        // If no interstitial has loaded yet, no ad appears and the exit still
                        // proceeds.
                        mInterstitialAd.show();
                        // Marks the countdown canceled so no later tick or finish acts on this
                        // screen.
                        isCanceled = true;
                    }
                });

                // Same effect as the close icon: the dialog goes away and the countdown stays
                // paused.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
        }
    }

//------------------ AdMob Banner ---------------------------------
        @SuppressWarnings("deprecation")
        private void setUpBottomBanner() {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            // The listener is set after loadAd; both of its callbacks are empty, so the banner's
            // events cause no action here.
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

//------------------ AdMob Banner Lifecycle ---------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, which runs before onResume; the null check guards
        // the call anyway.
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
        // Canceling here stops a pending timer from calling onFinish after the activity is
        // destroyed, which would start MainActivity14 again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();

    }
}
