/*
 * Runs one timed exercise of a workout. It shows the exercise's animated GIF from assets, counts
 * down from a fixed duration and then moves to a rest screen. The countdown is driven by the
 * shared flags isPaused and isCanceled and by the saved timeRemaining. Any control that interrupts
 * the exercise sets a flag, the next tick cancels the timer, and the resume button builds a new
 * timer from the saved time. When the count ends, or the user skips, optional whistle and spoken
 * cues from shared preferences play before the activity starts a pause screen and finishes itself.
 * Banner and interstitial ads load alongside, and a close dialog lets the user leave the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate; ejercicioNext is the name spoken before the rest
     * screen that follows a finished or forward-skipped exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Exercise length in seconds, also used as the divisor base for the progress value, so
     * changing it rescales both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the timer checks it on each tick and
     * cancels itself, so a pause takes effect at the next 100 ms tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the exercise for good; together with isPaused it keeps onFinish from
     * opening a rest screen after this activity has already moved on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, which the resume button restarts from; it stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opening the info dialog pauses the animation and the countdown, which stays
                // paused until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno3 dialogInfo = new DialogInfoClases5Nivel3Entreno3(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Opened from the app's assets below, so it must match an asset file name exactly.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext  = getResources().getString(R.string.z37);

        ImageView principal = (ImageView)findViewById(R.id.image);
        principal.setImageResource(R.drawable.clases_05);

        TextView tv = (TextView)findViewById(R.id.titulo);
        String titulo = ejercicioName;
        tv.setText(titulo);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        String imagen = ejercicioGif;
        // The whole GIF is read into memory as bytes for GifImageView; if the asset cannot be
        // opened, the exception is ignored and the exercise runs without the animation.
        try {
            InputStream inputStream = getAssets().open(imagen);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can pass them as extras to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icon = (ImageView)findViewById(R.id.ejer7);
        icon.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout infoLayout = (LinearLayout)findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF file name and video id under
                // these extra keys; the countdown stays paused after returning from it.
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);
        String durationString = "20";
        // The literal gives a 20 second exercise, so the first timer below starts at 20000 ms.
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Acts only while paused, which keeps a second timer from running alongside the
                // first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                // The old timer is cancelled before it is replaced, so its callbacks cannot go on
                // updating the views or reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from the saved remaining
                // time; pausing with 12400 ms left restarts a 12400 ms count.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue reads the "voz" preference, which counts as on when it was never
                // set; ttsManager is already initialized because clicks arrive only after onCreate
                // completes.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The timer is not cancelled here; the next onTick sees isPaused and cancels it,
                // leaving timeRemaining at the last tick's value.
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // stop the running countdown
                isPaused = true;
                // isCanceled is set as well, so the ticking timer cannot reach onCountdownFinish
                // and open a second rest screen.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // Skipping back announces the pause text followed by the current exercise name
                    // and opens Pause_7, while skipping forward names the next exercise and opens
                    // Pause_15, the same screen a finished countdown reaches.
                    String texto = pausa + ejerName;
                    ttsManager.initQueue(texto);
                }
                // start the pause activity
                Intent acti = new Intent(MainActivity7.this, Pause_7.class);
                MainActivity7.this.startActivity(acti);
                // With zero animations the switch to the rest screen is instant; finish removes
                // this exercise from the back stack, so Back on the rest screen does not return to
                // it.
                overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // stop the running countdown
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    String texto = pausa + nextExercise;
                    ttsManager.initQueue(texto);
                }
                // start the pause activity
                Intent acti = new Intent(MainActivity7.this, Pause_15.class);
                MainActivity7.this.startActivity(acti);
                overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });

        final ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The close dialog is shown while the countdown is paused.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise first, then sends a plain-text message through the
                // system chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation flips the bar, so it fills from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Speech is set up after the listeners are attached but still inside onCreate, before any
        // of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 s × 1000 gives 20000 ms, with a tick every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, rounded down, so 15999 ms shows "15".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The flags are checked again here, so a paused or skipped exercise never opens
                // the rest screen from this callback.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is built on the application context and reloaded after each close, so
        // one is ready when the close dialog's exit button shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the user first leaves the routine.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts when the activity becomes visible and stops
        // when the activity is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the exercise.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs only when a countdown ends neither paused nor cancelled. The whistle ("pito") and the
     * spoken cue ("voz") each count as on when unset, and the activity then hands over to Pause_15
     * exactly as a forward skip does.
     */
    private void onCountdownFinish() {
        // The bar is set to 0 because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            String texto = pausa + nextExercise;
            ttsManager.initQueue(texto);
        }
        Intent acti = new Intent(MainActivity7.this, Pause_15.class);
        MainActivity7.this.startActivity(acti);
        overridePendingTransition(0, 0);
        MainActivity7.this.finish();
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers keep no reference, so
     * creating the object is all that is needed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView hide = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonClose = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity before the routine screen is started. The interstitial is shown
                    // afterwards, and isCanceled keeps any remaining timer callback from reaching
                    // onCountdownFinish.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel3Entreno3.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Dismissing leaves isPaused true, so the exercise stays paused until the
                    // resume button is pressed.
                    dialog.dismiss();


                }
            });
            dialog.show();
        }
    }

    /**
     * The banner is loaded once from onCreate; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomAdRequest);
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
        // The banner is resumed and paused together with the activity.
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
        // Cancelling here stops ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A fresh request is built each time, because the interstitial is reloaded after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
