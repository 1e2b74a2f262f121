/*
 * Runs one timed exercise screen of a tabata class. It shows the exercise title, a looping GIF
 * read from the app assets, a countdown text and a progress bar, and it also loads a bottom banner
 * ad and an interstitial ad. onCreate wires every button and starts a countdown of duration
 * seconds. The buttons and the timer callbacks share the isPaused and isCanceled flags: a running
 * timer reads them on each tick and cancels itself when either is set, while timeRemaining keeps
 * the last value so the start button can build a new timer from it. When the countdown ends, or
 * the next button is pressed, the screen opens Pause_2 and finishes itself, with an optional
 * whistle and spoken cue through TTSManager.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.Clase25Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.DialogInfoClases25;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. onCreate multiplies it by 1000 for the first timer, and
     * the tick handlers divide by duration * 10 to turn the milliseconds left into a progress
     * value from 0 to 100.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. A running timer cancels itself on the
     * first tick that sees it true, and onFinish ignores completion while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the exercise as abandoned by the close, next or exit actions. Only the start button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The start button uses it as the
     * length of the resumed timer, so it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner; // banner
    private InterstitialAd mInterstitialAd; // timer ad
    //ID DEL DISPOSITIVO
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog counts as a pause: the timer sees isPaused on its next
                // tick, which is at most about 100 ms away, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases25(MainActivity1.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_11);

        TextView txtname = (TextView) findViewById(R.id.titulo);
        txtname.setText(ejercicioName);

        //carga y arranca Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF file is read into memory and handed to the view as bytes. If the asset
            // cannot be opened, the IOException is swallowed and the exercise continues with no
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise runs without the animation
        }

        // info button
        final String titulo = ejercicioName;
        // These finals, together with titulo above, let the anonymous listener below capture the
        // values it passes as extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgTool = (ImageView) findViewById(R.id.ejer1);
        imgTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the extras "titulo", "desc", "gif" and "video". The
                // countdown is paused first so it does not keep running while the detail screen is
                // shown.
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 20 seconds, so the first timer below runs for 20000 ms.
        duration = Integer.parseInt("20");

        // Run ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Start button
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume acts only after a pause. Pressing it while the countdown is running does
                // nothing, so this handler never starts a second timer alongside a live one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume from the remaining time
                long totalDuration = timeRemaining;

                // Cancels the old timer in case it has not yet seen the pause flag on a tick.
                // Otherwise both timers could write timeRemaining and the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms starting from the saved remaining time. For example, a resume
                // at 12400 ms left shows 12 and sets the progress to 12400 / 200 = 62.
                countDownTimer = new CountDownTimer(totalDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress as a percentage of the full duration. With 20 seconds the
                            // divisor is 200, so 10000 ms left gives 50; integer division
                            // truncates the result.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or cancel must not move on to
                        // the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference, true by default, controls every spoken cue here.
                // ttsManager is created later in onCreate, but that still happens before any click
                // can be handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioNext);
                }
            }
        });

        // Pause button
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag. The timer stops itself on its next tick, and
                // timeRemaining holds the time to resume from.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioNext);
                }

                isPaused = true;
            }
        });

        // Close button
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Also sets isCanceled, so closing the dialog with its continue button leaves the
                // countdown stopped until the start button is pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();

                isPaused = true;
                isCanceled = true;
            }
        });

        // next button
        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the current timer cancels itself instead of
                // reaching onFinish and opening Pause_2 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext = getResources().getString(R.string.pausa);
                    // Speaks the pause phrase followed directly by the next exercise name, with no
                    // separator, the same way onCountdownFinish does.
                    String ejercicioNext2 = ejercicioNext + MainActivity1.this.ejercicioNext;
                    ttsManager.initQueue(ejercicioNext2);
                }

                final Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // With no transition animation the switch to the pause screen happens at once, and
                // finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // BOTON SALIR DIALOG PROGRAM ACTUAL
        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the close control above, this one sets only isPaused, not isCanceled.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        // BOTON SHARE
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final String appName = "com.veldanex.workoutsuspension";
                // Shares a plain-text store link built from the package name, offered through the
                // system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                final String shareSub = "https://play.google.com/store/apps/details?id=" + appName;
                share.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Progressbar
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn flipped, so as progress falls toward 0 its filled part shrinks from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // El tiempo total en milisegundos
        long totalDuration = duration * 1000;

        // The first timer uses 20000 ms with 100 ms ticks. Its tick and finish logic repeats the
        // copy in the start button, so any change must be made in both places.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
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



        // AD INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so a later show has a fresh
        // ad to display.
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
        // from the detail screen. The countdown stays paused until the start button is pressed.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Todo esto es para cerrar el dialogo rutina
    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the same exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método para manejar la cuenta atrás cuando termina
    private void onCountdownFinish() {
        // Empties the bar explicitly, because the tick handler only sets progress from
        // millisUntilFinished.
        progressBar.setProgress(0);
        // The "pito" preference, true by default, controls the whistle.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicioNext = getResources().getString(R.string.pausa);
            // The next exercise name is appended to the localized pause phrase with no separator.
            ejercicioNext += this.ejercicioNext;
            ttsManager.initQueue(ejercicioNext);
        }
        // Same exit as the next button: go to Pause_2 with no animation, then finish this screen.
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    // Dialog close program
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog immediately. Callers only create it with new
         * and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // With a transparent window background, only the dialog layout itself is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // butones
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Cierra el diálogo
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase25Activity.class));
                    // The interstitial is shown after the class screen has been started.
                    mInterstitialAd.show();

                    // Setting isCanceled makes the timer cancel itself on its next tick, so it
                    // never opens Pause_2 after this screen has finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cerrar el diálogo
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }


    // Ads from here
//AD BANNER SETUP
    private void setUpBottomBanner() {
        // Requests register DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener changes nothing; loading starts with loadAd
        // above.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground. The countdown is not paused
        // here.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks stop touching views after the screen is destroyed,
        // for example when finish ends it during a countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //AD INTERSTITIAL SETUP
    private void requestNewInterstitial() {
        // Every request builds a new AdRequest that registers the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
