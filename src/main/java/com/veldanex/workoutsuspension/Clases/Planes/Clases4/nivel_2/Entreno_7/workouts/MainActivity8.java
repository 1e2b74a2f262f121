/*
 * Runs one timed exercise of a guided workout. It shows the exercise name and a looping GIF,
 * counts down 40 seconds on a label and progress bar, and on reaching zero moves on to Pause_9;
 * the arrow buttons jump to Pause_8 or Pause_9 at any time. The flags isPaused and isCanceled are
 * shared by every button, both timers and the quit dialog: buttons only set them, and a running
 * timer cancels itself on its next tick once either is true. Pausing keeps the last remaining time
 * in timeRemaining, and the resume button builds a fresh timer from it. Spoken cues and the
 * whistle follow the "voz" and "pito" preferences, while a bottom banner and an interstitial,
 * shown when the user quits the routine, run alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.Clase4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.DialogInfoClases4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Passed to both ad requests through addTestDevice, so the ads library treats the device with
     * this identifier as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created and first loaded at the end of onCreate and reloaded after each close; only the quit
     * dialog's Salir button shows it.
     */
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Data of the current exercise, set once in onCreate; ejercicioNext only feeds the spoken cue
     * when moving on to Pause_9.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, fixed at 40 in onCreate; it sets the first timer's length and is
     * the base of the progress divisor in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown until the resume button clears it; isCanceled marks that the
     * screen is being left. Either one makes a running timer cancel itself on its next tick and
     * skip onFinish.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Either the timer created in onCreate or the latest one built by the resume button; onDestroy
     * cancels whichever is current.
     */
    private CountDownTimer timer;
    /**
     * Milliseconds still to run, written on every unpaused tick; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    ImageView ejer11,ejer12,ejer13,ejer14,ejer8,ejer9,ejer10,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a new 40-second timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; nothing here resumes it, so the
                // user must press the resume button afterwards.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel2Entreno7(MainActivity8.this);
            }
        });


        // Exercise data for this screen; the same gif and video values are later passed on to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z89);


        // The five images ejer11 to ejer15 of the shared layout are looked up only to be hidden.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is read whole from assets into a byte array; if the asset can't be opened, the
        // IOException is ignored and the view shows no animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Captured as final locals for the info listener, so the extras carry the values held at
        // this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The view with id ejer8 gets the ic_tool_8 icon, whatever the local variable is called.
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer8);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown but leaves isCanceled false, so
                // pressing resume on return continues from timeRemaining.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent myIntent = new Intent(MainActivity8.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                MainActivity8.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed into duration, 40 seconds; the first timer below therefore runs 40 * 1000 = 40000
        // ms.
        String lengthString = "40";
        duration = Integer.parseInt(lengthString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //button Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while paused, so pressing resume during a running countdown doesn't
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
            //TIMER
                long startTime = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Resuming builds a new timer from timeRemaining instead of restarting the old one,
                // which is cancelled first.
                timer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the time left: with duration 40 the divisor is 400, so
                            // 40000 ms gives 100, 20000 ms gives 50 and 0 ms gives 0.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            // Written only on unpaused ticks, so after a pause it holds the time
                            // the timer last showed.
                            timeRemaining = millisUntilFinished;
                        }else {
                            // A paused or cancelled timer stops itself here; the button that set
                            // the flag never cancels it directly.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a finish that arrives after the user paused or left,
                        // which would otherwise still navigate to Pause_9.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        //button Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // Pausing only sets the flag; the running timer sees it on its next tick, cancels
                // itself and keeps timeRemaining for the resume button.
                isPaused = true;
            }
        });

        //button Ejercicio Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself and skip onFinish, so
                // it can't open Pause_9 after this screen has moved to Pause_8.
                isPaused = true;
                isCanceled = true;
                // The cue names the current exercise, ejercicioName, whereas the right button and
                // the timer's end name ejercicioNext.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa= getResources().getString(R.string.pausa);
                    String name= ejercicioName;
                    ttsManager.initQueue(pausa+name);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                MainActivity8.this.startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation, and finish() drops
                // this screen so back from Pause_8 doesn't return to it.
                MainActivity8.this.overridePendingTransition(0, 0);
                MainActivity8.this.finish();
            }
        });
        //button Ejercicio Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa= getResources().getString(R.string.pausa);
                    String name= ejercicioNext;
                    ttsManager.initQueue(pausa+name);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                MainActivity8.this.startActivity(intent);
                MainActivity8.this.overridePendingTransition(0, 0);
                MainActivity8.this.finish();
            }
        });

        //button Cerrar Rutina
        ImageView cerrar_rutina = (ImageView) findViewById(R.id.buttonClose);
        cerrar_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit dialog opens and the exercise pauses; choosing Continuar or the close
                // icon in the dialog only dismisses it, so the countdown stays paused until the
                // resume button.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //button Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise, and a plain-text chooser carries a fixed link; the
                // countdown waits for the resume button afterwards.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and empties from the other side as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached but before any of them can run, since clicks
        // are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000;
        // Ticks every 100 ms over 40000 ms; this first timer starts as soon as the screen is
        // created, without any press.
        timer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Requesting a new ad after each close means a later show finds a freshly loaded one.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility, started in onStart and stopped in onStop,
        // independently of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
       // Back doesn't leave directly: it opens the quit dialog and pauses, the same as the close
       // button.
       new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero: it plays the whistle and the spoken cue according to the
     * "pito" and "voz" preferences, both on by default, then moves on to Pause_9 and finishes this
     * screen.
     */
    private void onCountdownFinish() {
        // Ticks arrive every 100 ms, so the last one can leave a small value on the bar; this
        // clears it at the end.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)==true){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String pausa= getResources().getString(R.string.pausa);
            String name= ejercicioNext;
            ttsManager.initQueue(pausa+name);
        }
        // Pause_9 is the same screen the right button opens, so reaching the end of the timer
        // counts as moving on to the next exercise.
        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner view, as the ads library expects,
            // pausing it in onPause and resuming it here.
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
        // Cancelling the current timer keeps it from ticking or calling onCountdownFinish after
        // the screen is gone.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Quit confirmation opened by the close button and by back; constructing an instance builds
     * and shows the dialog at once, and the object itself isn't kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it and the exercise stays paused.
            dialog.setCancelable(true);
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
                    // Opens the training overview, shows the interstitial, sets isCanceled so no
                    // timer can finish and navigate later, then closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno7.class));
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
}
