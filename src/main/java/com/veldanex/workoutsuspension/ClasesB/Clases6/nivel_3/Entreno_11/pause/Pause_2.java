/*
 * Runs the rest countdown shown before an exercise: onCreate shows the upcoming exercise's name
 * and looping GIF, loads AdMob ads, and starts a 40-second CountDownTimer that updates a text
 * counter and a progress bar every 100 ms. The isPaused and isCanceled flags are shared by every
 * button, both timers and the exit dialog. When either flag is set, the next tick cancels the
 * running timer and onFinish does nothing; Continue builds a new timer from timeRemaining. When a
 * countdown ends unpaused, it whistles and speaks the exercise name if the "pito" and "voz"
 * preferences allow, then opens MainActivity2 and calls finishAffinity. Left and Right jump at
 * once to MainActivity1 or MainActivity2, while back and Close open an exit dialog that can return
 * to the routine screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only when Left goes back to the previous screen; the other four
     * describe the upcoming exercise and are handed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by Pause, Info, the detail link, Share, Close, back, Left and Right; only Continue
     * clears it. While true, the next tick cancels the running timer and onFinish returns without
     * navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by Left, Right and the exit dialog's leave button so that an abandoned countdown can
     * never start the next screen; Continue clears it again.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Last millisUntilFinished recorded by a running tick, used by Continue as the new timer
     * length; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Added to every ad request built in this class, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the countdown stays stopped after the info dialog
                // closes until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(Pause_2.this);
            }
        });

        {

            ejercicio0Name = getResources().getString(R.string.trx_17);
            ejercicioName = getResources().getString(R.string.trx_09);
            ejercicioDesc =getResources().getString(R.string.trx_09);
            ejercicioGif = "trx_09.gif";
            ejercicioVideo = "YzOvnvRDBLQ";


            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            {
                try {
                    // Reads the whole GIF from assets into memory; an IOException is swallowed, so
                    // the screen and countdown still run without the animation.
                    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                    gifImageView.setBytes(bytes);
                    gifImageView.startAnimation();
                } catch (IOException ignored) {
                }
            }

            ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
            ejer2.setImageResource(R.drawable.ic_ejercicios);
            ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView imageWorkout = (ImageView) findViewById(R.id.image);
            imageWorkout.setImageResource(R.drawable.clases_b_06);

            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            // Final copies so the anonymous click listener can capture them.
            final String title = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String videoId = ejercicioVideo;
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The detail screen receives title, description, GIF asset name and video id
                    // under the keys "titulo", "desc", "gif" and "video". Pausing first keeps the
                    // countdown from running out while the user is away.
                    Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", videoId);
                    startActivity(intent);
                }
            });

            //AD AdMob

            mBottomBanner =  findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();
            //END AD

            TextView textPausa = (TextView) findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Rest length in seconds; the tick handlers divide by duration * 10, so changing it
            // also rescales the progress bar.
            duration = Integer.parseInt("40");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The bar is drawn flipped, so it empties toward the opposite side as the remaining
            // time drops.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            //TTS
            ttsManager = new TTSManager();
            // Must run before any initQueue call made by the timers or buttons below.
            ttsManager.init(this);
            //END TTS
            countDownTimer = new CountDownTimer(duration * 1000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates, so 39950 ms shows "39" and the last second
                        // shows "0".
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                        // gives 50 and 399 ms gives 0: the percentage of rest time left.
                        progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Cancelling from inside the tick is what actually stops the timer; the
                        // buttons only flip the flags, so the timer stops within one 100 ms
                        // interval.
                        this.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Without this guard a timer paused during its last interval could still
                    // navigate away.
                    if (isPaused || isCanceled) return;

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)) {
                        String ttsTextString = ejercicioName;
                        ttsManager.initQueue(ttsTextString);
                    }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(intent);
                    // Passing 0 for both animations switches screens with no transition.
                    Pause_2.this.overridePendingTransition(0, 0);
                    // Removes this activity and those below it in the task that share its
                    // affinity, rather than only this one as Left and Right do.
                    finishAffinity();

                }
            }.start();

            //Buttons
            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown first, then the countdown is paused; closing the dialog
                    // without leaving keeps it paused.
                    new DialogCerrarRutina(Pause_2.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });

            ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps while the countdown runs are ignored, which together with the cancel
                    // below keeps a single timer alive.
                    if (!isPaused) return;
                    if (sharedPref.getBoolean("voz", true)) {
                        String ttsTextString = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(ttsTextString);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // This local shadows the duration field, which is why the new tick handler
                    // reads Pause_2.this.duration. Example: paused at 23400 ms, the new timer runs
                    // 23400 ms and the bar restarts at 58.
                    long duration = timeRemaining;
                    if (countDownTimer != null) {
                        // Cancels the old timer before its reference is replaced, so it cannot
                        // keep ticking unseen.
                        countDownTimer.cancel();
                    }
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    countDownTimer = new CountDownTimer(duration, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Uses the field (40), not the local remaining time, so the bar
                                // keeps the same 0 to 100 scale as the first timer.
                                progressBar.setProgress((int) (millisUntilFinished / (Pause_2.this.duration * 10)));
                                timeRemaining = millisUntilFinished;
                            } else {
                                this.cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Same finish sequence as the first timer, guarded the same way
                            // against a pause or cancel during the final interval.
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String ttsTextString = ejercicioName;
                                ttsManager.initQueue(ttsTextString);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                            startActivity(intent);
                            Pause_2.this.overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
            buttonPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // The running timer stops at its next tick; timeRemaining keeps the value
                    // Continue will resume from.
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String ttsTextString = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(ttsTextString);
                    }
                }
            });

            ImageView buttonLeft = (ImageView) findViewById(R.id.left);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both flags are set before leaving so the running timer cancels itself and
                    // its onFinish cannot start a second screen.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        // Announces the previous exercise's name before opening MainActivity1.
                        String ttsTextString = ejercicio0Name;
                        ttsManager.initQueue(ttsTextString);
                    }
                    Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                    startActivity(intent);
                    Pause_2.this.overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView buttonRight = (ImageView) findViewById(R.id.right);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips the rest of the pause: same target as the timer's end, but with no
                    // whistle, and it calls finish instead of finishAffinity.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String ttsTextString = ejercicioName;
                        ttsManager.initQueue(ttsTextString);
                    }
                    Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(intent);
                    Pause_2.this.overridePendingTransition(0, 0);
                    finish();
                }
            });

            //AD
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // The ad unit id must be set before loadAd is called in requestNewInterstitial.
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loads a fresh ad after each one closes so another is ready for the next
                    // exit.
                    requestNewInterstitial();
                }
            });
            // First load, so an ad can be ready when the exit dialog's leave button calls show.
            requestNewInterstitial();

        }
    }

    //Activity Lifecycle Pause GifImageView
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Cuadro de Dialogo Salir
    private class DialogCerrarRutina {
        /**
         * Building an instance creates and shows the dialog; the object itself is not kept by the
         * callers.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, just as the close icon
            // does.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown paused by the caller stays paused until
                    // Continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Finishes this task's activities, opens the routine screen, shows the
                    // interstitial over it, and sets isCanceled so the paused countdown can never
                    // resume into the next exercise.
                    Pause_2.this.finishAffinity();
                    startActivity(new Intent(
                            getApplicationContext(), Clase6Nivel3Entreno11.class
                    ));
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

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog; super is not called, so back
        // alone never finishes the activity.
        new Pause_2.DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // A new request is built for each load, tagged with the same test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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

    // AD Banner
    @Override
    public void onResume() {
        super.onResume();
        // findViewById returns null if the layout lacks the banner view, hence the null checks in
        // all three lifecycle methods.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer countDownTimer holds now; after Continue that is the
        // replacement, not the first one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroying the banner frees its resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
