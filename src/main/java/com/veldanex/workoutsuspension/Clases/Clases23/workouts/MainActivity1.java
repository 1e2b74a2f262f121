/*
 * Shows the first exercise of the class (z63) for a 50-second countdown with its GIF, then moves
 * to the rest screen Pause_2 and announces the next exercise (z33). Pause, info, share, close,
 * back and the left arrow set isPaused; the running CountDownTimer cancels itself on its next
 * tick, after its earlier ticks have saved timeRemaining. The continue button starts a new timer
 * from that value. Both timers end in onCountdownFinish, which plays the whistle and voice cues as
 * the "pito" and "voz" preferences allow and opens Pause_2. An interstitial ad is loaded in
 * onCreate, loaded again after each close and shown when the user leaves through the close
 * dialog's Salir button.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Loaded in onCreate, loaded again from onAdClosed, and shown only by the close dialog's Salir
     * button.
     */
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds (50), also the divisor in the progress formula.
     */
    private int duration;
    private GifImageView gifImageView;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished from an active tick; the continue button starts the new timer from
     * it.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Name of the next exercise (z33); it follows the pausa string in the spoken cues.
     */
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_23);
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The asset is read whole into a byte array; if it fails, the countdown still runs
            // without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Without the GIF asset the screen stays without animation
        }

        // Final copies captured by the info listener.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        ImageView Icon1 = findViewById(R.id.ejer1);
        Icon1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoClases = findViewById(R.id.info);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String d = "50";
        // Fixed at 50, so the first timer runs for 50 × 1000 = 50000 ms.
        duration = Integer.parseInt(d);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and the GIF before the class info dialog is built with this
                // activity.
                DialogInfoClases23NoEquip dialogInfoClases = new DialogInfoClases23NoEquip(MainActivity1.this);
            }
        });

        // mBottomBanner is declared further down the class; it must be assigned here before
        // setUpBottomBanner loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer is not started while one is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A timer paused since its last tick is still scheduled and would start counting
                // again once isPaused is cleared, so it is cancelled before the new one starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes with a new timer from the last saved timeRemaining; the earlier timer is
                // cancelled just above. Both flags are cleared first, or this timer would
                // cancel on its first tick. The progress formula still divides by the full
                // duration, so the bar carries on from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Checked first, so a pause or cancel stops the timer at its next tick
                        // without updating the views.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // ms / (50 × 10): 35000 ms gives 70, so the value is the share of the
                            // 50 s that is left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish after a pause or cancel returns early, so onCountdownFinish
                        // runs only for a countdown that actually completed.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The sn_weiter cue is spoken after the new timer has started.
                boolean Sonido = sharedPref.getBoolean("voz", true);

                if (Sonido) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Speaks sn_pause; the flag set below makes the timer cancel itself on its next
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuenta);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow opens the close dialog and sets both flags; if the dialog is just
                // dismissed, the continue button clears both flags and resumes.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead sets both flags so the running timer's tick and finish do nothing
                // after Pause_2 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx1 = getResources().getString(R.string.pausa);
                    String ejNext = ejercicioNext;
                    // The pausa string and the next exercise name are joined with no separator
                    // added here.
                    ttsManager.initQueue(nextEx1 + ejNext);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The views and ttsManager are assigned before the timer starts, because its ticks and
        // finish use them; the listeners above use ttsManager only on a click.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration × 1000 = 50000 ms; the second argument is 100.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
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
        }.start();

        // Set up after the countdown has started; the ad unit id is given before the first load
        // request.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close so the next show has one ready.
                requestNewInterstitial();
            }
        });

        // First load; Salir in the close dialog calls show() on this ad.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave; it shows the close dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; its buttons act on the activity's flags and
     * interstitial through the inner-class link.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts Clase23Activity and calls show() on the interstitial, then sets
                    // isCanceled so no pending tick or finish opens Pause_2 after this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end step of both timers: clears the bar, then plays the whistle and speaks the pausa
     * text plus the next name as the preferences allow, then replaces this screen with Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean Sonido = sharedPref.getBoolean("pito", true);

        if (Sonido) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean Sonido2 = sharedPref.getBoolean("voz", true);
        if (Sonido2) {
            String nextEx = getResources().getString(R.string.pausa);
            String ejNext = ejercicioNext;
            ttsManager.initQueue(nextEx + ejNext);
        }

        // finish() closes only this activity, so the back stack below it stays in place.
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Declared after the methods that use it; in Java a field's position in the class has no
     * effect on its use.
     */
    private AdView mBottomBanner;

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it does not reach onCountdownFinish after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds each request with DEVICE_ID as a test device and loads it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
