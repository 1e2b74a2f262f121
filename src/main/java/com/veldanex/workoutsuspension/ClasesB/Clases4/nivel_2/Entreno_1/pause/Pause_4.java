/*
 * Runs the 40-second rest screen that comes before the exercise loaded from the "trx_01" resources
 * and asset, showing its title, animated GIF, a countdown number and a progress bar. The isPaused
 * and isCanceled flags are shared by every button handler and both timer instances: handlers set
 * them, and each tick checks them and cancels its own timer. When a countdown ends unpaused it
 * plays the whistle and voice cues and opens MainActivity4, while the left and right arrows jump
 * to MainActivity3 or MainActivity4 at once. The close button and Back open a dialog whose exit
 * button leaves for Clase4Nivel2Entreno1 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance drives one rest countdown; a new timer is created on every resume, and
 * timeRemaining carries the count between them.
 */
public class Pause_4 extends AppCompatActivity {
    /**
     * Voice text spoken when the left arrow goes back, read from the trx_02 string.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, spoken when the rest ends or the right arrow is pressed, and passed to
     * the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, used both to load the GIF here and as the "gif" extra for the detail
     * screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it scales the timer length (times 1000) and the progress divisor
     * (times 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * True while the user has stopped the rest; the running timer cancels itself on its next tick
     * once this is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, so neither onTick nor onFinish acts after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the rest first, so the countdown stops until continue is
        // pressed.
        ImageView buttonInfoClases = (ImageView) Pause_4.this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(Pause_4.this);}
        });


        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        final TextView txt_titulo = (TextView)findViewById( R.id.titulo );
        txt_titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays without an
        // animation, while the rest of the screen still works.
        try {
            byte[] bytes = null;
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer4 = (ImageView)findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous listener below read the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
// Añadimos un OnClickListener al layout de información
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it does not resume when the user comes
        // back, so continue is needed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intento1 = new Intent(Pause_4.this, DetailActivityClases.class);
                intento1.putExtra("titulo", titulo); //primero nombre de etiqueta en el detalle, segundo variable que contiene la info
                intento1.putExtra("desc", desc); //pasar variable con este nombre
                intento1.putExtra("gif", gif); //pasar variable con este nombre
                intento1.putExtra("video", video); //pasar variable con este nombre
                startActivity(intento1);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        final TextView descanso = (TextView)findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        // The preferences are read later for the "pito" and "voz" switches.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is a fixed literal parsed to 40, not a stored setting.
        String pausaStr = "40";
        duration = Integer.parseInt(pausaStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so as the value falls it empties from the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The same speech manager serves every cue on this screen: pause, continue, next and
        // previous exercise names.
        ttsManager = new TTSManager();
        ttsManager.init(this);

            // The timer is built with the total length in milliseconds (40 × 1000 = 40000) and a
            // 100 ms tick interval, and is started at once.
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Every tick checks both flags; pausing or leaving does not cancel the timer
                    // directly, the tick that follows does.
                    if (!isPaused && !isCanceled) {
                        // Integer division drops the fraction, so 12750 ms left shows "12".
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by duration × 10 turns the time left into hundredths of the
                        // full rest: with 40 s the divisor is 400, so 40000 ms gives 100 and 20000
                        // ms gives 50.
                        int i = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(i);
                        // Saving the value here, only on unpaused ticks, is what lets continue
                        // resume from where the count stopped.
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // A finish that arrives after a pause or a move away must not start the next
                    // exercise.
                    if (isPaused || isCanceled) return;
                    // Both sound switches default to on when the preference has never been stored.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        ttsManager.initQueue(ejercicioName);
                    }
                    progressBar.setProgress(0);
                    // The next exercise screen opens with no transition animation.
                    Intent intento1 = new Intent(Pause_4.this, MainActivity4.class);
                    startActivity(intento1);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity together with those below it in the task
                    // that share its affinity, rather than only this one.
                    finishAffinity();
                }
            }.start();

        // Closing sets the pause flag, so the countdown stops while the dialog is up, and
        // "continue" in the dialog only dismisses it.
        final ImageView buttonCerrar = (ImageView) Pause_4.this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Sharing pauses the countdown and stops the GIF; both restart only through the continue
        // button.
        final ImageView buttonShare = (ImageView) Pause_4.this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) Pause_4.this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue runs only after a pause.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before the new one replaces it in the field.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The same guards and actions as the first timer's finish, so a resumed
                        // rest ends the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                            progressBar.setProgress(0);
                            Intent intento1 = new Intent(Pause_4.this, MainActivity4.class);
                            startActivity(intento1);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                    }
                }.start();

            }
        });
        // Pausing only sets the flag and speaks a cue; the timer stops itself on its next tick,
        // leaving timeRemaining at the last shown value.
        ImageView pausa = (ImageView) Pause_4.this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so the running timer cancels itself and its
                // onFinish cannot also open a screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intentL1 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intentL1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward goes to the same screen the finished countdown opens, but ends with
        // finish() instead of finishAffinity().
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intentR1 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intentR1);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is loaded here and shown only from the exit button of the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // Once an ad is closed another is requested, so a later show has one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The GIF animation follows the visible lifetime: started here, stopped in onStop; neither
     * touches the countdown flags.
     */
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


    /**
     * Back does not leave directly; it opens the same close dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog as soon as it is constructed; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog, which, like the X and
            // continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit is the only dialog path that leaves the screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // The task's activities are closed before the class overview screen is
                    // started, so Back from there does not return to this rest.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                    mInterstitialAd.show();
                    // Setting isCanceled makes any pending timer tick cancel and its onFinish
                    // return without opening the next exercise.
                    isCanceled=true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }
    /**
     * Loads the bottom banner with a request built around the test device ID; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner is resumed and paused along with the activity; the null checks cover the case
     * where it was never found in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a still-running countdown from ticking or opening the next screen
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
    /**
     * Used for the first load and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
