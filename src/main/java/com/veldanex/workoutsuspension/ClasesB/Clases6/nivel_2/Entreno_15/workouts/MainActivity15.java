/*
 * Runs one timed exercise screen: it shows the exercise title, a picture and a looping GIF, counts
 * down 40 seconds in a text view and a progress bar, and announces events by text-to-speech and a
 * whistle when the stored preferences allow it. Every click handler and both countdown callbacks
 * share the flags isPaused and isCanceled. Setting either flag makes the running timer cancel
 * itself on its next tick and skip its finish work, while timeRemaining keeps the last ticked
 * value that Continue restarts from. The left button goes on to Pause_15, and the close dialog
 * returns to the class screen and shows an interstitial. Banner and interstitial ads are requested
 * in onCreate, and the banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen is built in onCreate, and the flags set by the buttons only take effect through the
 * countdown callbacks.
 */
public class MainActivity15 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It also scales the progress value: with 40, each tick divides
     * the remaining milliseconds by 400.
     */
    private int duration;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //info datos para entrenar
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //preferencias y voz (texto a voz)
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate, after the handlers that use it are registered; those
     * handlers run only on later clicks.
     */
    private TTSManager ttsManager = null;

    //gif imagen
    private GifImageView gifImageView;

    // .................................
    //    AdmobAd
    // .................................
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    // Pause and cancel state of the countdown
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the timer that currently drives the display, either the first one or the latest one
     * built by Continue; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Last remaining time in milliseconds written by a live tick; zero means no tick yet or the
     * countdown finished, and Continue then does nothing.
     */
    private long timeRemaining = 0L;


    //time
    private TextView textView;
    private ProgressBar progressBar;

    //Dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation at once, so creating an instance is enough and
         * the reference is never kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

            // Exit path: opens the class screen, shows the interstitial over it, marks the
            // countdown canceled so any pending tick stops it, then closes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent openSimple = new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class);
                    startActivity(openSimple);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only stops the GIF and sets isPaused; the timer stops on its
        // next tick, and the user resumes with Continue.
        ImageView buttonInfoLanding = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoLanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno15 dialogInfoClases6Nivel1Entreno15 = new DialogInfoClases6Nivel2Entreno15(MainActivity15.this);
            }
        });

        //datos de entrenos
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        //info view
        TextView ejercicioTextView = (TextView)findViewById(R.id.titulo);
        ejercicioTextView.setText(ejercicioName);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //gif imageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view is left without
        // content.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // info button inside activity
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        // Passes the exercise data to the detail screen and pauses the countdown first, so it is
        // not running while that screen is in front.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                MainActivity15.this.startActivity(intent);
            }
        });

        ImageView boton = findViewById(R.id.ejer15);
        boton.setImageResource(R.drawable.ic_tool_8);

        //preferencias de voz y sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duracion de timer en activity
        duration = Integer.parseInt("40");

        //admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field is assigned on the previous line, so setUpBottomBanner must run after
        // it.
        setUpBottomBanner();

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the click unless the countdown is paused and still has time left. After
                // onCountdownFinish, timeRemaining is 0, so a finished exercise cannot be
                // restarted.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local copy taken before the new timer exists. The new timer's ticks write back
                // to the field through the outer instance.
                long timeRemaining = MainActivity15.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is created on each resume. Continue cancels the old one first, so
                // only one timer updates the views.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is taken from the full duration, not from the resumed
                            // length, so the bar continues from where it stopped. For example,
                            // 20000 ms left gives 20000 / 400 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity15.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Pause and cancel never stop the timer directly. The next tick sees
                            // the flag and cancels from inside, so the display freezes on the last
                            // value shown.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or canceled must not announce the end, even if
                        // its finish is still delivered.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The voice preference defaults to on when the key has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF. The timer cancels itself on its next tick
        // and leaves timeRemaining for Continue.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

                // Set after the spoken announcement is queued, so the announcement happens even if
                // the timer has already finished.
                isPaused = true;

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Both flags are set before leaving so that the live timer stops on its next tick instead
        // of updating a finishing activity. The spoken text is the pause string joined to the
        // exercise name with no separator.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descansa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(descansa + name);
                }

                Intent openSimple = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(openSimple);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // This screen offers no forward button; the only ways on are the left button and the close
        // dialog.
        buttonRight.setVisibility(View.GONE);

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Share
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains toward the opposite side as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180F);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds for the timer: 40 becomes 40000, with a tick every 100
        // ms.
        long duration_c = duration*1000;
        // First countdown, started as soon as the screen is built. Its tick and finish logic
        // matches the timer that Continue creates, so a change to one must be copied to the other.
        countDownTimer = new CountDownTimer(duration_c, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Interstitials
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Requests a fresh interstitial every time one is closed, so a later exit through the
        // close dialog has an ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        //Request the new ad
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even when the countdown itself
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here; the countdown keeps running while the activity is not visible.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the countdown behind it.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers' finish callbacks, and reached only when neither flag is set.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // Zeroing the remaining time turns later Continue clicks into no-ops.
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle has its own preference, also on by default, separate from the voice setting.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String fertig = getResources().getString(R.string.end);
            ttsManager.initQueue(fertig);
        }
    }

    /**
     * Start a new interstitial advertising request to Google AdMob.
     * Create an AdRequest.Builder object. The object uses a builder pattern.
     * The AdRequest.Builder.build method returns a new AdRequest instance.
     * Call the InterstitialAd.loadAd() method to load an ad and start an ad request.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * The listener callbacks are empty, so banner load and close events have no effect on this
     * screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    //Admob
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls; the field is assigned in onCreate before any of
        // these callbacks run.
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
        // Cancels whichever timer is current, so no tick updates views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
