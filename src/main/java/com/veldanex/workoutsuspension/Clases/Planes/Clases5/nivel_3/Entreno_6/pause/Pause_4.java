/*
 * Runs a timed rest screen before the next exercise. It shows that exercise's title and looping
 * GIF, counts 35 seconds down on a text view and a progress bar, then whistles and speaks the
 * exercise name if the preferences allow, and opens MainActivity4. The timer callbacks and the
 * buttons share three fields: isPaused, isCanceled and timeRemaining. A pause makes the running
 * timer cancel itself on its next tick, and the continue button builds a fresh timer from the last
 * saved remaining time. Arrow buttons skip to MainActivity3 or MainActivity4, and a close dialog
 * leaves for the workout screen while showing an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Filled from 100 down to 0 as the countdown runs; it is rotated so it empties in the opposite
     * direction.
     */
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Name of the upcoming exercise, shown as the title and spoken when the countdown ends or the
     * right arrow is pressed.
     */
    String ejercicioName;
    /**
     * Spoken only when the left arrow leads back to MainActivity3.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    // TTSmanager
    private TTSManager ttsManager = null;

    /**
     * Set by every button that interrupts the rest; a running timer's next tick sees it and
     * cancels, and onFinish ignores completion while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so any timer still ticking stops updating views and never
     * navigates.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by an unpaused tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo_ = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here means the timer stops on its next tick and stays stopped until the
                // continue button is pressed, even after the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(Pause_4.this);
            }
        });

        // Read once so the left-arrow handler can announce it without touching resources again.
        ejercicio0Name = getResources().getString(R.string.z63);

        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
       ejercicioVideo = "HPfyY8XATxo";

        final TextView titulo2 = (TextView) findViewById(R.id.titulo);
        titulo2.setText(ejercicioName);

       gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An unreadable asset leaves the GIF view empty; the countdown still starts below.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4= findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageButton = (ImageView) findViewById(R.id.image);
        imageButton.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener below capture the values it sends to
        // DetailActivityClases under the keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen covers this one, so the countdown is paused rather than left
                // to finish and navigate while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txt = (TextView) findViewById(R.id.textPausa);
        txt.setText(R.string.preparate);

        // init timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String g = "35";
        // Parsed from a fixed string, so the rest always lasts 35 seconds.
        duration = Integer.parseInt(g);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the other side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Init text-to-speech
        ttsManager = new TTSManager();
        // Must be initialised before any timer or button calls initQueue on it.
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms; the tick interval of 100 ms keeps the saved remaining time
        // at most about a tenth of a second stale.
        long duration2 = duration * 1000;
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34950 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by 350 for a 35-second rest: 35000 ms gives 100, 17500 gives 50, 300
                    // gives 0.
                    int p = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here, rather than in the pause handler, is what freezes the
                    // countdown after any button sets isPaused.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after a pause or a departure, which would
                // otherwise open MainActivity4 a second time or behind the user's back.
                if (isPaused || isCanceled) return;
                // Both preference keys default to true, so a fresh install both whistles and
                // speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears this activity and those beneath it with the same affinity, so pressing
                // back in MainActivity4 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView back = (ImageView) findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses as well as asking, so the rest does not run out while the close dialog is
                // open.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share_ = (ImageView) findViewById(R.id.buttonShare);
        share_.setOnClickListener(new View.OnClickListener() {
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a second press cannot start a
                // parallel timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String contin = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contin);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved value: pausing at 20000 ms starts a 20000 ms timer, and
                // progress still uses the full 35-second divisor, so the bar continues from 57.
                long pauseDuration = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer has normally cancelled itself already; this also stops it
                    // if it has not yet ticked since the pause.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(pauseDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int p = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(p);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same callbacks as the first timer, so pausing and resuming can repeat
                        // any number of times.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause2 = (ImageView) findViewById(R.id.pausa);
        pause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The announcement follows the pause; the timer itself stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Marking the screen canceled stops the timer's callbacks, because finish() below
                // only ends this activity and does not stop the timer.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Leads back to the previous exercise screen and announces that exercise's name.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the next exercise screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent2 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The ad is requested at once and again after every close, so Salir in the close dialog
        // usually finds a loaded ad to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each display, because an interstitial can only be shown once per
                // load.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown state is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Method for back press
    @Override
    public void onBackPressed() {
        // The system back button asks for confirmation like the close button instead of leaving,
        // and pauses the countdown while the dialog is open.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Uses the same test-device registration as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows its dialog in the constructor, so creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back only closes the dialog, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Ends this task's stack before opening the workout screen, so back from there
                    // does not reach the exercise flow.
                    finishAffinity();
                    Intent intent5 = new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class);
                    startActivity(intent5);
                    mInterstitialAd.show();

                    // Stops any remaining timer callbacks from navigating after the user has
                    // chosen to leave.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Banner principal
    private AdView mBottomBanner;
    /**
     * Registered as a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Must run after mBottomBanner is found in onCreate, because it loads the ad into that view.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);

        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // Set an ad listener on the AdView.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that come before onCreate has assigned the banner.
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
        // Without this, a running timer could still fire onFinish and open MainActivity4 after
        // this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
