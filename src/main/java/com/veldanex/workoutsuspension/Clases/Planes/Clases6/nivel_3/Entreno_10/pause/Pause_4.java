/*
 * Shows a 10-second "get ready" rest screen before the next exercise, with its name, animated GIF,
 * a countdown and a progress bar. The info, detail, share, pause and close controls and the back
 * key set isPaused. The running timer sees the flag on its next tick and cancels itself. Continue
 * rebuilds a timer from the last remaining time. The timer's end, the skip arrow and the back
 * arrow each open the next or previous screen, and the exit dialog ends the whole task. Banner and
 * interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity holds all its state in fields that the anonymous listeners and timers read and
 * write, so every handler works on the same paused and canceled flags.
 */
public class Pause_4 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress scale, since progress is milliseconds
     * divided by duration times 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioGif;
    String ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the rest period and cleared only by Continue; the timer
     * callbacks check it rather than being stopped directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen (skip, back arrow, exit dialog) so a timer still running
     * cannot also start the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Updated only inside onTick, so it holds the milliseconds left at the last tick before a
     * pause; Continue restarts from this value.
     */
    private long timeRemaining = 0;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById (R.id.buttonInfoClases);
        buttonInfo.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(Pause_4.this);
            }
        });

        // ejercicio0Name is spoken when going back to the previous screen, and ejercicioName is
        // spoken when moving forward.
        ejercicio0Name = getResources ().getString (R.string.z78);
        ejercicioName = getResources ().getString (R.string.z01);
        ejercicioDesc = getResources ().getString (R.string.Desc_z01);
        // The GIF is read from the app's assets by this file name and also passed to the detail
        // screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        //Ejercicio Name
        final TextView now = findViewById (R.id.titulo);
        now.setText (ejercicioName);

        // Ejercicio Gif
        gifImageView = findViewById (R.id.gifImageView);
        // If the asset cannot be read, the view is left without an image and the rest of setup
        // carries on.
        try {
            byte[] gifByteArray =
                    IOUtils.toByteArray (getAssets ().open (ejercicioGif));
            gifImageView.setBytes (gifByteArray);
            gifImageView.startAnimation ();
        } catch (IOException e) {
        }

        // Marks the fourth step indicator in the red color to show where this screen falls in the
        // sequence.
        ImageView check4 = findViewById (R.id.ejer4);
        check4.setImageResource (R.drawable.ic_ejercicios);
        check4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById (R.id.image);
        image.setImageResource (R.drawable.clases_06);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout lineal = (LinearLayout) findViewById(R.id.info);
        lineal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it resumes only when the user
                // presses Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen reads these four extras by the keys "titulo", "desc", "gif"
                // and "video".
                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById (R.id.textPausa);
        textPausa.setText (R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        // Duration is fixed here at 10 seconds, so the first timer runs for 10000 ms.
        duration = Integer.parseInt ("10");

        progressBar = findViewById (R.id.progressBar);
        // Rotating the bar half a turn makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation (180);
        textView = findViewById (R.id.timer);

        ttsManager = new TTSManager ();
        ttsManager.init (this);

        // Ticks arrive every 100 ms, so the text and bar refresh about ten times a second.
        final long time = duration * 1000;
        countDownTimer = new CountDownTimer (time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after pause or cancel updates nothing and stops this timer, so the last
                // shown values and timeRemaining stay frozen.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds; for example, 9500 ms left shows "9".
                    textView.setText (String.valueOf (millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 10000 ms gives 100, 4300 ms gives 43,
                    // which fills a bar that counts down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel ();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a timer that reaches its end while paused or after leaving from playing
                // sounds or opening the next screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the spoken exercise name
                // play unless the user has turned them off.
                if (sharedPref.getBoolean ("pito", true))
                    SoundPool.playWhistle (getApplicationContext ());
                if (sharedPref.getBoolean ("voz", true)) {
                    ttsManager.initQueue (ejercicioName);
                }
                progressBar.setProgress (0);
                Intent intent = new Intent (Pause_4.this, MainActivity4.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                // finishAffinity clears this task's activity stack, so back from the next exercise
                // does not return to this rest screen.
                finishAffinity ();
            }

        }.start ();

        ImageView close = findViewById (R.id.buttonClose);
        close.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                // Close asks for confirmation through the exit dialog and holds the countdown
                // until the user chooses.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;



            }
        });

        ImageView share = findViewById (R.id.buttonShare);
        share.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing sends a plain-text store link through the system chooser, with the
                // countdown paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        ImageView continuar = findViewById (R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener () { // Continue Button
            public void onClick(View v) {

                // Continue speaks its resume phrase only when the voice preference is on.
                if (sharedPref.getBoolean ("voz", true)) {

                    String pause = getResources ().getString (R.string.sn_weiter);
                    ttsManager.initQueue (pause);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Each Continue press starts a new timer from the last saved remaining time. The
                // earlier timer is cancelled first, so only one keeps counting.
                final long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the first timer's tick and finish logic, but
                // starts from the saved time instead of the full duration.
                countDownTimer = new CountDownTimer (tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText (String.valueOf (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel ();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a later pause or exit stops this run
                        // from moving on.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean ("pito", true)) SoundPool.playWhistle (getApplicationContext ());
                        if (sharedPref.getBoolean ("voz", true)) {
                            ttsManager.initQueue (ejercicioName);
                        }

                        progressBar.setProgress (0);
                        Intent intent = new Intent (Pause_4.this, MainActivity4.class);
                        startActivity (intent);
                        overridePendingTransition (0, 0);
                        finishAffinity ();
                    }

                }.start ();

            }
        });

        ImageView pausa = findViewById (R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener () { // Pause Button
            public void onClick(View v) {

                    gifImageView.stopAnimation();
                    // Pause does not cancel the timer itself; the next onTick sees the flag and
                    // cancels.
                    isPaused = true;


                    if (sharedPref.getBoolean ("voz", true)) {
                        String pause = getResources ().getString (R.string.sn_pause);
                        ttsManager.initQueue (pause);
                    }
            }
        });

        ImageView prev = findViewById (R.id.left);
        prev.setOnClickListener (new View.OnClickListener () { // Back Button
            public void onClick(View v) {

                // Setting both flags makes any pending tick cancel and any finish return early
                // before this screen goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean ("voz", true)) {
                    ttsManager.initQueue (ejercicio0Name);

                }
                Intent intent = new Intent (Pause_4.this, MainActivity3.class);
                startActivity (intent);
                Pause_4.this.overridePendingTransition (0, 0);
                // Unlike the timer's finish, finish() closes only this activity and leaves the
                // rest of the stack.
                finish ();

            }
        });

        ImageView skip = findViewById (R.id.right);
        skip.setOnClickListener (new View.OnClickListener () { // Skip Button
            public void onClick(View v) {
                // Skipping moves to the same screen the timer would open, but right away and with
                // no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean ("voz", true)) {
                    ttsManager.initQueue (ejercicioName);
                }

                Intent intent = new Intent (Pause_4.this, MainActivity4.class);
                startActivity (intent);
                Pause_4.this.overridePendingTransition (0, 0);
                finish ();
            }
        });

        //INTERSTICIAL ADD
        mInterstitialAd = new InterstitialAd (getApplicationContext ());
        mInterstitialAd.setAdUnitId ("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded ();
        // Each time an interstitial is closed, another is requested, so one is loading for the
        // next exit.
        mInterstitialAd.setAdListener (new AdListener () {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial ();
            }
        });
        // The first interstitial load begins during onCreate, so one can be ready when the exit
        // dialog calls show().
        requestNewInterstitial ();
    }

    /**
     * Added as a test device to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * The GIF runs only while the activity is visible and stops in onStop; this does not change
     * the countdown flags.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The system back key does not close the screen; it opens the exit confirmation and pauses,
     * like the close button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses the dialog like the close and continue buttons, and the
            // countdown stays paused until Continue on the main screen.
            dialog.setCancelable (true);
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById (R.id.buttonCerrar);
            Button salir = dialog.findViewById (R.id.buttonSalir);
            Button continuar = dialog.findViewById (R.id.buttonContinuar);

            // Botón cerrar
            cerrar.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    dialog.dismiss ();
                }
            });

            salir.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    dialog.dismiss ();
                    // Clears the task, reopens the workout's start screen, shows the interstitial,
                    // and marks the countdown as canceled so a timer still running cannot move on.
                    finishAffinity ();
                    startActivity(new Intent (getApplicationContext (), Clase6Nivel3Entreno10.class));
                    mInterstitialAd.show ();
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    dialog.dismiss ();
                }
            });

            dialog.show ();
        }
    }



    /**
     * Builds one request with the test device and loads it into the shared interstitial; it is
     * called at startup and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adInterstitialRequest = new AdRequest.Builder ()
                .addTestDevice (DEVICE_ID)
                .build ();
        mInterstitialAd.loadAd (adInterstitialRequest);
    }

    /**
     * Loads the bottom banner once at startup; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest bottomBannerRequest = new AdRequest.Builder ()
                .addTestDevice (DEVICE_ID)
                .build ();
        mBottomBanner.loadAd (bottomBannerRequest);
        mBottomBanner.setAdListener (new AdListener () {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}

        });
    }

    /**
     * The banner is resumed and paused along with the activity lifecycle; the null checks cover
     * lifecycle calls made before the banner field is set.
     */
    @Override
    public void onResume() {
        super.onResume ();
        if (mBottomBanner != null) {
            mBottomBanner.resume ();
        }
    }

    @Override
    public void onPause() {
        super.onPause ();
        if (mBottomBanner != null) {
            mBottomBanner.pause ();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        // Cancelling here stops the current timer from sending more ticks to a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy ();
        }
    }

}
