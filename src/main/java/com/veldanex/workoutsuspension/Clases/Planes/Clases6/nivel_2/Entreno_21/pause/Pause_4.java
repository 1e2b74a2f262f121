/*
 * Runs a 25-second rest countdown before the next exercise. It shows that exercise's title,
 * looping GIF and a detail link. A text readout and progress bar count down, and at zero it
 * announces the exercise and opens MainActivity4. Every button handler and both timer instances
 * share the isPaused and isCanceled flags: setting either makes the running timer cancel itself on
 * its next tick. timeRemaining keeps the last ticked value, so the continue button can start a
 * fresh timer from that point. The left and right buttons jump straight to MainActivity3 or
 * MainActivity4, and closing goes through a confirmation dialog that opens Clase6Nivel2Entreno21.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.Clase6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.DialogInfoClases6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one rest pause; everything is wired up in onCreate, and the lifecycle overrides only
 * start or stop the GIF, the banner and the timer.
 */
public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, pause, close and back actions; a timer tick that sees it
     * true cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen has been left for good, so that a late tick or onFinish cannot also
     * start the next exercise after a skip or exit.
     */
    private boolean isCanceled = false;
    /**
     * The ejercicio* strings describe the upcoming exercise, while ejercicio0Name is the previous
     * one, spoken when going back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private AdView mBottomBanner;

    /**
     * Milliseconds left at the last tick that ran unpaused; continuing restarts the countdown from
     * this value rather than from the full 25 seconds.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fix orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // inflate layout
        setContentView(R.layout.activity_clase_ejercicio);

        // info
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno21(Pause_4.this);
            }
        });

        // Ejercicios anterior z...
        ejercicio0Name=getResources().getString(R.string.z78);

        // Ejercicios siguiente z...
        ejercicioName=getResources().getString(R.string.z84);
        ejercicioDesc=getResources().getString(R.string.Desc_z84);
        ejercicioGif="z84.gif";
        ejercicioVideo="e84sxfF4Uv0";

        // Círculos
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // título
        final TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // gif
        try {
            gifImageView = findViewById(R.id.gifImageView);
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // círculo repetición
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // imagen
        ImageView imagenDesc = findViewById(R.id.image);
        imagenDesc.setImageResource(R.drawable.clases_06);

        // DetailActivity
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;
        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // init bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // pause label
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // get settings (shared preferences)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // instantiate timer objects
        duration = Integer.parseInt(25+"");
        // Rotated 180 degrees so that the draining bar empties in the opposite visual direction.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // init voice engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Shadows the field to hold milliseconds: 25 seconds becomes 25000 ms for the timer, while
        // the field itself stays in seconds for the progress math.
        long duration=this.duration * 1000;

        // Ticks every 100 ms. Pausing cancels this instance, and the continue button replaces it
        // with a new one.
        countDownTimer = new CountDownTimer(duration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Checked on every tick: a pause or skip stops this timer here, leaving
                // timeRemaining at the last shown value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (seconds * 10) maps the remaining time to a 100-to-0 scale, e.g.
                    // 25000 / 250 = 100 at start and 12500 / 250 = 50 halfway; the text shows
                    // whole seconds, so 24999 ms reads 24.
                    int progress = (int) (millisUntilFinished / (Pause_4.this.duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Cancela el temporizador
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after the user paused or skipped, which would
                // otherwise open the next exercise twice or over a dialog.
                if (isPaused || isCanceled) return;
                // Whistle and voice each default to on when the preference has never been saved.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textForSpeech = ejercicioName;
                    ttsManager.initQueue(textForSpeech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from the exercise does not return to the pause.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown; choosing continue in the dialog only
                // dismisses it, so the user must tap continuar to resume.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only makes sense after a pause; without this, a tap while running would
                // start a second timer from a stale timeRemaining.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textForSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textForSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last ticked value; e.g. pausing at 18342 ms resumes an
                // 18.3-second timer, and the progress bar continues from 73 because the divisor
                // still uses the original 25 seconds.
                long duracion=timeRemaining;
                // Cancels any previous instance so that only one timer is ever ticking the shared
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish rules as the first timer, applied to the remaining time
                // only.
                countDownTimer = new CountDownTimer(duracion, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (Pause_4.this.duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // Cancela el temporizador
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textForSpeech = ejercicioName;
                            ttsManager.initQueue(textForSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textForSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textForSpeech);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish returns early.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textForSpeech = ejercicio0Name;
                    ttsManager.initQueue(textForSpeech);
                }
                // Unlike the natural finish, finish() removes only this screen, leaving the rest
                // of the back stack intact.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textForSpeech = ejercicioName;
                    ttsManager.initQueue(textForSpeech);
                }
                // Skipping forward speaks the upcoming exercise name, just as reaching zero does,
                // but without the whistle.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create the InterstitialAd and set the adUnitId (interstitial ad unit).
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Loads a fresh interstitial after each one is closed, so a later exit can show it again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready by the time the user confirms exit.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, including when returning from the
        // detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while hidden; the countdown itself is controlled only by the pause
        // flags and onDestroy.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each load builds a new request marked with DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner once from onCreate; its listener callbacks are empty.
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
        // The null check covers lifecycle calls made when the banner was never assigned.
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
        // Stops the countdown so that no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so the exit button can reach the activity's ad, flags and finishAffinity.
     */
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once; callers keep no reference and use it only
         * for this effect.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, and the countdown
            // stays paused just as with the close icon or continue.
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
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's activities first, then starts Clase6Nivel2Entreno21 on a
                    // fresh stack.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class));
                    // Shows the interstitial if one has finished loading; its close callback
                    // requests the next one.
                    mInterstitialAd.show();
                    // Set last so that any tick or finish still pending on the paused timer does
                    // nothing.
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

}
