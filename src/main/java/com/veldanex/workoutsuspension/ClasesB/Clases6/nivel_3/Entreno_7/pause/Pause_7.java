/*
 * Runs a 35-second rest countdown ahead of the exercise opened by MainActivity7, showing that
 * exercise's looping gif, its title and a link to its detail screen. The controls set the isPaused
 * and isCanceled flags, and these make the running CountDownTimer cancel itself on its next tick.
 * Meanwhile timeRemaining lets the continue button start a replacement timer from where the first
 * one stopped. A timer that finishes unpaused plays the whistle and speaks the exercise name,
 * following the "pito" and "voz" preferences, then opens MainActivity7 and clears the task. The
 * arrows go back to MainActivity6 or forward to MainActivity7. An interstitial ad is requested at
 * start and again after each close, and the dialog's exit button shows it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private ProgressBar progressBar ;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so a resumed timer
     * keeps the same bar scale.
     */
    private int duration;

    ImageView ejer7, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken by the left arrow when it returns to MainActivity6.
     */
    String ejercicio0Name;

    /**
     * Requested in onCreate and again after every close. Only the exit button of the close dialog
     * shows it.
     */
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button, so a timer callback arriving after navigation does
     * nothing.
     */
    private boolean isCanceled = false;

    /**
     * Remaining ms from the last running tick, and the starting length of the timer built by the
     * continue button.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here makes the timer cancel itself on its next tick. Resuming needs the
                // continue button.
                isPaused = true;
                DialogInfoClases6Nivel3Entreno7 dialogInfoClases6Nivel3Entreno7 = new DialogInfoClases6Nivel3Entreno7(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_13);

        ejercicioName = getResources().getString(R.string.trx_12);

        ejercicioDesc = getResources().getString(R.string.trx_12);

        ejercicioGif = "trx_12.gif";

        ejercicioVideo = "0ClPx1LCoBg";

        ejer11 = findViewById(R.id.ejer11);
        // ejer11 to ejer15 are hidden, and ejer7 below gets the red-tinted exercise icon.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The gif view plays from a byte array, so the whole asset is read into memory. An
            // IOException leaves the view empty while setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final copies, so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads immediately. Its lifecycle is forwarded in onResume, onPause and
        // onDestroy.
        setUpBottomBanner();

        TextView textView2 = (TextView) findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);

        // Retrieve a PreferenceManager reference to interface with the app's shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing a fixed literal gives 35 seconds.
        duration = Integer.parseInt("35");

        // progress
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed as an int and widened to long.
        long mili = duration * 1000;
        // The second argument is the tick interval in ms.
        countDownTimer = new CountDownTimer(mili,100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The timer cancels itself on its next tick once a pause or cancel flag is set. The
                // flags take effect within about 100 ms.
                if(isPaused || isCanceled) {
                    this.cancel();
                } else {

                    // Integer division floors the value, so 34999 ms shows "34".
                    textView.setText("" + millisUntilFinished / 1000);

                    // The divisor is duration * 10 = 350, so 35000 ms gives 100 and 17500 ms gives
                    // 50.
                    int percent = (int) (millisUntilFinished / (duration * 10));

                    // Add up progress bar
                    progressBar.setProgress(percent);

                    // Saved only on running ticks, so a pause keeps the last shown value.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Skips everything if the screen was paused or left before the time ran out.
                if (isPaused || isCanceled) return;

                // sonido pausa
                Boolean pref_pito = sharedPref.getBoolean("pito", true);
                // getBoolean defaults to true, so the whistle plays until the preference is
                // switched off.
                if(pref_pito)
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // txt to voice
                Boolean pref_voz = sharedPref.getBoolean("voz", true);
                // The voice announcement also defaults to on.
                if(pref_voz)
                {
                        String translatedText = ejercicioName;
                        ttsManager.initQueue(translatedText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity removes this activity and the ones below it with the same
                // affinity, so back from MainActivity7 does not return into this chain.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = this.findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the continue control is used.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The screen pauses
                // first because the chooser covers it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = this.findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while the timer is running are ignored, so two timers never run together.
                if (!isPaused) return;

                // txt to voice
                Boolean pref_voz = sharedPref.getBoolean("voz", true);
                if(pref_voz)
                {
                    String translatedText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(translatedText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The replacement covers only the remaining time, but the percent formula still
                // divides by the full duration. A resume at 20000 ms therefore restarts the bar at
                // 20000 / 350 = 57.
                long mili = timeRemaining;

                // The old timer is cancelled before the field is replaced, so only one timer is
                // ever referenced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mili,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Same self-cancel check as the first timer, reading the shared flags.
                        if(isPaused || isCanceled) {
                            this.cancel();
                        } else {

                            textView.setText("" + millisUntilFinished / 1000);

                        int    percent = (int) (millisUntilFinished / (duration * 10));

                            // Add up progress bar
                            progressBar.setProgress(percent);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        // Guard against a finish after a pause or an exit, as in the first timer.
                        if (isPaused || isCanceled) return;
                        // txt to voice
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String translatedText = ejercicioName;
                                ttsManager.initQueue(translatedText);
                            }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        // Clears the chain here as well, so both timers leave the same back stack.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = this.findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This only sets the flag. The running timer sees it on its next tick and stops.
                isPaused = true;
                // txt to voice
                Boolean pref_voz = sharedPref.getBoolean("voz", true);
                if(pref_voz)
                {
                        String translatedText = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(translatedText);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so the abandoned timer cancels instead of
                // reaching onFinish.
                isCanceled = true;
                // txt to voice
                Boolean pref_voz = sharedPref.getBoolean("voz", true);
                if(pref_voz)
                {
                    String translatedText = ejercicio0Name;
                    ttsManager.initQueue(translatedText);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish removes only this screen.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // txt to voice
                Boolean pref_voz = sharedPref.getBoolean("voz", true);
                if(pref_voz)
                {
                    String translatedText = ejercicioName;
                    ttsManager.initQueue(translatedText);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // Created with the application context. Its load requests go through
        // requestNewInterstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Starts loading another ad after each close, so a later exit has a new request
                // under way.
                requestNewInterstitial();
            }
        });
        // First load, issued as soon as setup finishes.
        requestNewInterstitial();

    }

    // resume animation
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible again, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }

    // pause animation

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the close dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each interstitial request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows a transparent dialog with no title from its constructor. Instances are
     * created only for that effect.
     */
    private class DialogCerrarRutina {
        private Button buttonSalir;
        private Button buttonContinuar;
        private ImageView buttonCerrar;

        private DialogCerrarRutina(Context context) {
            //Initiate the dialog
            final Dialog dialog = new Dialog(context);
            //Remove the dialog's title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, with the same result as the close
            // button.
            dialog.setCancelable(true);
            //Set the background of the dialog to 0 alpha
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            //Set the content of the dialog to the layout we created
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Get the buttons to set actions to them
            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the task, opens Clase6Nivel3Entreno7, then shows the interstitial.
                    // isCanceled, set last, keeps the paused timer from acting.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Both listener callbacks are empty, so load results do not affect this screen.
        mBottomBanner.loadAd(bottomRequest);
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner, as AdView expects. onPause and
            // onDestroy below do the same for pause and destroy.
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
        // Stops the countdown so it cannot keep ticking or open MainActivity7 after this activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
