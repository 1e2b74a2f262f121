/*
 * Runs one timed exercise screen of a workout: it loads a looping GIF from the app assets, counts
 * down from 20 seconds on a text view and a rotated progress bar, and then opens the Pause_3
 * screen. The click handlers and the timer callbacks share the isPaused and isCanceled flags.
 * Pausing, info, share, close and navigation set a flag, the next timer tick that sees a flag
 * cancels the timer, and the continue button builds a new timer from the saved timeRemaining.
 * Voice prompts go through ttsManager when the "voz" preference is on. The bottom banner is
 * resumed, paused and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.DialogInfoClases6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; //PRUEBAS
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private TextView textView;
    /**
     * Exercise length in seconds. The timer uses it for its total (duration * 1000) and for the
     * progress divisor (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Read on each tick. Setting it lets the running timer cancel itself on its next tick instead
     * of being cancelled directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a late tick or onFinish does nothing and does not
     * navigate a second time.
     */
    private boolean isCanceled = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown; only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno10(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView tvTitle = (TextView)findViewById(R.id.titulo);
        tvTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs with no
        // animation while the timer still counts.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        // Final copies of the exercise fields, captured by the detail-screen listener below and
        // sent as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfoTwo = (LinearLayout) findViewById(R.id.info);
        buttonInfoTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intentInfoTest = new Intent(MainActivity2.this, DetailActivityClases.class);
                intentInfoTest.putExtra("titulo", titu);
                intentInfoTest.putExtra("desc", des);
                intentInfoTest.putExtra("gif", g);
                intentInfoTest.putExtra("video", v);
                startActivity(intentInfoTest);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 20 seconds, so the first timer runs 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //TODO PULSAR BOTON CONTINUAR

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the countdown is not paused, a second press returns here, so no extra timer
                // is started alongside the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The paused timer has normally cancelled itself already; cancelling here as well
                // keeps an earlier instance from ticking next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining with a 100 ms interval. For example, pausing
                // at 12400 ms resumes a 12400 ms countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 19999 ms shows as 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200: 20000 ms gives 100, 10000 ms
                            // gives 50 and 150 ms gives 0. The bar therefore falls as time runs
                            // down.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or exit close to the end must not start the move to Pause_3.
                        if (isPaused || isCanceled) return;
                        //TODO CODIGO FINAL DE CONTADOR
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true when unset, so voice prompts are on unless
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        //TODO PULSAR BOTON PAUSA
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here; the flag set below makes the next tick
                // call cancel(), and timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });


        //TODO PULSAR BOTON ATRAS
        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer stops on its next tick and its
                // onFinish cannot also open a screen after finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(s + name);
                }
                // Back goes to Pause_2, while forward and a finished countdown both go to Pause_3.
                // The zero animations make the swap instant.
                Intent intentClose = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intentClose);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //TODO PULSAR BOTON ADELANTE
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(s + next);
                }
                Intent intentClose = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intentClose);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //TODO PULSAR BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; pausing here keeps the
                // countdown stopped while it is open.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //TODO PULSAR BOTON COMPARTIR
        ImageView mbuttonShare = (ImageView) findViewById(R.id.buttonShare);
        mbuttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction from a
        // normal bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered, but clicks are only delivered after onCreate
        // returns, so handlers that speak see a non-null ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This check is the only thing that stops the timer when the user pauses or
                // leaves; the handlers only set the flags.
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
                    // Same guard as in the resumed timer: a paused or cancelled countdown ends
                    // without playing the whistle or changing screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even while isPaused is true; the
        // countdown itself waits for the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // System back asks for confirmation instead of leaving, and pauses the countdown until
        // continue is pressed.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Runs only from an onFinish whose flags were both clear. It empties the bar, plays the
     * whistle if "pito" is on, announces the next exercise, and replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // TODO SIGOIENTE  EJERCICIO

        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(s + next);
        }
        Intent intentNext = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intentNext);
        overridePendingTransition(0, 0);
        finish();
    }

    //TODO BANNER
    private void setUpBottomBanner() {
        // Built with the test device, then loaded. The listener set after loading has empty
        // callbacks, so ad events change nothing on this screen.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //PRUEBAS
                .build();
        mBottomBanner.loadAd(request);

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
        // The banner is assigned in onCreate, but the null checks keep these lifecycle calls
        // harmless if it was never set.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //TODO CUADRO DE DIALOGO
    private class DialogCerrarRutina {
        /**
         * Close and continue only dismiss the dialog and leave isPaused true, so the countdown
         * stays stopped until the screen's continue button is pressed. Exit ends the routine.
         */
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the cancel flag so any timer still alive cannot move to Pause_3 after
                    // the workout has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in its task,
                    // then the workout overview screen Clase6Nivel1Entreno10 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
