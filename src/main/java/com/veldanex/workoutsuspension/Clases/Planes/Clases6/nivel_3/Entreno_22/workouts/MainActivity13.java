/*
 * Runs one timed exercise step of a workout. It shows a looping GIF of the exercise, counts down
 * 35 seconds on a text field and a progress bar, then moves on to the next rest screen. Two flags,
 * isPaused and isCanceled, are shared by the click handlers and the countdown timers. A tick that
 * sees either flag cancels its own timer, and timeRemaining keeps the last unpaused tick so
 * Continue can start a fresh timer from that point. Left, right, the end of the countdown and the
 * exit dialog each start another screen and finish this one, while spoken cues and a whistle
 * follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.Clase6Nivel3Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    /**
     * Length of the countdown in seconds, set once in onCreate. The first timer's length and the
     * progress math in every tick both depend on it.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    /**
     * Set by pause, info, detail, share, close and back; a timer's tick cancels that timer when
     * this is true, and Continue only acts while it is true.
     */
    private boolean isPaused = false; // Agregar una variable para controlar el estado de pausa
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through left, right or exit, so a timer that is still
     * running can neither update the views nor navigate from onFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; Continue uses it as the length of the new
     * timer.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward by the right button or when the
     * countdown ends.
     */
    String ejercicioNext;

    private TextView textView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();// Pausar el GIF
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(MainActivity13.this); // Abrir la clase del cuadro de diálogo
            }
        });

        // The exercise shown here is fixed: name and description come from string resources, the
        // GIF from assets, and the video id is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z95);
        ejercicioDesc = getResources().getString(R.string.Desc_z95);
        ejercicioGif = "z95.gif";
        ejercicioVideo = "CtCXpxIJpZs";

        ejercicioNext = getResources().getString(R.string.z76);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textView1 = (TextView) findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. If the asset cannot
        // be read, the exception is ignored and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous detail-screen listener below can capture them and pass
        // them as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8); // Establecer la imagen fija en la ImageView

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent1.putExtra("titulo", titulo);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length is 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only restarts a paused countdown; the tick that saw isPaused has
                // already cancelled the old timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the isCanceled flag
                // The new timer picks up where the paused one stopped, e.g. 20400 ms left gives a
                // display of 20 and a progress of 58.
                long durationMillis = timeRemaining; // Use the remaining time as the new countdown duration
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check if the Canceled button is pressed
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share of the full length in hundredths:
                            // with duration 35 the divisor is 350, so 35000 ms gives 100, 17500
                            // gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer ending after a pause or exit must not also open the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference defaults to on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence textTTS1 = getResources().getString(R.string.sn_weiter);
                    CharSequence[] cs = {textTTS1};
                    ttsManager.initQueue(cs[0].toString());
                }
            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer here; its next tick sees isPaused, cancels it
                // and leaves timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence textTTS2 = getResources().getString(R.string.sn_pause);
                    CharSequence[] cs = {textTTS2};
                    ttsManager.initQueue(cs[0].toString());
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any tick still delivered cancels the timer
                // instead of touching the views.
                isPaused = true; // Set the isPaused flag to true to stop the timer and GIF animation
                isCanceled = true; // Set the isCanceled flag to true
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence textTTS = getResources().getString(R.string.pausa);
                    String fullText = textTTS + ejercicioName;
                    CharSequence[] cs = {fullText};
                    ttsManager.initQueue(cs[0].toString());
                }

                // Goes back to the rest screen before this exercise and finishes this one, so it
                // is not left in the back stack.
                Intent left = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Set the isPaused flag to true to stop the timer and GIF animation
                isCanceled = true; // Set the isCanceled flag to true
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence textTTS = getResources().getString(R.string.pausa);
                    // Moving forward announces the next exercise, as the natural end of the
                    // countdown does.
                    String fullText = textTTS + ejercicioNext;
                    CharSequence[] cs = {fullText};
                    ttsManager.initQueue(cs[0].toString());
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog also pauses the countdown; dismissing the dialog leaves
                // it paused until Continue is tapped.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the other side as the remaining
        // share falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created after the listeners are attached, but before any click or
        // tick can reach them, since those only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Starts the first countdown from the full length; ticks every 100 ms keep the text and
        // bar current.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update text view with current time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Store the remaining time
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The listener reloads an ad after each one is closed, so a later show has a fresh ad; the
        // first load is requested at the end of onCreate.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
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
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action: instead of leaving at once, the countdown is paused and
     * the exit dialog decides.
     */
    @Override
    public void onBackPressed() {
        // Llama al constructor del cuadro de diálogo para mostrarlo
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building an instance is enough to show the dialog; the constructor sets up the layout and
     * listeners and shows it, and nothing keeps a reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // Remove the title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Set the dialog to be cancelable
            dialog.setCancelable(true);
            // Set the background color to transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set the custom layout for the dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Get references to the views in the custom layout
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerrar el diálogo

                }
                });
                // The countdown is stopped and this screen closes, so back does not return to it.
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns to the plan screen and shows the interstitial. isCanceled stops
                        // any timer that is still running from reaching onCountdownFinish after
                        // this screen finishes.
                        Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                        startActivity(intent);
                        mInterstitialAd.show();
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });
                // Only closes the dialog; isPaused stays true, so the countdown resumes only
                // through the Continue button.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss(); // Cerrar el diálogo
                    }
                });
                // Show the dialog
                dialog.show();
            }
        }
    /**
     * Called only by a timer's onFinish when neither flag is set. It clears the bar, plays the
     * whistle and speaks the next exercise when those preferences are on (both default to on),
     * then opens the same rest screen as the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            CharSequence textTTS = getResources().getString(R.string.pausa);
            String fullText = textTTS + ejercicioNext;
            CharSequence[] cs = {fullText};
            ttsManager.initQueue(cs[0].toString());
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        }
    /**
     * Loads the bottom banner with the test-device id added to the request; the listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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

    /**
     * Forwards the screen's lifecycle to the banner so it resumes and pauses with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancels the timer on destruction so its callbacks cannot update the views or start a screen
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a request with the same test-device id and loads it into the interstitial; called
     * once at startup and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
