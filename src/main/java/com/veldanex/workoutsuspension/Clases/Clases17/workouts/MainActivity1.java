/*
 * Runs one timed exercise of a workout routine. It shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds on a text view and a rotated progress bar, then plays a
 * whistle, speaks the next exercise and replaces itself with the Pause_2 screen. Every button and
 * each timer callback share two flags, isPaused and isCanceled. A running timer stops itself on
 * the first tick that sees either flag set, and timeRemaining keeps the last accepted tick so
 * Continue can build a new timer from it. Speech and whistle follow the "voz" and "pito"
 * preferences, which both default to on.
 */
package com.veldanex.workoutsuspension.Clases.Clases17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.Clases.Clases17.DialogInfoClases17NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases17.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate. Click handlers only run after onCreate returns,
     * so it is set by the time any of them speaks.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds. It also sets the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    /**
     * Set by info, details, pause, both close buttons, back, share and next. Only the Continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and next buttons and by the dialog's exit button. Besides stopping the
     * ticks, it stops onFinish from opening the next screen. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 until the
     * first such tick.
     */
    private long timeRemaining = 0;
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Spoken after the "pausa" string when the screen moves on, whether early through the next
     * button or when the countdown ends.
     */
    String ejercicioNext;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // These values are fixed for this step. The GIF name is looked up in the assets folder,
        // and all four strings are passed to the detail screen.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z63);

        // The layout is shared, and on this screen the slots ejer8 to ejer15 are hidden.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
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

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_17);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before the view gets it. If opening or reading
        // fails, the IOException is swallowed, the view stays empty and the countdown still
        // starts.
        try {
            // Opens from the assets folder.
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Converts to byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies for the anonymous info listener to capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botoninfo = findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF and video extras. It pauses first,
        // so the countdown halts on its next tick while the user reads.
        botoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A fixed 35 seconds, giving 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView botoninfo4 = findViewById(R.id.buttonInfoClases);

        botoninfo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases17NoEquip dialogInfoClases17NoEquip = new DialogInfoClases17NoEquip(MainActivity1.this);
            }
        });

        // Load Ad from AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be found before this call, because setUpBottomBanner loads the ad
        // into it directly.
        setUpBottomBanner();

        ImageView botoncontinuar = findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless something paused the countdown. It clears both
                // flags, so it also revives a countdown that the left button cancelled.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuar contador

                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly in case it has not yet reached a tick
                    // that would cancel it. Otherwise two timers could drive the same views.
                    countDownTimer.cancel();
                }
                // The new timer counts down the saved remainder, so a pause loses no time. For
                // example, paused at 20400 ms, it resumes counting from 20400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        // A paused or cancelled timer stops itself on its next tick. Setting the
                        // flags is the only way the pause and exit buttons halt it, so any new way
                        // of stopping must set one of them.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds are shown truncated, so 34999 ms displays as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out while paused or cancelled does nothing. Only an
                        // uninterrupted countdown advances the routine.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }

                }.start();

                // Announces the resume, unless the "voz" preference has been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView botonpausa = findViewById(R.id.pausa);
        botonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        ImageView botonleft = findViewById(R.id.left);

        botonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and sets both flags. The dialog's continue button only
                // dismisses the dialog, so the countdown stays stopped until the screen's Continue
                // button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView botonneext = findViewById(R.id.right);
        botonneext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips ahead before the time is up. The flags stop the current timer, so it
                // cannot open Pause_2 a second time. Unlike onCountdownFinish, this path does not
                // finish this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa= getResources().getString(R.string.pausa);
                    String toSpeak = ejercicioNext;
                    ttsManager.initQueue(pausa+toSpeak);
                }

                Intent pause = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(pause);
                // Passing zero for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
            }


        });
        // Shows the same exit dialog but sets only isPaused, so Continue resumes the count just as
        // after the pause button.
        ImageView botoncerrar = findViewById(R.id.buttonClose);
        botoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir
        ImageView botonshare = findViewById(R.id.buttonShare);
        // Pauses and hands a plain-text link to the system share chooser.
        botonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Setup for pie timer
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned upside down by a 180-degree rotation.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish finds a manager to speak
        // through.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed in int and widened to long.
        long totalDuration = duration * 1000;

        // Same tick and finish logic as the timer built by Continue. Both read the same flags and
        // write the same timeRemaining.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }

        }.start();

        // AdMob interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested, so a later show has a
        // fresh ad loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load. The dialog's exit button shows whatever has loaded by then.
        requestNewInterstitial();

    }
    /**
     * Restarts only the GIF. The countdown keeps whatever state isPaused left it in, so after
     * returning from the detail screen it waits for Continue.
     */
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly. It pauses and shows the exit dialog
     * instead.
     */
    public void onBackPressed() {
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from an onFinish that saw neither flag set. It zeroes the bar, whistles and
     * speaks as the preferences allow, opens Pause_2 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa =   getResources().getString(R.string.pausa);
            String toSpeak = ejercicioNext;
            ttsManager.initQueue(pausa+toSpeak);
        }
        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds an ad request with the test device ID and loads it into the bottom banner. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {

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
    /**
     * Its constructor builds and shows the exit dialog. The instance itself is not kept; the
     * button listeners hold the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Back or a tap outside also dismisses it. Whatever flags the caller set stay set.
            dialog.setCancelable(true);

            // A transparent window background, so only the dialog layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerrar el Dialog

                }
            });

            // Opens the class screen, shows the interstitial and finishes this exercise.
            // Dismissing the dialog before finish() closes it together with the activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Abrir nueva actividad

                    startActivity(new Intent(getApplicationContext(), Clase17Activity.class));

                    mInterstitialAd.show();
                    // isCanceled is set after starting Clase17Activity, so this screen's timer
                    // stops on its next tick instead of finishing and opening Pause_2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerrar el Dialog

                }
            });

            dialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner pauses and resumes together with the activity.
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer was created last, then destroys the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        // Every request carries the test device ID, so this device is treated as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
