/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds with a text readout and a progress bar, and when the
 * count reaches zero it can whistle and speak, then replaces itself with Pause_8. Every button
 * handler and both CountDownTimer instances share the isPaused and isCanceled flags. Handlers only
 * set the flags, the running timer cancels itself on its next tick, and the last reading kept in
 * timeRemaining lets the continue button build a new timer from where the count stopped. The left
 * and right buttons jump straight to Pause_7 or Pause_8, and closing goes through a confirmation
 * dialog. The preferences "voz" and "pito", both defaulting to true, gate speech and the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also serves as the divisor that turns remaining milliseconds
     * into a 0–100 progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Stays null until near the end of onCreate; the click handlers that use it can only run after
     * onCreate returns.
     */
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every control that stops the exercise; a tick that sees it true cancels its own timer
     * instead of updating the display.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when leaving the screen; onFinish checks it so a countdown that ends later cannot
     * open another screen after this one has been left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value shown by a tick, used as the start time of the timer that the
     * continue button creates.
     */
    private long timeRemaining = 0;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here only sets the flag; the running timer stops itself on its next 100
                // ms tick, and nothing on this path restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array; on an IOException the view is left empty and
        // its animation is never started.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Snapshot of the exercise data that the card click passes as intent extras to
        // DetailActivityClases.
        final String constTitulo = ejercicioName;
        final String constDesc = ejercicioDesc;
        final String constGif = ejercicioGif;
        final String constVideo = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout card = (LinearLayout) findViewById(R.id.info);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", constTitulo);
                intent.putExtra("desc", constDesc);
                intent.putExtra("gif", constGif);
                intent.putExtra("video", constVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a constant string, so duration is always 35 here.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing continue while a countdown is running cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long startTime = timeRemaining;
                // Cancels the old timer before it is replaced, in case it has not yet cancelled
                // itself on a tick.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0–100 for a 35-second run: 35000 / (35 ×
                            // 10) = 100 at the start, and 17500 / 350 = 50 at the halfway point.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only ticks that ran while not paused store their value, so resuming
                            // starts from the last number the user saw.
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            // El temporizador ha sido pausado o cerrado, por lo que debemos cancelarlo
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Inicia el temporizador
                timer.start();

                // Speech is on unless the "voz" preference has been explicitly set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiterString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterString);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled directly; setting isPaused makes the next tick cancel
                // it while keeping timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaString);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that any tick still to come cancels the timer and onFinish
                // returns early instead of also starting Pause_8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaString = getResources().getString(R.string.pausa);
                    // The spoken text joins the pause string with the current exercise name, while
                    // the right button and the natural finish use the next exercise name.
                    String ejercicioNamePausa = ejercicioName;
                    String text = pausaString + ejercicioNamePausa;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition, and finish
                // removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaString = getResources().getString(R.string.pausa);
                    String ejercicioNameNext = ejercicioNext;
                    String text = pausaString + ejercicioNameNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog class builds and shows the dialog; the instance is not
                // used after that.
                DialogCerrarRutina myCustomAlertDialog = new DialogCerrarRutina(MainActivity7.this);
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
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms, ticking every 100 ms.
        long startTime = duration * 1000;
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick and finish logic as the timer created by the continue button; a change
                // to one of them needs to be made in the other as well.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // At 1500 ms remaining, 1500 / 350 = 4 (integer division), and the readout
                    // shows 1500 / 1000 = 1.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    // El temporizador ha sido pausado o cerrado, por lo que debemos cancelarlo
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Inicia el temporizador
        timer.start();


        // The interstitial is loaded here, and the listener reloads it after each close so a later
        // show call can have an ad ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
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
        super.onStart();
        // Only the GIF animation is restarted; isPaused and the timer are unchanged, so the
        // countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from onFinish when the countdown was neither paused nor left, so it opens Pause_8
     * at most once for each timer.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick may have left it at a small nonzero value.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been explicitly set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausaString = getResources().getString(R.string.pausa);
            String ejercicioNameNext = ejercicioNext;
            String text = pausaString + ejercicioNameNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner request is marked with the test device ID, and the same builder setup is
        // repeated in requestNewInterstitial.
        String testDevice = DEVICE_ID;
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(testDevice)
                .build();
        mBottomBanner.loadAd(request);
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
        // The null checks guard against lifecycle calls made before the banner field was assigned
        // in onCreate.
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
        // Cancelling here stops ticks from touching views and onFinish from starting Pause_8 after
        // the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a fresh test-device request and replaces whatever ad the interstitial had
     * loaded.
     */
    private void requestNewInterstitial() {
        String testDevice = DEVICE_ID;
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(testDevice)
                .build();
        mInterstitialAd.loadAd(request);
    }

    @SuppressWarnings("ResourceType")
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside dismisses it like the
            // close and continue buttons do, leaving isPaused true, so the countdown resumes only
            // through the main continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalirDialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuarDialog = (Button) dialog.findViewById(R.id.buttonContinuar);
            btnCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the exercise stays paused.
                    dialog.dismiss();
                }
            });
            btnSalirDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving starts the plan screen and shows the interstitial. It marks the
                    // timer cancelled so a still-running countdown cannot finish and navigate
                    // afterwards. Then it dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
                    // show is called whether or not an ad has finished loading.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite the button's label, this only dismisses the dialog, and the
                    // countdown still waits for the main continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
