/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an image and a GIF
 * loaded from assets, and counts down 35 seconds with a progress bar and a seconds label. The
 * shared isPaused and isCanceled flags steer the countdown. Pause, info, details, share, close and
 * back set isPaused, and the running timer then cancels itself on its next tick. Play builds a
 * fresh timer from the last remembered timeRemaining. When time runs out, or the user taps right,
 * it optionally speaks the next exercise and replaces itself with Pause_3; left goes to Pause_2,
 * while the banner ad follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    //Gif
    private GifImageView gifImageView;

    //Sharedpref
    private SharedPreferences sharedPref;

    //Diseño
    private int duration;
    /**
     * Assigned near the end of onCreate, just before the first timer starts, because every tick
     * writes to it.
     */
    private ProgressBar progressBar;
    private TextView textView;

    //Voz
    private TTSManager ttsManager = null;

    //Details
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current; play replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the exercise through left, right or the exit dialog. Play clears it again,
     * and while either flag is set, a tick cancels its timer and onFinish skips the transition.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, used as the starting point when play builds
     * a new timer.
     */
    private long timeRemaining = 0;
    /**
     * All five strings are set once in onCreate. ejercicioNext is only spoken, never passed in an
     * intent.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    //Banner
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Gif pause
                gifImageView.stopAnimation();
                // Only the flag changes here. The timer stops itself on its next tick, and the
                // countdown resumes only when play is pressed.
                isPaused = true;
                //Dialogo info
                new DialogInfoClases6Nivel1Entreno1(MainActivity2.this);
            }
        });

        //DIFERENTE PARA CADA CLASE---------------------------------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        // Imagen de ejercicio
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        // Titulo del ejercicio
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        // Find the GifImageView from the layout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Load the GIF from the assets directory as a byte array
        try {
            // The whole GIF is read into memory because GifImageView is fed a byte array. If the
            // asset cannot be opened, the catch leaves the view without animation and onCreate
            // carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Clases
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Any secondary exercise icons have to be set per class, together with the strings above.
        ImageView ej = (ImageView) findViewById(R.id.ejer2);
        ej.setImageResource(R.drawable.ic_tool_8);

        LinearLayout i1 = (LinearLayout) findViewById(R.id.info);
        i1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Gif pause
                gifImageView.stopAnimation();
                isPaused = true;

                    //Details
                    Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                    // DetailActivityClases reads these four extras by key. On return the countdown
                    // is still paused until play is pressed.
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif",gif);
                    intent.putExtra("video",video);
                    startActivity(intent);
                }
        });
           //--------------------------------------------------------------------------------------------------------------------------

        //Sharedpref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);

        //-------------------------------------------------------------------------------------------
        final String number = "35".replaceAll("[^0-9]+", "");
        duration = Integer.parseInt(number);

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play does nothing unless paused, so a running timer is never doubled by repeated
                // taps.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each press of play starts a new timer from the remembered time; the old one is
                // cancelled first. If no tick ran yet, `timeRemaining` is 0 and the new timer
                // finishes at once.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (int) (millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0. The bar therefore
                            // tracks the share of the full duration left, even after resuming.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer ends itself here, so timeRemaining keeps
                            // the value from the last unpaused tick.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A pause or exit that lands right at the end keeps this timer from moving
                        // on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //TTS Voz
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is initialised at the end of onCreate, before any click can reach
                    // this listener.
                    ttsManager.initQueue(text);

                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Gif pause
                gifImageView.stopAnimation();
                //TTS Voz
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pause only stops the GIF and sets the flag; the countdown stops on its next
                // tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Anterior
                isPaused = true;
                // Setting both flags first keeps the running timer from reaching onFinish and
                // launching Pause_3 while this activity is finishing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    // Left announces the current exercise name, whereas right and the natural
                    // finish announce ejercicioNext.
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }

                Intent intent=new Intent( MainActivity2.this, Pause_2.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Zero transition animations make the swap look instant, and finish drops this
                // activity from the back stack.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Siguiente
                isPaused = true;
                // Right leads to the same screen as a finished countdown, but without the whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(text + name);
                }

                Intent intent=new Intent( MainActivity2.this, Pause_3.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Gif pause
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Gif pause
                gifImageView.stopAnimation();
                // Leaving for the share chooser pauses first, so the countdown waits for play on
                // return.
                isPaused = true;
                //Share
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // Diseño
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Barra de progreso invertida
        progressBar.setRotation(180);
        // The label shows whole seconds: 34999 ms displays as 34.
        textView = (TextView) findViewById(R.id.timer);

        //TTS Voz
        ttsManager = new TTSManager();
        // Must run before any initQueue call; no click can arrive before onCreate returns.
        ttsManager.init(MainActivity2.this);

        // duration * 1000 is computed in int and then widened to long; for 35 this gives 35000 ms.
        long millisInFuture = duration * 1000;

        // The first timer starts only after progressBar, textView and TTS are ready, since its
        // ticks and finish use them.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (int) (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts each time the activity becomes visible, whatever isPaused holds, while
        // the countdown stays as it was.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the animation while hidden keeps the GIF from running in the background.
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        //Gif pause
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the dialog entirely in its constructor. Callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView  buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button  buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a still-pending timer from moving on. finishAffinity then
                    // closes this activity and those below it with the same affinity before the
                    // start screen of the workout opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });
            // Close and continue only dismiss. isPaused stays true, so the countdown resumes only
            // through play.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        //Play stop sound

        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" and "voz" preferences both default to on when they have never been saved.
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS Voz

        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }

        // Matches the right button's destination, so running out of time and skipping forward
        // reach the same pause screen.
        Intent intent=new Intent( MainActivity2.this, Pause_3.class );
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests are built with DEVICE_ID registered as a test device, so that device receives test
     * ads.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a live timer from calling onCountdownFinish and starting Pause_3
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
