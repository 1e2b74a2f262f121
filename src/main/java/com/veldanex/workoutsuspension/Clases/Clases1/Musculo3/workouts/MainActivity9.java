/*
 * Runs one timed exercise screen. It shows an exercise GIF from the assets, counts 40 seconds down
 * on a text view and a reversed progress bar, and then opens the next pause screen. It can also
 * play a whistle and speak through TTSManager, depending on the "pito" and "voz" preferences. No
 * countdown is cancelled from outside while the user is still on the screen. Instead, controls set
 * isPaused, isCanceled or timerGeneration, and each running countdown checks these on its next
 * tick and cancels itself. The play button starts a fresh countdown from timeRemaining, the value
 * saved by the last tick. A bottom banner and an interstitial ad load on start, and the
 * interstitial is shown when the user exits through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of a full countdown in seconds. It also sets the scale of the progress value, because
     * each tick divides the remaining milliseconds by duration * 10.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the screen. A running countdown sees it on its
     * next tick and cancels itself, so only play clears it and restarts counting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    /**
     * Set only when the screen is being left. It makes a running countdown stop and keeps onFinish
     * from advancing to the next screen after this activity has finished.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. It stays 0 until the first
     * tick.
     */
    private long timeRemaining = 0;
    // Increased each time play starts a countdown; an older countdown stops once it differs.
    private int timerGeneration = 0;

    private AdView mBottomBanner;
    /**
     * Passed to both the banner and the interstitial ad requests as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z14);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z14);
        ejercicioGif = "z14.gif";
        ejercicioVideo = "mb20Un3wPSY";
        ejercicioNext = this.getResources().getString(R.string.z15);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole GIF asset into memory before handing it to the view. If the read
            // throws, the exception is swallowed and the view keeps no animation, while the
            // countdown still runs.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView2 = findViewById(R.id.ejer9);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout1 = findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving for the detail screen means the countdown cancels itself
                // on its next tick. The user must press play on return to resume from
                // timeRemaining.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "40";
        // The countdown length is fixed at 40 seconds here. The preferences fetched just above are
        // only read later for "voz" and "pito".
        duration = Integer.parseInt(seconds);


        ImageView imageViewDialogInfo = findViewById(R.id.buttonInfoClases);
        imageViewDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM3NoEquip(MainActivity9.this);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageViewPlay = findViewById(R.id.continuar);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick instead of the full duration. For example,
                // pausing at 23,400 ms restarts this countdown at 23,400 ms.
                long startTimeInMillis = timeRemaining;
                // The generation is bumped before the old timer is cancelled. Any countdown still
                // running sees a different number on its next tick and stops, so two countdowns
                // never keep writing to the display.
                final int generation = ++timerGeneration;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Every tick checks the flags and cancels itself. A pause therefore takes
                        // effect within one 100 ms tick, and the last saved timeRemaining is where
                        // the next play resumes.
                        if (isPaused || isCanceled || generation != timerGeneration) {
                            cancel();
                        } else {
                            // Integer division drops the fraction, so 39,950 ms shows "39".
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400. 40,000 ms gives 100, 20,000 ms
                            // gives 50 and 399 ms gives 0, so the bar falls from 100 toward 0.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A pause or exit that lands between the last tick and the finish still
                        // blocks the move to the next screen.
                        if (isPaused || isCanceled) return;
                        if (generation == timerGeneration) {
                            onCountdownFinish();
                        }
                    }
                }.start();
                // The spoken cue for resuming is queued right after the timer starts. ttsManager
                // is non-null by then, because it is created in onCreate before any click can
                // arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView imageViewStop = findViewById(R.id.pausa);
        imageViewStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    // The pause cue is spoken before isPaused is set. The running countdown stops
                    // on its next tick and keeps the last timeRemaining.
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before finish(), so the running countdown cancels itself and
                // cannot call onCountdownFinish after this screen is gone.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicioNamePause = ejercicioName;
                    // Going back announces the current exercise name and opens Pause_9. Going
                    // forward, below, announces the next exercise and opens Pause_10, the same
                    // screen a finished countdown opens, but without the whistle.
                    ttsManager.initQueue(pause + ejercicioNamePause);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The zero transition animation together with finish() swaps screens in place, so
                // this exercise does not stay on the back stack.
                finish();
            }
        });


        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicioNamePause = ejercicioNext;
                    ttsManager.initQueue(pause + ejercicioNamePause);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        ImageView imageViewDialogClose = findViewById(R.id.buttonClose);
        imageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog only builds and shows itself. Pausing here means that choosing
                // continue or dismissing it leaves the countdown stopped until play is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageViewDialogShare = findViewById(R.id.buttonShare);
        imageViewDialogShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser. The countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the decreasing progress value empties it from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // textView, progressBar and ttsManager are all assigned here, before the first countdown
        // is started below. Its ticks and the voice cues in the click handlers rely on them being
        // non-null.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown starts automatically with the full 40,000 ms and captures the
        // current generation, which is 0 unless play was pressed. Any later press of play makes it
        // stop.
        long startTimeInMillis = duration * 1000;
        final int firstGeneration = timerGeneration;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled || firstGeneration != timerGeneration) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (firstGeneration == timerGeneration) {
                    onCountdownFinish();
                }
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so a later exit from the
        // close dialog has an ad ready to show.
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
        // The GIF restarts whenever the screen becomes visible, even when isPaused is true. Only
        // the countdown stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirm dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog in the constructor, so creating an instance is all a
         * caller needs to do. The dialog is cancelable, so tapping outside it or pressing back
         * dismisses it like continue does.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens Clase1ActivityMusculo1 and then shows the interstitial from
                    // the field loaded in onCreate.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Exiting sets isCanceled so the countdown ends and no longer advances the
                    // routine. It does not set isPaused. The dialog is then dismissed and this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog. The countdown remains paused by the caller
                    // until play is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a countdown's onFinish when nothing paused or cancelled it and its
     * generation still matches. It zeroes the bar, optionally whistles and announces the next
     * exercise, then replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicioNamePause = ejercicioNext;
            ttsManager.initQueue(pause + ejercicioNamePause);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device. The listener attached afterwards has empty
        // callbacks and only overrides the defaults.
        AdRequest adRequest = new AdRequest.Builder()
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


    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here so no tick or finish runs on views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Used both at startup and after each interstitial closes. Each call starts a new load for the
     * same InterstitialAd instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
