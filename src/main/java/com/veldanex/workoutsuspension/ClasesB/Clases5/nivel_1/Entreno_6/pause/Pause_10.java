/*
 * Runs a 45-second rest countdown before the next exercise of this workout, shows that exercise's
 * name and GIF, and then moves on to MainActivity10. A custom CountDownTimer ticks every 100 ms;
 * each tick writes whole seconds and a progress value and saves the time left in timeRemaining.
 * Pause, the info button and panel, share, close and Back all set isPaused, which makes the next
 * tick cancel the timer; the continue button then starts a new timer from timeRemaining. Leaving
 * by the left or right arrows or through the exit dialog also sets isCanceled, so a late finish
 * cannot navigate. The whistle and spoken cues follow the "pito" and "voz" preferences, and a
 * bottom banner and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * init(this) in onCreate must run before any initQueue call made by the timer or the buttons.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so each
     * duration*10 ms of time left counts as one progress step.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Checked by every tick and by every onFinish; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. Like isPaused, it stops ticks and blocks onFinish, and
     * the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which the continue button restarts from. It
     * stays 0 until the first tick has run.
     */
    private long timeRemaining=0;

    /** anuncios */

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed as a test device to both ad requests in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A fixed portrait orientation means rotating the device does not recreate the activity,
        // which would rerun onCreate and its timer setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /** info */

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animation stop
                gifImageView.stopAnimation();
                // Setting the flag is enough to stop the countdown at its next tick; the info
                // dialog itself never clears it.
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno6(Pause_10.this);

            }
        });


        /** ejercicio */

        /** nombre ejercicios ingles*/

        ejercicio0Name = getResources().getString(R.string.trx_01);
        // The screen shows the upcoming exercise (trx_03), while ejercicio0Name (trx_01) is only
        // spoken when going back.
        ejercicioName = getResources().getString(R.string.trx_03);
        // The description reuses the name string, so DetailActivityClases receives the same text
        // under "titulo" and "desc".
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        /** Nombre del ejercicio */

        TextView mTitle = (TextView) findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);

        /** imagen del ejericio */

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset is swallowed and leaves the view without data, yet
            // onStart still calls startAnimation on it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /** cambia lista */

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but paints it entirely in colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /** imagen de la rutina */

        ImageView imageView= findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);


        /** info de ejercicios */

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // animation stop
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this , DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /** anuncios */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs only after mBottomBanner has been looked up, because setUpBottomBanner uses it
        // without a null check.
        setUpBottomBanner();



        /** pausa */

        TextView mPausa = (TextView) findViewById(R.id.textPausa);
        mPausa.setText(R.string.preparate);

        /** opciones */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /** rinojo */
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);

        /** timer */

        textView = (TextView) findViewById(R.id.timer);

        /** entrenador */

        ttsManager = new TTSManager();
        ttsManager.init(this);

        /** timer de ejercicio */

        long millisInFuture = duration* 1000;
        // The bar is updated on every tick, while the seconds label changes only about every tenth
        // tick.
        long countDownInterval = 100; // 0.1 second

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division floors, so 44999 ms shows 44, and the label reads 0
                    // throughout the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 45 the divisor is 450: 45000 ms gives 100, 22500 ms gives 50,
                    // and anything under 450 ms gives 0.
                    int progress = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that arrives after a pause or cancel calls cancel instead of
                    // updating, so the screen keeps the last values shown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the user paused or left, no whistle, speech or navigation happens, even
                // though the finish arrived.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that MainActivity10 is about to run.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so Back from MainActivity10 does not return here; the zero
                // transition removes the switch animation.
                finishAffinity();
            }
        }.start();

        /** cerrar rutina */

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the continue button on this screen is pressed.
                new DialogCerrarRutina(Pause_10.this);

                // animation stop
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        /** compartir */

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // animation stop
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the pause button does, and it does not resume
                // when the chooser closes.
                isPaused = true;

                //share
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        /** continuar cuando para */

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // animation start
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the saved time: pausing with 20300 ms left creates a 20300 ms timer.
                // Progress still divides by duration*10, so the bar resumes at 45 instead of
                // refilling.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
             // Cancels the previous timer before its reference is replaced, so the old timer does
             // not keep ticking against the shared fields.
             if (countDownTimer != null) {
                 countDownTimer.cancel();
             }
             countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled ) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished /(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent2);
                        Pause_10.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        /** pausa */

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // animation stop
                gifImageView.stopAnimation();
                // Only the flag stops the countdown, at its next tick, and timeRemaining keeps the
                // value from the last tick that ran.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        /** atras */

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set before leaving so the running timer's onFinish cannot also
                // open MainActivity10.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Uses finish(), not finishAffinity(), so the activities below this one in the
                // task remain.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        /** ubergenspringen */

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                finish();
            }
        });



        /** anuncios */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Each time the interstitial closes, a new one is requested, keeping one loaded for the
        // exit dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //load next ad
                requestNewInterstitial();
            }
        });
        //load ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Restarts the GIF each time the screen becomes visible, without touching isPaused, so a
        // paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF; the countdown keeps running while the screen is hidden unless a flag
        // was set.
        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so Back never closes the screen directly; it opens
        // the exit dialog and pauses instead.
        new DialogCerrarRutina(this);

        // animation stop
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /** cuadro dialog cerrar rutina*/

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    // Setting isCanceled ensures the paused timer's onFinish cannot later open
                    // MainActivity10 after the user chose to exit.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue button on the
                    // activity is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**anuncios */

    private void requestNewInterstitial() {
        // Built fresh for every load and tagged with DEVICE_ID, the same way the banner request
        // is.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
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
            // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
            // destroyed in onDestroy, and none of these steps affect the countdown.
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
        // Asks the current timer to cancel so its callbacks do not run against the destroyed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
