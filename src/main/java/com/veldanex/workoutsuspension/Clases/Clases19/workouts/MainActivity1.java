/*
 * Runs one timed exercise screen of a workout class: it shows the exercise title and a looping
 * GIF, counts down twenty seconds with a text readout and a progress bar, then plays a whistle,
 * speaks a cue, hands off to Pause_2 and finishes. Two flags are shared by every click handler and
 * timer callback. isPaused makes the running timer cancel itself on its next tick while
 * timeRemaining keeps the last value, and isCanceled does the same and also blocks the hand-off.
 * Only the resume button clears both flags and starts a new timer from the saved time. The exit
 * dialog returns to Clase19Activity and shows an interstitial ad, and a banner ad is loaded
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.Clases.Clases19.DialogInfoClases19NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases19.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All fields are set in onCreate, and the click listeners registered there only run after it
 * returns, so ttsManager, progressBar and textView are in place before any handler or tick uses
 * them.
 */
public class MainActivity1 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; both the millisecond total and the progress divisor come from
     * it, so changing it rescales both.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last millisecond value written by a tick; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicioNext is the text spoken after the pausa phrase when the screen hands off to
     * Pause_2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15, ejer8;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name, description, GIF asset name and video value are also passed as extras to
        // DetailActivityClases from the info button.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        // Hides the icons ejer9 to ejer15 of the shared layout; ejer1 gets its own image further
        // down.
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_19);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array and handed to the view; on IOException the
        // view gets no bytes and setup carries on, so the timer and buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer = findViewById(R.id.ejer1);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen only pauses; coming back does not resume, so the user must tap
        // the resume button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity1.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Preferences read here are "voz" for speech and "pito" for the whistle, both defaulting
        // to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "20";
        // "20" parses to 20, giving a 20000 ms countdown below.
        duration = Integer.parseInt(seconds);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is enough to show it; the instance is not kept.
                new DialogInfoClases19NoEquip(MainActivity1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //RELANZAR CRONÓMETRO DE EJERCICIO
        ImageView relanzar = findViewById(R.id.continuar);
        relanzar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returns unless paused, so tapping resume while the timer runs cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This restarts from the saved timeRemaining, not from the full duration. The old
                // timer is cancelled above. If timeRemaining is still 0 because no tick ever ran,
                // the new timer finishes at once and moves on to the pause screen.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // duration * 10 is 200 here, so progress is milliseconds divided by
                            // 200: 20000 gives 100 and 7350 gives 36, while the text uses integer
                            // division, so 7350 shows 7.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            // Writes the activity field rather than the shadowing parameter, which
                            // is what lets a later resume continue from this point.
                            MainActivity1.this.timeRemaining = timeRemaining;
                        } else {
                            // A paused or cancelled timer stops itself on its next tick, leaving
                            // timeRemaining at the last value shown.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Skips the hand-off if time ran out while paused, or after skip or exit
                        // already left the screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue plays only when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // PAUSAR CRONÓMETRO DE EJERCICIO
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the flag stops the countdown; the running timer sees it on its next tick
                // and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Also sets isCanceled, so closing the dialog with continue leaves the countdown
                // stopped until resume clears both flags.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving so the old timer neither updates views nor
                // starts Pause_2 a second time from onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Aparece el diálogo para cerrar la rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        // Unlike the left arrow, this leaves isCanceled false; either way only resume restarts the
        // countdown.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise so time does not run while the chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Rotated 180 degrees, the bar is drawn mirrored as its progress falls from 100 to 0.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms; the timer ticks every 100 ms and each tick refreshes text, bar and
        // timeRemaining.
        long milliseconds1 = duration * 1000; // en milisegundos, el tiempo total de la cuenta regresiva
        countDownTimer = new CountDownTimer(milliseconds1, 100) {
            public void onTick(long timeRemaining) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // Calculate the progress as a percentage of the total duration
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity1.this.timeRemaining = timeRemaining;
                } else {
                    // Cancel the timer if it is paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //ANUNCIO INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Reloads after each close so a fresh ad is requested for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {//ES ESCUCHADOR DE EVENTO
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load starts at creation so an ad may be ready by the time the user exits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown stays stopped until the resume button clears
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Without a call to super, back never closes the screen directly; it shows the exit dialog and
     * pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Cleared here because the last tick can leave the bar just above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays only when "pito" is on.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // Hands off to the pause screen with no transition and removes this screen from the back
        // stack.
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner request marked with the test device id; the listener below has empty callbacks.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(MainActivity1.DEVICE_ID)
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
        // Guarded because these lifecycle calls run whether or not the banner view was found.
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
        // Cancelling here stops ticks from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ANUNCIO INTERSTICIAL
    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // Each call builds a new request, used at creation and after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity1.DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // DIÁLOGO PARA CERRAR LA RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog in one step; callers pause the exercise themselves.
         */
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon; no path here
            // resumes the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismiss only; the countdown stays stopped until the user taps resume.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Exit returns to Clase19Activity, shows the interstitial, and finishes this
                    // screen with isCanceled set so its timer cannot hand off to Pause_2.
                    Intent volver = new Intent(getApplicationContext(), Clase19Activity.class);
                    startActivity(volver);
                    // show() is called whether or not the ad has loaded. The dialog is dismissed
                    // and this activity finishes once isCanceled is set.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
