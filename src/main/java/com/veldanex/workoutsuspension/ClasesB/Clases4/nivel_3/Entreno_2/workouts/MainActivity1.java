/*
 * Runs one timed exercise on the shared exercise layout. It loads a GIF from assets, shows a
 * 50-second countdown as whole seconds and as a draining progress bar, and then hands off to the
 * Pause_2 screen. The button handlers and timer callbacks share isPaused, isCanceled and
 * timeRemaining: a tick that sees either flag cancels its own timer, and the play button builds a
 * new timer from the last saved remaining time. When a countdown ends with neither flag set,
 * onCountdownFinish may play a whistle and a TTS prompt, opens Pause_2 and closes this screen; the
 * right arrow does the same at once. Close, left and back open DialogCerrarRutina, whose exit
 * button returns to Clase4Nivel3Entreno2 and shows an interstitial ad that is reloaded each time
 * it is closed.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests, for the bottom banner and for the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds, set to 50 in onCreate. It sizes the first timer (50 × 1000 ms)
     * and scales every progress value, so changing it changes both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise and cleared only by the play button. Timer
     * callbacks read it to cancel themselves and to skip onCountdownFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left arrow, next arrow, dialog exit). Timer
     * callbacks treat it like isPaused, and play clears it again.
     */
    private boolean isCanceled = false;
    String ejercicioName = null;
    String ejercicioDesc = null;
    String ejercicioGif = null;
    String ejercicioVideo = null;
    String ejercicioNext = null;
    /**
     * Milliseconds left as of the last tick that ran with no flag set; the play button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused halts the countdown at its next tick.
                // Dismissing the info dialog does not resume it; play must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno2 dialogInfo = new DialogInfoClases4Nivel3Entreno2(MainActivity1.this);
            }
        });


        // Name and description both come from the trx_11 string. ejercicioNext (trx_15) is
        // appended to the pause prompt when moving on.
        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        ejercicioNext = getResources().getString(R.string.trx_15);



        // Ejercicios siguientes
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The layout is shared, so the ejer11 to ejer15 image slots that this exercise does not
        // use are hidden.
        ejer11.setVisibility(View.GONE);
        ejer12= (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13= (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14= (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15= (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory before being handed to the view. On an
            // IOException, setBytes and startAnimation are skipped while the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the info listener capture them. They reach DetailActivityClases as the
        // titulo, desc, gif and video extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnInfoAbout = (LinearLayout) findViewById(R.id.info);
        btnInfoAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent aboutIntent = new Intent(MainActivity1.this, DetailActivityClases.class);
                aboutIntent.putExtra("titulo", title);
                aboutIntent.putExtra("desc", desc);
                aboutIntent.putExtra("gif", gif);
                aboutIntent.putExtra("video", video);
                startActivity(aboutIntent);
            }
        });

        // Must be assigned before the first timer starts, because onCountdownFinish and every
        // button handler read the "voz" and "pito" flags from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed "50", giving a 50-second exercise.
        duration = Integer.parseInt("50");

        // INITIALIZE ADMOB BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Onclick Play

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it.
                isCanceled = false;
                long timeRemaining = MainActivity1.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, truncated: 12,345 ms is shown
                            // as "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 50 the divisor is 500, so 50,000 ms maps to 100 and
                            // 25,000 ms maps to 50. Progress therefore runs from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved on each shown tick so a later pause can resume from here.
                            MainActivity1.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or cancel must not advance to the
                        // pause screen.
                        if (isPaused || isCanceled) return;
                        MainActivity1.this.onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });


        // Onclick Pausa

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the last shown value.
                isPaused = true;
            }
        });

        // Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina mdialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike close and back, the left arrow also sets isCanceled. Pressing play later
                // clears both flags.
                isCanceled = true;
            }
        });

        // Right NEXT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flags are set before leaving so the timer still running cancels itself and
                // never reaches onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nextWorkout = ejercicioNext;
                    // The spoken text is the pause string directly followed by the next exercise
                    // name.
                    ttsManager.initQueue(texto + nextWorkout);
                }
                Intent myIntent = new Intent(MainActivity1.this, Pause_2.class);
                MainActivity1.this.startActivity(myIntent);
                // overridePendingTransition(0, 0) suppresses the transition animation. finish()
                // removes this screen, so back from Pause_2 does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Onclick Salir
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Onclick Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity1.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // These views are looked up before the first timer starts below, since its onTick writes
        // to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created after the listeners that use it are registered. Those listeners run only after
        // onCreate returns, and by then the manager exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int milliseconds = 1000;
        // 50 × 1000 gives 50,000 ms for the first countdown.
        long timeInFuture = duration * milliseconds;

        // The first countdown starts as soon as the screen is created. Its callbacks match those
        // of the timer the play button builds.
        countDownTimer = new CountDownTimer(timeInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity1.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                MainActivity1.this.onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded here and reloaded in onAdClosed, so the dialog's exit button
        // normally has a loaded ad to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from DetailActivityClases.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses the countdown and asks through the exit dialog
        // instead.
        DialogCerrarRutina mdialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from an onFinish that ran with neither flag set. It clears the bar, plays the
     * whistle if "pito" (default true) is set, and gives the pause string plus the next exercise
     * name to ttsManager if "voz" is set. Pause_2 then replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(pausa + texto);
        }
        Intent myIntent = new Intent(this, Pause_2.class);
        this.startActivity(myIntent);
        overridePendingTransition(0, 0);


        finish();
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device. The
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    /**
     * Builds and shows the exit dialog inside its constructor; callers only construct it. Close
     * and continue just dismiss it without resuming the countdown, so play must still be pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            // Window features must be requested before setContentView is called.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own shape show.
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
                    // Opens the workout overview, then shows the interstitial on top of it.
                    Intent i = new Intent(MainActivity1.this.getApplicationContext(), Clase4Nivel3Entreno2.class);
                    MainActivity1.this.startActivity(i);
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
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


    @Override
    public void onResume() {
        super.onResume();
        // The banner is set in onCreate, and the null check guards the lifecycle calls that
        // follow.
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
        // Cancelling here stops further ticks from writing to the views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a fresh ad request with the test device each time an interstitial is needed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



}
