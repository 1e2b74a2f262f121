/*
 * Runs one timed exercise screen: it shows the exercise title and its looping gif, counts down 30
 * seconds as text and a progress bar, then opens the Pause_7 screen. The two flags isPaused and
 * isCanceled are shared by every button handler and by the countdown callbacks. Handlers only set
 * the flags, the running timer cancels itself on its next tick when either is set, and onFinish
 * then skips navigation. Pausing keeps the last remaining time in timeRemaining, and continuing
 * replaces the timer with a new one started from that value. Spoken cues through TTSManager and a
 * whistle are gated by the "voz" and "pito" preferences, and banner and interstitial ads load
 * alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate. The name and next values feed the title and the spoken
     * cues, and name, desc, gif and video are passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Read by every tick and by onFinish: if either flag is true, the running timer cancels on its
     * next tick and its finish does not navigate. isCanceled is set only when this screen is being
     * left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds. The tick handlers divide the remaining milliseconds by this
     * value times 10 to get a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // The info icon only pauses: it stops the gif and sets isPaused, so the timer cancels on
        // its next tick and resumes only through the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is its whole use; the instance is not kept.
                new DialogInfoClases6Nivel3Entreno8(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        // The description reuses the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole gif asset is read into memory and handed to the view as bytes. A missing or
        // unreadable asset is swallowed, leaving the view without animation while the timer and
        // buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final locals let the anonymous listener below capture these values as they stand here.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearInfo = findViewById(R.id.info);
        // Pauses like the info icon, then opens the detail screen with the four exercise values as
        // extras.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent INfo = new Intent(MainActivity6.this, DetailActivityClases.class);
                INfo.putExtra("titulo", title);
                INfo.putExtra("desc", desc);
                INfo.putExtra("gif", gif);
                INfo.putExtra("video", video);
                startActivity(INfo);
            }
        });

        // The seven image views ejer9 to ejer15 are hidden on this screen, while ejer6 above gets
        // its icon.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("30");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView unpause = findViewById(R.id.continuar);
        unpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap has no effect unless the screen is paused.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field: it holds the saved remaining milliseconds, not the
                // length in seconds, which is why the tick code reaches the field through
                // MainActivity6.this.duration.
                long duration = timeRemaining;
                // The old timer may not have ticked since pausing, so it could still be live; it
                // is cancelled before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds rounded down, so 29950 ms reads
                            // 29.
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Example: with duration 30 the divisor is 300, so 30000 ms left gives
                            // 100 and 15000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity6.this.duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops on the first tick after a flag is set; timeRemaining
                            // keeps the value from the last unpaused tick.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that reaches zero while paused or after leaving does nothing, so
                        // Pause_7 opens from here only after an unpaused countdown.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Announce resuming
                boolean readText = sharedPref.getBoolean("voz", true);
                // The "voz" preference defaults to true when unset, so the cue is spoken unless it
                // was turned off.
                if (readText) {
                    String theToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(theToSpeak);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            // The timer is not cancelled here; it keeps running until its next tick sees isPaused
            // and cancels itself.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean readText = sharedPref.getBoolean("voz", true);
                if (readText) {
                    String theToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(theToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set before leaving, so the timer cancels on its next tick and its
                // onFinish cannot also start Pause_7 after this screen is gone.
                isPaused = true;
                isCanceled = true;
                boolean readText = sharedPref.getBoolean("voz", true);
                if (readText) {
                    // Announce the current exercise using TTS
                    String theToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(theToSpeak);
                }
                // Going back opens Pause_6, and going forward or finishing opens Pause_7. This
                // screen sits between those two pause screens in the sequence.
                Intent pauseintent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(pauseintent);
                overridePendingTransition(0, 0);
                // finish removes this screen, so going back from the pause screen does not return
                // here.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Same flag handling as the previous button, but the spoken cue names
                // ejercicioNext and the target is Pause_7.
                isPaused = true;
                isCanceled = true;

                boolean readText = sharedPref.getBoolean("voz", true);
                if (readText) {
                    // Announce the next exercise using TTS
                    String theToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(theToSpeak);
                }
                Intent pauseintent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(pauseintent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the close dialog and pauses. Choosing continue or the close icon there
                // only dismisses it, so the countdown stays paused until the continue button is
                // tapped.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses, then offers the store link as plain text through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Initialize the progress bar and set the rotation
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, which flips the side its fill grows from.
        progressBar.setRotation(180);
        // Timer text view
        textView = findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts. No click handler can run
        // before onCreate returns, so the handlers above always find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Seconds converted to milliseconds: 30 becomes 30000, counted down with a tick every 100
        // ms.
        long duration = this.duration * 1000;
        // The first timer uses the same tick and finish logic as the one built on continue.
        countDownTimer = new CountDownTimer(duration,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (MainActivity6.this.duration*10));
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

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested, so another is loading after
        // every showing.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible, whatever isPaused holds; the timer
        // is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden, for example under the detail screen or
        // the share chooser.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of the exercise for both timers. It plays the whistle and the spoken cue
     * according to their preferences, then moves on to Pause_7 with no animation.
     */
    private void onCountdownFinish() {
        // Set the progress of the ProgressBar to 0
        progressBar.setProgress(0);
        // The "pito" preference also defaults to true when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Check if the text should be read aloud
        if (sharedPref.getBoolean("voz", true)) {
            // Get the text to read
            String theToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            // Use the TTS manager to read the text
            ttsManager.initQueue(theToSpeak);
        }
        // Start the next pause screen
        startActivity(new Intent(this, Pause_7.class));
        overridePendingTransition(0, 0);
        // finish drops this screen, so the sequence only moves forward from here.
        finish();
    }

    private void setUpBottomBanner() {
        // Each banner request carries the test device id; the listener callbacks are empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        // Lets the banner resume along with the screen.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // Called when leaving the activity
    @Override
    public void onPause() {
        // Lets the banner pause along with the screen.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks and onFinish from updating views or starting Pause_7 after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds the same kind of request as the banner and loads it into the interstitial created
        // in onCreate.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Creating an instance builds and shows the dialog at once. The close button and the back key
     * create it only for that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as the close icon does, leaving the
            // screen paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity before Clase6Nivel3Entreno8 starts, so going back from
                    // there does not return to the exercise screens.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                    // Display the ad
                    mInterstitialAd.show();
                    // The flag is set after leaving so the paused timer cannot reach
                    // onCountdownFinish and start Pause_7.
                    isCanceled = true;
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
