/*
 * Counts down a 55-second rest before exercise z102, shows its name and looping GIF, and opens
 * MainActivity7 with an optional whistle and spoken name when time runs out. The handlers share
 * isPaused and isCanceled. Pausing controls set isPaused so the running timer cancels itself on
 * its next tick, keeping the last remaining time in timeRemaining. The continue control clears
 * both flags and starts a new timer from that value. An interstitial ad is loaded in onCreate,
 * reloaded each time one closes, and shown when the user leaves through the exit dialog; the
 * arrows jump to MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Uses the same layout and control flow as the other pause screens, differing in exercise data,
 * neighbouring screens and the interstitial.
 */
public class Pause_7 extends AppCompatActivity{

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of rest; it sets the timer length and is also the progress divisor.
     */
    private int duration;
    private boolean isPaused = false;
    /**
     * Reassigned on each resume; onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Holds the last millisUntilFinished from a running tick and is 0 before the first one.
     */
    private long timeRemaining = 0;
    /**
     * Only the exit dialog's leave button shows this ad.
     */
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Sent to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick and stays stopped after the info closes
                // until continue is pressed.
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(Pause_7.this);
            }
        });

        // ejercicio0Name is the name announced when going back to MainActivity6; ejercicioName is
        // the upcoming exercise, announced when moving forward.
        this.ejercicio0Name = this.getResources().getString(R.string.z73);

        this.ejercicioName = this.getResources().getString(R.string.z102);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_z102);
        // Asset file name used both to load the GIF and as the "gif" extra for the detail screen.
        this.ejercicioGif = "z102.gif";
        this.ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF asset is read fully into memory; an IOException is ignored, leaving the view
            // without animation while the rest still counts down.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView imageViewEjercicios = findViewById(R.id.ejer7);
        imageViewEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // The SRC_IN filter paints the icon's opaque pixels in colorRojo.
        imageViewEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final locals let the anonymous click listener below read these values.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String g = this.ejercicioGif;
        final String v = this.ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The detail screen opens while the timer object is still alive; the flag is what
                // makes it cancel.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The banner must be found before setUpBottomBanner runs, since that method uses the
        // field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" and "voz" both default to true when no value is stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing a fixed literal always yields 55; this is the rest length before exercise z102.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar empty from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        // 55 * 1000 = 55000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // While neither flag is set the views update; otherwise the timer cancels itself
                // and timeRemaining keeps its last value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 = 550 gives a percentage of the full rest: 55000/550
                    // = 100, 11000/550 = 20.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else this.cancel();
            }

            @Override
            public void onFinish() {
                // Guards against time running out after a flag is set but before a tick has
                // cancelled the timer.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);

                // Moving forward opens the exercise whose name was just announced.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity below this one in the task, so back from
                // MainActivity7 does not return to the pause screens.
                finishAffinity();
            }

        }.start();

        final ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog displays itself from its constructor; pausing keeps the countdown
                // still while it is open.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The chooser lets the user pick the target app; the countdown stays paused when
                // they return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue is ignored unless the countdown has been paused.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                // Voice, animation and flags are restored before the new timer starts.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume with a new timer from the remaining time
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled before the field is replaced.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The full duration is still the divisor, so a resume at 22000 ms
                            // shows 22000/550 = 40 and the bar continues from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else this.cancel();
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only stops the countdown and the GIF; nothing is rebuilt until continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        final ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick, so its
                // onFinish never opens MainActivity7 after this screen has gone to another one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name, while the right arrow
                    // announces the upcoming one.
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish keeps the activities below this one, unlike the finishAffinity on the
                // timer's finish path.
                finish();
            }
        });

        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same flag handling as the left arrow, so the timer cannot start MainActivity7 a
                // second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                // Skipping ahead opens the same screen as the timer's finish but plays no whistle.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the dialog be dismissed without any button, which leaves
            // isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this screen and those below it before the workout
                    // screen is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class);
                    startActivity(intent);
                    // The ad is shown after the workout screen has been started, so closing it
                    // reveals that screen.
                    mInterstitialAd.show();
                    // Marking canceled stops the timer on its next tick so it cannot open
                    // MainActivity7 after exiting.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; the continue control must be
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Every banner request built here includes the test-device entry.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that run before the banner has been found.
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
        // Cancelling here as well covers destruction while the countdown is still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request with the same test-device entry on each call, both at start-up and
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
