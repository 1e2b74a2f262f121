/*
 * Shows the trx_05 exercise with a looping gif and a 40-second countdown that starts as soon as
 * onCreate runs, plus buttons for pause, resume, info, share, close and skipping. Both countdown
 * timers and every button handler share three fields: isPaused, isCanceled and timeRemaining.
 * Apart from Continuar, the buttons never stop a timer directly. They set a flag, the timer
 * cancels itself on its next 100 ms tick, and onFinish checks the same flags before it calls
 * onCountdownFinish. Leaving by an arrow or by the end of the countdown speaks an announcement
 * when voz is on, opens the next screen without animation and finishes this one.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.DialogInfoClases11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen of the Clases11 routine. A countdown runs for the exercise and then
 * opens Pause_8. The left and right arrows jump to Pause_7 or Pause_8. Pausing cancels the running
 * timer, and Continuar starts a new one from the saved remaining time.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Title shown in the header. The left arrow speaks it, and it is passed to the detail screen
     * as the title extra.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Name of the following exercise. The right arrow and onCountdownFinish speak it after the
     * pausa text.
     */
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It is set once in onCreate and used both for the first timer's
     * length and as the progress divisor.
     */
    private int duration;
    /**
     * Set by the pause, info, share, close and back actions, and by the arrows. A timer that sees
     * it on its next tick cancels itself. Continuar acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the exit button of the close dialog. Continuar is the only place
     * that clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. It stays 0 until the first tick writes it,
     * and Continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mButtonInfoClases =(ImageView) findViewById(R.id.buttonInfoClases);
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info dialog stops both the gif and the countdown. Only the Continuar button
                // restarts the countdown afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases11(MainActivity7.this);

            }
        });
        //EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        // Asset file name. It is read into the gif view below and also passed as the gif extra to
        // the detail screen.
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        //EJERCICIO OCULTAR


        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        ImageView mImage = (ImageView) findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_b_10);

        TextView mName =(TextView) findViewById(R.id.titulo);
        mName.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for GifImageView. An IOException is swallowed,
            // which leaves the view without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // Final locals captured by the info listener, which copies them into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView   image =(ImageView) findViewById(R.id.ejer7);
        image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mInfo =(LinearLayout) findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen sets only isPaused. When the user comes back, the
                // countdown stays stopped until Continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this,DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Reloj
        // loading preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds. The first timer runs 40 × 1000 = 40000 ms, and the progress
        // calculation divides by 40 × 10 = 400.
        duration = Integer.parseInt("40");

        // banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the screen is paused, so pressing Continuar while the countdown
                // runs does not start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long mtimeRemaining = timeRemaining;

                // Needed when Continuar follows the pause within one tick. In that case the old
                // timer has not yet cancelled itself, and with isPaused cleared again it would
                // keep running beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mtimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 this maps 40000 ms to 100 and 20000 ms to 50, so
                            // the bar falls from 100 to 0 over the exercise.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick so the next Continuar resumes from here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here. timeRemaining keeps
                            // the last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Returns early after a pause, an arrow or the exit dialog, so a stopped
                        // countdown never reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voz preference counts as on when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {

                    String textoParaAudio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoParaAudio);
                }
            }
        });

        //Pause
        ImageView mPause =(ImageView) findViewById(R.id.pausa);
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer. The next tick sees isPaused and cancels it.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String textoParaAudio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoParaAudio);
                }

                isPaused = true;
            }
        });

        //pasar de ejercicios

        //Left
        ImageView mLeft =(ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() does not stop the timer; it keeps running until onDestroy cancels it.
                // Both flags are set so that in the meantime it cannot call onCountdownFinish and
                // open Pause_8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name, with no separator added.
                    String textoParaAudio = pausa+name;
                    ttsManager.initQueue(textoParaAudio);
                }

                // The left arrow returns to the pause before this exercise. The right arrow and
                // the natural end both go to Pause_8.
                Intent intent = new Intent(MainActivity7.this,Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the next screen happen without
                // a transition.
                overridePendingTransition(0,0);
                finish();

            }
        });

        //Right
        ImageView mRight =(ImageView) findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Unlike the left arrow, this announces ejercicioNext, the exercise that
                    // follows the pause.
                    String name = ejercicioNext;
                    String textoParaAudio = pausa+name;
                    ttsManager.initQueue(textoParaAudio);
                }

                Intent intent = new Intent(MainActivity7.this,Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        //Cerrar Pantalla
        ImageView mCerrar =(ImageView) findViewById(R.id.buttonClose);
        mCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown from its constructor, and the new object is not kept.
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir Pantalla
        ImageView mCompartir =(ImageView) findViewById(R.id.buttonShare);
        mCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text line through the system chooser, after pausing like the info
                // button.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached. The listeners only reach ttsManager when
        // clicked, and by then it exists.
        ttsManager = new TTSManager();

        ttsManager.init(this);


        int mduration = duration * 1000;
        // The first countdown has the same tick and finish logic as the timer Continuar builds. It
        // differs only in starting from the full duration.
        countDownTimer = new CountDownTimer(mduration, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif runs only while the screen is visible. This does not touch the countdown.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * Builds and shows the close confirmation dialog. It is an inner class so its buttons can set
     * isCanceled and finish the activities.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close= (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set first so the still-running timer cannot open Pause_8 once the routine
                    // has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task with the same
                    // affinity, then opens the class screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the screen's own
                    // Continuar button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It asks for confirmation and pauses the same way the close
        // button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * This runs when either countdown reaches zero. It always moves on to Pause_8 and closes this
     * screen.
     */
    private void onCountdownFinish() {
        // Called when either countdown finishes

        // Set the progress to 0
        progressBar.setProgress(0);

        // Check if the "pito" preference is enabled
        if (sharedPref.getBoolean("pito", true)) {
            // Play the whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }

        // Check if the "voz" preference is enabled
        if (sharedPref.getBoolean("voz", true)) {
            // Get the pause text and name string
            String pauseText = getResources().getString(R.string.pausa);
            // Uses ejercicioNext, the same name the right arrow announces.
            String nameString = ejercicioNext;

            // Combine the pause text and name string
            String audioText = pauseText + nameString;

            // Play the audio text
            ttsManager.initQueue(audioText);
        }

        // Start the Pause_8 activity
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack once Pause_8 is open.
        finish();
    }

    /**
     * Requests an ad with the test device registered. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        // Only the banner is paused here. The countdown flags are left as they are.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any timer still alive, including one that has so far been stopped only by the
        // flags.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

   }
