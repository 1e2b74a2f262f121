/*
 * Runs a 60-second rest countdown and then opens MainActivity5, showing the upcoming exercise's
 * title and looping GIF while it runs. A CountDownTimer drives the seconds text, the progress bar
 * and timeRemaining on each tick. Most click handlers do not stop the timer themselves. They set
 * the shared isPaused and isCanceled flags, the running timer cancels itself on its next tick, and
 * onFinish returns early while either flag is set. Continue clears the flags and replaces the
 * timer with a new one that starts from timeRemaining. Whistle and speech follow the "pito" and
 * "voz" preferences, and a bottom banner and an exit interstitial come from the mobile ads
 * library.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen before the next exercise. It counts down from `duration` seconds, then opens
 * MainActivity5. The user can pause, resume, step back to MainActivity4, skip ahead, or leave
 * through a close dialog.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Text for the exercises, read from resources in onCreate. Only the Previous button speaks
     * ejercicio0Name, while the others feed the title, the detail screen and the announcement when
     * the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Loaded in onCreate and reloaded by its listener after every close. Only the Salir button of
     * the exit dialog shows it.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Added as a test device to the banner request and to every interstitial request built in this
     * class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Countdown length in seconds. It is also the base of the progress scale, so it must not be
     * zero while a timer ticks.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the controls that stop the countdown. The running timer notices it on its next tick
     * and cancels itself, and only Continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by Previous, Next and the dialog's Salir button, so the timer neither updates the screen
     * nor finishes into MainActivity5 afterwards. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time written by an active tick. A pause leaves it at that value, and Continue
     * starts the new timer from it.
     */
    private long timeRemaining = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses the GIF and the countdown while the info dialog is up. The timer stays
                // stopped until the Continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z44);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        // Asset file name, opened below from the assets folder and also passed to the detail
        // screen.
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into a byte array with IOUtils, hands the bytes to the view and
        // starts it. Any IOException skips both steps.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF stays empty if the asset can't be read
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it entirely with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases_ima = (ImageView) findViewById(R.id.image);
        clases_ima.setImageResource(R.drawable.clases_07);

        // The info listener below captures these final copies, holding the values the fields have
        // at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {
                // Pausing before the detail screen opens keeps the countdown from finishing behind
                // it. On return, onStart restarts the GIF, but the timer waits for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        // load ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is looked up, because setUpBottomBanner loads the request into
        // that field.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        String preparate = getResources().getString(R.string.preparate);
        textPausa.setText((preparate));

        // Default preferences holding the "pito" and "voz" flags read in the timers and buttons. A
        // key never stored counts as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the literal to 60, so the first timer runs for 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn from its opposite end, so the shrinking progress
        // drains from that side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer and the buttons that call initQueue on it.
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms, multiplied as int and then widened to long.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        // Each tick shows whole seconds and a progress from 0 to 100. At 45000 ms left, the text
        // reads 45 and the progress is 45000 / 600 = 75.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how a pause takes effect. The only other cancel
                // calls are in Continue and onDestroy.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The scale comes from duration, not from the timer's own length, so a resumed
                    // timer keeps the same range: 30000 ms left gives 50 in either timer.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // A timer ending while paused or canceled does nothing, so the screen stays put
                // until a control moves on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so MainActivity5 is left without this rest screen or the earlier
                // ones behind it.
                finishAffinity();
            }

        }.start();

        // The close button pauses and opens the exit dialog. The dialog's Continuar and close
        // options only dismiss it, so the countdown stays stopped until Continue.
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser takes the user away from this screen, so the countdown is paused
                // first.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (!isPaused) return;

                // Speaks the sn_weiter text on resume when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String LosokweiterMachen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(LosokweiterMachen);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Worked example: paused with 37400 ms left, the text showed 37 and the new timer
                // starts from 37400 ms.
                final long millisInFuture = timeRemaining;

                final long countDownInterval = 100;

                // The old timer is cancelled outright because the flags that would have stopped it
                // were just cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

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

                    // Announces the exercise name and moves on to MainActivity5, clearing the
                    // affinity stack as the first timer does.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        // Only stops the GIF and sets the flag. The timer cancels itself on its next tick, leaving
        // timeRemaining at its last value.
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Both flags stop the running timer, so its onFinish cannot also launch
                // MainActivity5 after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the text kept for this backwards step, before
                    // MainActivity4 opens.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish keeps the activities below this one, unlike the finishAffinity
                // used when the timer ends.
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Sets the same cancel flags as the previous button. This is needed because a live
                // timer would otherwise reach onFinish and open MainActivity5 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built on the application context with a fixed ad unit id.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Each close requests a fresh interstitial, keeping one loading for the next time Salir is
        // chosen.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        };

        mInterstitialAd.setAdListener(adListener);

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, for example on return from the
        // detail screen. The countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The timer is untouched.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses, the same as the close
        // button.
        new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request tagged with DEVICE_ID, loads it into the banner and then attaches a
     * listener whose callbacks only call the superclass.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever timer is current, so it does not keep ticking or finish after the screen
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Loads a new interstitial request tagged with DEVICE_ID. Called once from onCreate and again
     * after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Builds and shows the exit dialog from its constructor, so callers create it and keep no
     * reference. The close icon and Continuar only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show around the
            // dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir dismisses the dialog, closes this task's related activities with
                    // finishAffinity, opens Clase8ActivityNivel_1, shows the interstitial and sets
                    // isCanceled, so the stopped timer's onFinish returns early.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));
                    mInterstitialAd.show();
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
