/*
 * Shows one timed exercise of class 8. The screen has the exercise title, a looping GIF read from
 * assets, and a 40-second countdown shown both as whole seconds and as a flipped progress bar. All
 * click handlers and both timers share isPaused and isCanceled: a tick that sees either flag
 * cancels its own timer and onFinish does nothing, so pausing freezes timeRemaining and the
 * continue button builds a new timer from it. An undisturbed finish, or the right arrow, opens
 * Pause_5; the left arrow opens Pause_4; back or the close button opens an exit dialog that can
 * return to Clase8Activity behind an interstitial ad. The whistle plays only when the "pito"
 * preference is true or unset, and speech only when "voz" is true or unset.
 */
package com.veldanex.workoutsuspension.Clases.Clases8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Clases.Clases8.DialogInfoClases8NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Per-exercise values set once in onCreate; ejercicioNext is the name spoken on forward moves
     * and on a normal finish, ejercicioName when going back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Created near the end of onCreate, after the handlers are wired; the handlers use it only
     * when clicked, by which point it has been set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by info, the tool dialog, pause, share, close and back; a running timer that sees it
     * cancels itself on its next tick, and only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left through the arrows or the exit dialog, so neither a tick
     * nor onFinish can act; the continue button clears it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also sets the divisor that turns remaining milliseconds into
     * a progress value.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and start the
        // countdown over.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Fill variables with respective data
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName= getResources().getString(R.string.z38);
        ejercicioDesc= getResources().getString(R.string.Desc_z38);
        ejercicioGif ="z38.gif";
        // Passed on only as the "video" extra to the detail screen; nothing on this screen plays
        // it.
        ejercicioVideo="8XToAM3I8YE";
        ejercicioNext=getResources().getString(R.string.z39);

        // Hide the unused equipment icons
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Fill banner & title with image and current title
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_08);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Display gif animation
        gifImageView= findViewById(R.id.gifImageView);
        InputStream inputStream;
        {
            try {
                // The GIF view takes the whole file as a byte array, so the asset is read fully
                // first; on IOException the view stays empty and the rest of onCreate still runs.
                inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {}}

        // Data passed to the detail page
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g =ejercicioGif;
        String v =ejercicioVideo;

        // Display the equipment icon
        ImageView ej4 = (ImageView) findViewById(R.id.ejer4);
        ej4.setImageResource(R.drawable.ic_tool_8);
        // Start info page on info click
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Opening the details sets isPaused, so the timer cancels itself on its next tick;
                // after returning, the user must press continue to resume.
                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Fixed exercise duration in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String sp_duration = "40";
        // Parsed from a constant, so duration is always 40 here.
        duration = Integer.parseInt(sp_duration);

        // Get the info image for equipment card thing
        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Only pauses and stops the GIF here; the dialog itself is built by
                // DialogInfoClases8NoEquip with this activity as its context.
                new DialogInfoClases8NoEquip(MainActivity4.this);
            }
        });

        // Add adview to the bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // The continue button resumes the timer from the remaining time
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing continue while running neither stacks a
                // second timer nor repeats the spoken cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before being replaced, so only one countdown drives
                // the text and progress bar.
                if (timer != null) {
                    timer.cancel();
                }
                // Resumes from timeRemaining, not the full duration: paused at 23400 ms, the
                // screen showed 23 and the new timer starts at 23400. Its tick and finish logic
                // match the timer built at the end of onCreate.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is milliseconds per percent: for 40 s it is 400, so
                            // 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                        else cancel();
                    }

                    public void onFinish() {
                        // A timer that ends after a pause or exit must not navigate; only an
                        // uninterrupted run reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The "resume" phrase is queued after the timer starts; getBoolean defaults to
                // true, so speech is on when "voz" was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String m = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(m);}
            }
        });

        // If exercise is stopped via the pause button then the screen will stop playing the gif
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String m = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(m);
                }
                isPaused = true;
            }
        });

        // If exercise is quit via the left button we get taken to the pause screen
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish cannot also open a pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String m = getResources().getString(R.string.pausa);
                    String n = ejercicioName;
                    // Going back speaks the pausa string followed by this exercise's own name.
                    ttsManager.initQueue(m + n);}

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // 0, 0 removes the transition animation; finish() drops this screen, so back from
                // the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The right button moves us to the next pause screen
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String m = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    // The announcement names the next exercise because this path leads to the
                    // Pause_5 screen, the same as a natural finish.
                    ttsManager.initQueue(m + n);}

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir = (ImageView)findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses while the exit dialog is up; the dialog's close and continue buttons only
                // dismiss it, so the screen stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        // Sharing function for the share icon
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends a plain-text message through the system chooser; the screen stays paused
                // afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutapp";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Start the progressbar and screen timers
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn flipped, so the falling values shrink it from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds to milliseconds: 40 * 1000 = 40000.
        long timerDuration = (duration * 1000);
        // The first countdown runs the full duration; after a pause, the continue button replaces
        // it with a timer built from timeRemaining.
        timer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, e.g. 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;}
                else cancel();
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();}
        };
        timer.start();


        // Fire up and load interstitial ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // When the interstitial is closed a new one is requested, so a later show() has a fresh
        // ad; the first request is made just below.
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
        // Restarts the GIF each time the activity becomes visible; the countdown is left as it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses instead of leaving, because
        // super.onBackPressed is not called.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Reached only from an onFinish whose timer ran with no pause or exit. It clears the bar,
     * plays the whistle and speaks the next exercise if enabled, then replaces this screen with
     * Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Used for determining if whistle (pito) should happen or not depending on settings
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());}

        if (sharedPref.getBoolean("voz", true)) {
            String m = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(m + n);}

        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Use the AdRequest Builder class to get an AdRequest object for ad configurations
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load the resulting AdRequest into BottomBanner to preload the ad
        mBottomBanner.loadAd(adRequest);

        // Placing the AdListener on bottom Banner
        mBottomBanner.setAdListener(new AdListener() {

            // Callback implementation when ad loads.
            @Override
            public void onAdLoaded() {}

            // Callback implementation when ad is closed.
            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Resume bottom banner
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();}
    }

    /**
     * Pause bottom banner
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroy bottom banner
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so it cannot run onCountdownFinish and open Pause_5
        // after this screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();}

    }

    /**
     * Builds a request with the same test device as the banner and loads it into the single shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, and callers do not keep the
     * object. Only buttonSalir leaves the screen; the other two buttons just dismiss the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen and shows the interstitial. It then sets isCanceled
                    // so any timer still running cannot navigate, and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase8Activity.class);
                    startActivity(intent);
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

}
