/*
 * Runs one timed exercise screen: it loads an exercise GIF from assets, counts down 40 seconds on
 * a 100 ms tick, and mirrors the time in a text view and a progress bar. Handlers that interrupt
 * the set only stop the GIF and raise flags, the running timer cancels itself on its next tick,
 * and the continue button builds a new timer from the last saved remaining time. When the
 * countdown ends, or the user taps left or right, optional whistle and speech cues play and the
 * activity opens a pause screen and finishes. A bottom banner follows the activity lifecycle, and
 * an interstitial ad is loaded up front and shown on leaving through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * These two flags are the only way handlers stop a timer: each tick checks them and cancels
     * once either is true, and onFinish checks them again so a stopped timer never opens the next
     * screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as written by the last live tick; continue builds its new timer from
     * this value. It starts at 0 and only ticks change it.
     */
    private long timeRemaining = 0;

    /**
     * Exercise texts and asset names, set in onCreate and read later by the detail screen and the
     * spoken cues; ejercicioNext is the name announced before Pause_14.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice on every ad request built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed before the layout is set, so the screen is built only in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Creating DialogInfoClases6Nivel2Entreno5 pauses the workout like the pause
                // button, but with no spoken cue; only continue restarts the timer and the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno5 dialogInfo = new DialogInfoClases6Nivel2Entreno5(MainActivity13.this);
            }
        });

        /**
         * Workout Info
         **/

        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_13);

        /**
         * Info Clase
         **/

        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_06);

        TextView ejercicioNombre = (TextView) findViewById(R.id.titulo);
        ejercicioNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array and handed to the view; onStart
        // starts the animation again each time the activity becomes visible.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies capture the current values for the listener below, which sends them as the
        // extras titulo, desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicioImageInfo = (ImageView) findViewById(R.id.ejer13);
        ejercicioImageInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(MainActivity13.this, DetailActivityClases.class);
                info.putExtra("titulo", title);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif);
                info.putExtra("video", video);
                startActivity(info);
            }
        });

        // Default preferences hold the voz and pito switches; both are read with true as the
        // default, so cues play until they are turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * Set workout duration in seconds
         **/

        duration = Integer.parseInt("40");

        /**
         * AdView Bottom Banner
         **/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /**
         * button continuar
         **/

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only while paused, so tapping it during a running countdown does
                // not start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The new timer runs for what was left at the last live tick, for example 23400 ms
                // if the pause came 16.6 s into the 40 s set, not the full duration.
                long milisegundos = timeRemaining;
                // Any older timer is cancelled first so only the new one drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    public void onTick(long remainingTime) {
                        // Pause, left, right and close never stop a timer directly. They only set
                        // flags, and the next tick after a flag is set cancels this timer. Every
                        // resume builds a fresh timer, so a stopped one must not keep writing
                        // timeRemaining.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            int progress = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();

                    }
                };
                countDownTimer.start();

                // The resume cue is queued only after the new timer has started, and only when voz
                // is on.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        /**
         * button pausa
         **/

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The GIF stops at once, but the countdown stops only at its next tick after
                // isPaused is set.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        /**
         * button left
         **/

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the old timer cancels itself and its
                // onFinish cannot also launch Pause_14 after this screen moved to Pause_13.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }

                // Left opens Pause_13, while right and a finished countdown open Pause_14; finish
                // removes this exercise from the back stack and overridePendingTransition(0, 0)
                // drops the switch animation.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * button right
         **/

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The cue announces the upcoming exercise: the pausa string followed directly
                    // by its name.
                    final String pausa = getResources().getString(R.string.pausa);
                    final String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * Popups
         **/

        /* Close Button popup */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog shows itself from its constructor; the workout stays paused
                // after the dialog goes away, until continue is tapped.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Share Button */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the workout before the chooser opens, so the countdown does not
                // run out while another app is in front.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /**
         * ProgressBar Info Clase
         **/

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its drawing is flipped as progress falls toward 0.
        progressBar.setRotation(180);

        /**
         * Countdown
         **/

        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is created after the listeners that use it are registered; that order
        // works because clicks are dispatched only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer covers the whole set: 40 s times 1000 gives 40000 ms, ticking every 100
        // ms.
        int milisegundos = duration * 1000;
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long remainingTime) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(remainingTime / 1000));
                    // Milliseconds become a percentage of the full set: with duration 40 the
                    // divisor is 400, so 40000 ms gives 100 and 10000 ms gives 25.
                    int progress = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTime;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or cancelled timer returns here, so only an uninterrupted countdown
                // reaches onCountdownFinish.
                if (isPaused || isCanceled) return;

                onCountdownFinish();

            }
        };
        countDownTimer.start();


        /**
         * Popup Interstitial
         **/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        boolean getAdInterstitialLoaded = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener (){

            @Override
            public void onAdClosed() {
                // Each closed interstitial triggers a new request, so a later show has an ad to
                // display.
                requestNewInterstitial();
            }
        });

        /* call requesInterstitial on onCreate method */

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // GIF playback follows visibility, started in onStart and stopped in onStop; the timer is
        // not touched by either.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses like the close button and opens the same exit
        // dialog.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* close popup */
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less, cancelable dialog with a transparent window background;
         * the object itself is not kept, the dialog and its listeners carry the behaviour.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X and continuar buttons only dismiss; neither clears isPaused, so the timer and
            // GIF stay stopped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task before
                    // Clase6Nivel2Entreno5 starts; isCanceled then keeps any pending timer
                    // callback from opening a pause screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));

                    /* show interstitial on leaving the workout */
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /* Countdown finish -> pause and launch pause active */
    private void onCountdownFinish() {

        // Reached only from onFinish of an uninterrupted timer; the bar is zeroed because the last
        // tick can leave a value above 0.
        progressBar.setProgress(0);

        /* pito on */
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and speech are separate switches, pito and voz, so either, both or neither
            // may play.
            SoundPool.playWhistle(getApplicationContext());
        }
        /* voz on */
        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }
        /* start new activity - pause */

        Intent i = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /* AdView Bottom Banner */
    private void setUpBottomBanner() {
        // specify the test device for debugging
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The banner is loaded once, from onCreate; the listener's callbacks do nothing.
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

        // The field is read into a local and null-checked; banner resume, pause and destroy track
        // the activity's own lifecycle.
        final AdView bottomBanner = mBottomBanner;
        if (bottomBanner != null) {
            bottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final AdView bottomBanner = mBottomBanner;
        if (bottomBanner != null) {
            bottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from writing to views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        final AdView bottomBanner = mBottomBanner;
        if (bottomBanner != null) {
            bottomBanner.destroy();
        }

    }

    /* Request AdLoad Interstitial */
    private void requestNewInterstitial() {
        // specify the test device for debugging
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Loads a fresh interstitial; called from onCreate and after each ad is closed.
        mInterstitialAd.loadAd(adRequest);
    }

}
