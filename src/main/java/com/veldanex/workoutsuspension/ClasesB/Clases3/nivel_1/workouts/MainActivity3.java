/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF, counts down 25 seconds on
 * a reversed progress bar and a seconds label, then whistles, speaks the next exercise's name and
 * opens Pause_4. Every handler shares a few fields. Setting isPaused or isCanceled makes the
 * running CountDownTimer cancel itself on its next tick, timeRemaining holds the last ticked
 * value, and the continue button builds a fresh timer from it. The left and right buttons jump
 * straight to Pause_3 or Pause_4, and a close dialog can leave the routine. Banner and
 * interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.DialogInfoClases3Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioName is spoken when going back, and ejercicioNext when going
     * forward or when the countdown ends.
     */
    String ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds; it sets the first timer's length and is also the divisor that
     * scales remaining milliseconds to progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every handler that interrupts the exercise; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer finishing late cannot still push Pause_4.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and the length of the timer that continue
     * builds; it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Registered as a test device on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Wires views and handlers first, and starts the countdown only after textView, progressBar
     * and ttsManager are assigned, because its ticks and any spoken prompt use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown; the user has to
                // press continue to resume it.
                gifImageView.stopAnimation();

               isPaused = true;

                new DialogInfoClases3Nivel1(MainActivity3.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // ejercicioGif names a file under assets, which is read below; ejercicioVideo is only
        // handed on to the detail screen.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView ivImage = (ImageView) findViewById(R.id.image);
        ivImage.setImageResource(R.drawable.clases_b_03);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // Reads the whole GIF asset into memory before giving it to the view. If the asset can't
        // be opened, the view is left without an animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Boton detalle
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ivEjer3 = (ImageView) findViewById(R.id.ejer3);
        ivEjer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        // Pauses the exercise and opens the detail screen with the name, description, GIF file and
        // video id under the keys titulo, desc, gif and video.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });


        // Hides seven exercise icons of the layout that this screen does not use.
        ImageView ivEjer9 = (ImageView) findViewById(R.id.ejer9);
        ivEjer9.setVisibility(View.GONE);
        ImageView ivEjer10 = (ImageView) findViewById(R.id.ejer10);
        ivEjer10.setVisibility(View.GONE);
        ImageView ivEjer11 = (ImageView) findViewById(R.id.ejer11);
        ivEjer11.setVisibility(View.GONE);
        ImageView ivEjer12 = (ImageView) findViewById(R.id.ejer12);
        ivEjer12.setVisibility(View.GONE);
        ImageView ivEjer13 = (ImageView) findViewById(R.id.ejer13);
        ivEjer13.setVisibility(View.GONE);
        ImageView ivEjer14 = (ImageView) findViewById(R.id.ejer14);
        ivEjer14.setVisibility(View.GONE);
        ImageView ivEjer15 = (ImageView) findViewById(R.id.ejer15);
        ivEjer15.setVisibility(View.GONE);

        // get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Duración del ejercicio en segundos
        duration = Integer.parseInt("25" );


        //BANNER BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, which loads it and sets its listener.
        setUpBottomBanner();


        ImageView ivContinuar = (ImageView) findViewById(R.id.continuar);
        ivContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless paused, so it can never start a second timer next
                // to one that is still running.
                if (!isPaused) return;
                // Reanudar GifImageView
                gifImageView.startAnimation();

                // Reanudar temporizador y animación de progreso
                isPaused = false;
                isCanceled = false; // Reiniciar isCanceled a false
                // For example, paused with 14300 ms left gives a new 14300 ms timer whose first
                // tick shows 14 with progress 57.
                long timerDuration = timeRemaining; // Usar el tiempo restante en lugar de la duración original
                // Stops the old timer in case it has not ticked since the pause and so has not yet
                // cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 so that the full length maps to 100; with 25
                            // s, 25000/250 = 100 and 12500/250 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference turns spoken prompts on and defaults to true when unset.
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

            }
        });

        // Pausing only raises the flag; the running timer cancels itself within one 100 ms tick,
        // and timeRemaining keeps the value shown last.
        ImageView ivPause = (ImageView) findViewById(R.id.pausa);
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el GIF
                gifImageView.stopAnimation();



                if (sharedPref.getBoolean("voz", true)){

                    String s = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(s);
                }

                // Detener temporizador y animación de progreso

                isPaused = true;
            }
        });

        //BOTON IZQUIERDA
        ImageView ivLeft = (ImageView) findViewById(R.id.left);
        // Goes back: both flags stop the timer and block its finish, the current exercise name is
        // spoken after the pause prompt, and Pause_3 opens with no transition while this screen
        // closes.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String s = getResources().getString(R.string.pausa);

                    String n = ejercicioName;

                    ttsManager.initQueue(s + n);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON DERECHA
        ImageView ivRight = (ImageView) findViewById(R.id.right);
        // Goes forward the same way the countdown end does, except that no whistle plays.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String s = getResources().getString(R.string.pausa);

                    String n = ejercicioNext;

                    ttsManager.initQueue(s + n);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView ivButtonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the leave-routine dialog and pauses the exercise underneath it, so closing the
        // dialog leaves the timer paused.
        ivButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView ivShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise and offers a plain-text link to the app through the system chooser.
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });



        // progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created after the click listeners are set, but before any of them can run, since speech
        // prompts need it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Iniciar el contador con la duración
        final long TIME_IN_FUTURE = duration * 1000;
        // The first timer runs 25 * 1000 = 25000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(TIME_IN_FUTURE, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works only through these flags. The tick after isPaused or isCanceled is
                // set ends this timer for good, and only the continue button starts a new one.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancelar el contador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                // A paused or left screen never reaches onCountdownFinish, even when the timer
                // runs out before its next tick would cancel it.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        //AdsMob
        // Prepare the Interstitial Ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Loads a new interstitial each time one is closed, so the exit button has one ready to
        // show next time.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load while the exercise runs.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF when the screen becomes visible again, but leaves isPaused unchanged, so
     * after returning from the detail screen the GIF moves while the timer stays stopped until
     * continue.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();


    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }


    /**
     * Back does not call super, so it never leaves directly; it behaves like the close button.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Built only for its effect: the constructor creates and shows the dialog, and no reference is
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog with back or an outside tap acts like its close button and
            // leaves the exercise paused.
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
                @Override public void onClick(View v) {

                    dialog.dismiss();
                    // Clears this activity and those below it in the task, then opens the level
                    // screen. isCanceled keeps the timer's finish from also opening Pause_4.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));

                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set; it empties the bar, whistles
     * if "pito" is on (default true), speaks the next exercise and moves to Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle((getApplicationContext()));

        }

        if (sharedPref.getBoolean("voz", true)){

            String s = getResources().getString(R.string.pausa);

            String n = ejercicioNext;

            ttsManager.initQueue(s + n);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //SetUpBottom
    private void setUpBottomBanner() {
        // The same test-device request style is used by requestNewInterstitial.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener( new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching the views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Load a new interstitial ad
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
