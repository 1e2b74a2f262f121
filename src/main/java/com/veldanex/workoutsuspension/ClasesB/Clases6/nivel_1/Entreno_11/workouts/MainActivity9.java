/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise GIF, title and
 * header image, counts down from 35 seconds with a number and a progress bar, and moves to a pause
 * screen when time runs out. The isPaused and isCanceled flags are shared by every button and by
 * both countdown timers. A running timer stops itself on its next tick once either flag is set,
 * and timeRemaining keeps the last ticked value so the continue button can start a fresh timer
 * from that point. Voice cues and a whistle depend on the "voz" and "pito" preferences, a close
 * dialog offers to leave the routine, and a banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Set by the info, pause, close, share, back and arrow actions; a timer reads it on each tick
     * and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned for good when leaving the screen, so a late tick or finish
     * cannot launch the next pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in whole seconds; it is also the divisor scale for progress, so 35 seconds
     * maps onto a 0 to 100 range.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    //Ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Shown when the user leaves through the close dialog, and reloaded after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    //SharedPrefs
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving on to the next pause screen.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the animation and the countdown; neither resumes
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno11(MainActivity9.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";
        ejercicioNext = getResources().getString(R.string.trx_23);

        ImageView imageViewHeader = (ImageView) findViewById(R.id.image);
        imageViewHeader.setImageResource(R.drawable.clases_b_06);

        TextView textView1 = (TextView) findViewById(R.id.titulo);

        textView1.setText(ejercicioName);

        //Agregar GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF is read from the app assets as raw bytes; if the file cannot be opened, the
            // screen simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copies the strings into final locals so the anonymous listener below reads these values
        // when it builds the detail screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //AGREGAR IMG A IMAGEVIEW
        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout text_title = (LinearLayout) findViewById(R.id.info);
        text_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The detail screen opens on top of this one, so the countdown is paused rather
                // than cancelled and can be resumed on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent= new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo del ejercicio
        duration = Integer.parseInt("35");

        //Configuración de ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause, so repeated presses never start a second timer
                // alongside a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have ticked since isPaused was set, so it is cancelled
                // explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder, asking for 100 ms ticks; for example, pausing
                // at 20400 ms resumes at 20, and progress is 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration * 10 turns milliseconds into a percentage of the whole
                            // exercise, for example 35000 / 350 = 100 at the start and 17500 / 350
                            // = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A finish that arrives after pausing or leaving must not trigger the move
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Speak (Text)
                if(sharedPref.getBoolean("voz", true)) {
                    // Both the voice cue and the pause cue below are skipped when the "voz"
                    // preference is off; it defaults to on.
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);}
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing does not cancel the timer here; the timer sees isPaused on its next tick
                // and cancels itself, keeping timeRemaining for resuming.
                gifImageView.stopAnimation();

                //Speak (Text)
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);}

                isPaused = true;
            }
        });

        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops and cannot finish after this
                // screen is closed.
                isPaused = true;
                isCanceled = true;

                //Speak (Text)
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the current exercise's name, since the left arrow goes back to the
                    // pause screen before this exercise.
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    String speak = mensaje + ejercicio;
                    ttsManager.initQueue(speak);}

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);

                // Disabling the transition and finishing keeps this screen off the back stack, so
                // back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Speak (Text)
                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    // The right arrow skips ahead, so the next exercise's name is announced and
                    // the same pause screen as a normal finish is opened.
                    String ejercicio = ejercicioNext;
                    String speak = mensaje + ejercicio;
                    ttsManager.initQueue(speak);}

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Creating the dialog object is enough to show it; its constructor builds and
                // displays the dialog.
                new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the workout like the other overlay actions; it only resumes when
                // continue is pressed.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the opposite side as
        // progress falls toward zero.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Speak (init)
        ttsManager = new TTSManager();
        // Initialised before the first timer starts and before any button can be pressed, since
        // every voice cue goes through ttsManager.
        ttsManager.init(this);

        // Declaramos el tiempo en milisegundos
        final long duration = this.duration * 1000;
        // First run of the countdown, 35000 ms asked for in 100 ms ticks; its body matches the one
        // the continue button creates.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //ADS Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // After the interstitial is dismissed, a new one is requested so a later exit has one
            // ready.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the GIF whenever the screen becomes visible, independent of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving directly, and pauses the workout while it
        // is open.
        new DialogCerrarRutina(MainActivity9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set; it resets the bar, plays the
     * whistle and voice cues if enabled, and hands over to the next pause screen.
     */
    private void onCountdownFinish() {
        //Reiniciamos la barra
        progressBar.setProgress(0);

        // The whistle preference defaults to on when the key has never been saved.
        if(sharedPref.getBoolean("pito", true)) {
        //Pitido (PLAY)
        SoundPool.playWhistle(getApplicationContext());}

        //Speak (Text)
        if(sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String speak = mensaje + ejercicio;
            ttsManager.initQueue(speak);}

        //Iniciamos la actividad
        Intent intent = new Intent(this, Pause_10.class);
        startActivity(intent);

        //Finalizamos la actividad, para que si volvemos no aparezca
        overridePendingTransition(0, 0);
        // Finishing here ensures back from the pause screen does not return to a completed
        // exercise.
        finish();
    }

    private void setUpBottomBanner() {

        // Builds a request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID) // test devices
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

    // Resume the banner ad when the user returns to the screen.
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so the null checks only matter if a lifecycle call
        // arrives before then.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause the banner ad when the user leaves the screen.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Release the banner ad.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer when the screen is destroyed stops ticks and onFinish from touching
        // the destroyed views or starting another screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Uses the same test-device request as the banner; it is called once at creation and again
     * after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test devices
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds, wires and shows the close-routine dialog in its constructor; callers only need to
     * create it with new.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                            // Leaving returns to the routine's overview screen, shows the
                            // interstitial, and marks the countdown cancelled before finishing
                            // this screen.
                            Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                            startActivity(intent);

                            mInterstitialAd.show();

                            //Detenemos el contador
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only closes the dialog; the countdown stays paused until the
                    // screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
