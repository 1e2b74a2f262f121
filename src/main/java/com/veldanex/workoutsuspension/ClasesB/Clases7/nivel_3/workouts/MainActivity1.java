/*
 * Runs one timed exercise screen of a workout. It shows a GIF read from the app's assets and
 * counts 50 seconds down on a text label and a rotated progress bar. When the count ends it can
 * whistle and speak the next exercise, then it replaces itself with Pause_2. Pause, Continue, Next
 * and the dialogs work together through the isPaused and isCanceled flags, which the running timer
 * checks on every tick and in onFinish. A pause lets the timer cancel itself and leaves
 * timeRemaining behind, and Continue builds a fresh timer from that value. Leaving through the
 * close dialog returns to Clase7ActivityNivel_3 and shows an interstitial ad, while a bottom
 * banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Interstitial that is shown when the user leaves the routine through the close dialog; its
     * listener reloads it after each close.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor (duration * 10), so
     * it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * True while the user has paused, or while a dialog, the detail screen or the share chooser is
     * open. The running timer cancels itself when it sees this flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set once the screen is leaving, by Next or by the exit button in the dialog, so that neither
     * a late tick nor onFinish navigates again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Exercise data for this screen. The value in ejercicioNext is spoken before the pause screen
     * opens.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Test device id added to every ad request built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button_info_clases = findViewById(R.id.buttonInfoClases);
        button_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens, so the countdown stops while the user reads
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(MainActivity1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // ejercicioGif names a file in the assets folder, and ejercicioVideo is only passed on to
        // the detail screen.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);;

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {

            // The whole GIF is read into memory because GifImageView takes a byte array. If the
            // asset cannot be opened, the exception is swallowed: the view stays empty but the
            // timer still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageViewEjer1 = findViewById(R.id.ejer1);
        imageViewEjer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutEjer1 = findViewById(R.id.info);
        // Tapping the info row pauses the countdown and opens DetailActivityClases, passing title,
        // description, GIF file name and video id as extras.
        linearLayoutEjer1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is fixed at 50 s. The countdown therefore starts at 50,000 ms and progress
        // divides by 500.
        String durationString = "50";
        duration = Integer.parseInt(durationString);


        // banner ->

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Snapshot of the time left when the pause was noticed. For example, pausing about
                // 26.6 s in leaves roughly 23,400 ms.
                long remainingTime = timeRemaining;

                // The old timer may still be scheduled if it has not yet seen isPaused. The flags
                // were just cleared, so without this cancel it would resume ticking alongside the
                // new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // Integer division drops the fraction, so 23,400 ms shows "23".
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 50 the divisor is 500. A full 50,000 ms gives 100 and
                            // 23,400 ms gives 46, so the bar runs from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // A cancelled timer is never restarted. Continue always builds a new
                            // one.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Keeps a finish that arrives after a pause, Next or exit from also
                        // opening Pause_2.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();


                // The "voz" preference, on by default, gates every spoken cue. ttsManager is
                // created later in onCreate, but before any click can be handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only stops the GIF and sets the flag; the timer notices the flag and stops
                // itself.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;

            }
        });


        ImageView buttonCerrar1 = findViewById(R.id.left);
        buttonCerrar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On this screen the left arrow opens the same exit confirmation as the close
                // button.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating, so the still-scheduled timer cancels
                // itself and its onFinish cannot start Pause_2 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // The spoken cue is the "pausa" string followed directly by the next
                    // exercise's name.
                    ttsManager.initQueue(pausa + siguiente);
                }

                Intent nextActivity = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finish removes this exercise from the back stack, so going back from the pause
                // screen does not return here.
                finish();
            }
        });


        ImageView buttonCerrar2 = findViewById(R.id.buttonClose);
        buttonCerrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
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
                // Pauses, then offers a fixed plain-text store link through the system share
                // chooser.
                Intent Intent1 = new Intent(Intent.ACTION_SEND);
                Intent1.setType("text/plain");
                Intent1.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(Intent1, "Share with"));
            }
        });


        // Timer

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it drains toward the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is initialised here. Every use of it is in a click handler or in
        // onCountdownFinish, and those run only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cast to long before multiplying, so the millisecond total is computed in long
        // arithmetic.
        long COUNTDOWN_IN_MILLIS = (long) duration * 1000;

        // First countdown, from the full duration with a 100 ms interval. Its tick and finish
        // logic is the same as the timer Continue creates.
        countDownTimer = new CountDownTimer(COUNTDOWN_IN_MILLIS, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();


        // Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial each time one is closed, so a later exit has an ad ready.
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
        // The GIF follows visibility here; the countdown state is left untouched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses and asks for confirmation through the dialog
        // instead.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only from a timer's onFinish while neither flag is set. It clears the bar, whistles
     * if "pito" is on (default true), speaks the next exercise if "voz" is on, then replaces this
     * screen with Pause_2 without animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }

        Intent nextActivity = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner ->

    private void setUpBottomBanner() {

        // Add a test device to show Test Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request carries the test device id. Both listener callbacks are empty, so load
        // results are ignored.
        mBottomBanner.loadAd(adRequest);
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
        // Stops the countdown so that no tick or finish touches views or navigates after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Called once from onCreate and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the exit confirmation in its constructor; the object is created only for
     * that side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A colour of 0 is fully transparent, so only the layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the session paused; the user has to press Continue to
                    // resume the countdown.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // Clase7ActivityNivel_3 is opened fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                    mInterstitialAd.show();
                    // Marks the screen as leaving, so a timer finish still pending cannot open
                    // Pause_2 afterwards.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
