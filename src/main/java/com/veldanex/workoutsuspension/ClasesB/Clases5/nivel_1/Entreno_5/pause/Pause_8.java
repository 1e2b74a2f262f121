/*
 * Shows a 60-second rest screen before MainActivity8, with the next exercise's name, a looping GIF
 * loaded from assets, a countdown number and a progress bar. A helper CountDownTimer drives the
 * countdown, and each tick reads two shared flags, isPaused and isCanceled. Either flag makes the
 * next tick cancel the timer, while timeRemaining keeps the last time seen so the continue button
 * can start a fresh timer from there. A timer that finishes without being stopped plays a whistle
 * and speaks the exercise name, as the saved preferences allow, then opens MainActivity8 and calls
 * finishAffinity(). Side buttons jump to MainActivity7 or MainActivity8, and an exit dialog can
 * leave the routine; banner and interstitial ads load on creation.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in fields, so the click listeners and both timer bodies share it;
 * countDownTimer refers to one timer instance at a time.
 */
public class Pause_8 extends AppCompatActivity {
    //Ejercicio Gif
    private GifImageView gifImageView;

    //Bottom banner
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests, the banner's and the interstitial's.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //Pause Clock
    private ProgressBar progressBar;

    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, used both to build the timer's milliseconds and as the divisor for
     * the progress value, so the progress value is 100 at the start and 0 at the end for any
     * duration.
     */
    private int duration;


    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken when the left button goes back to MainActivity7.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null; //texto voz

    /**
     * The running timer reads this on every tick and cancels itself when it is set, and onFinish
     * skips the hand-off while it is set; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit dialog); continue also clears it, so it
     * only stops the timer running at that moment.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; the resumed timer starts from it, so it may
     * add back up to one 100 ms tick. If the screen is paused before the first tick, it is still 0
     * and the resumed timer starts with no time left.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información Button

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stops on its next tick and stays stopped after the dialog closes,
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        // Loaded from the same string resource as the name, so the detail screen receives the name
        // as its description.
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        //Ejercicio Name
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Ejercicio Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory because the view takes raw bytes; if the
            // asset can't be opened or read, the catch leaves the view empty and the rest of the
            // screen still loads.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin gif se sigue con el resto de la pantalla
        }

        // Ejercicio Imagen 8
        ImageView btn8 = (ImageView) findViewById(R.id.ejer8);
        btn8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red tint.
        btn8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Ejercicio Imagen Ejercicio
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //Ir a información
        final String ejer = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extra keys "titulo", "desc", "gif" and "video" must match what
                // DetailActivityClases reads.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejer);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Pause Clock
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //Preferencias (pito, voz)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed string, so duration is 60 here.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so its fill draws from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // 60 × 1000 = 60000 ms; the product is computed in int and then widened to long.
        long miliseconds = duration * 1000;
        // The TTS helper is initialised before the timer starts, so onFinish and the buttons can
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The 100 ms interval sets how often the text, the bar and timeRemaining update.
        countDownTimer = new CountDownTimer(miliseconds, 100) {
            @Override
            public void onTick(long l) {
                // Chequear si el timer se para o resume
                if (isPaused || isCanceled) {
                    // Pause takes effect here, from inside the tick; timeRemaining keeps the last
                    // unpaused value.
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 gives 50, and
                    // 599 gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }


            @Override
            public void onFinish() {
                // Covers a pause or exit that lands between the last tick and the finish, so the
                // screen doesn't move on after the user stopped it.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that is about to start.
                    String textWeiter = ejercicioName;
                    ttsManager.initQueue(textWeiter);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task with the same affinity, so
                // back from MainActivity8 doesn't return to this rest.
                finishAffinity();
            }
        }.start();

        //Button Cerrar Rutina
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The constructor builds and shows the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

                // The countdown stops on its next tick while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Button Share
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before the system chooser opens, so the rest can't run out while the user
                // is sharing.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Button continuar(->)
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler is the only path that restarts a stopped countdown.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer starts, because its ticks overwrite timeRemaining.
                long c = timeRemaining;
                // Cancelling the old instance as well stops it from ticking alongside the new one
                // if it hasn't yet seen the pause flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(c, 100) {
                    @Override
                    public void onTick(long l) {
                        // Chequear si el timer se para o resume
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));

                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }


                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textWeiter = ejercicioName;
                            ttsManager.initQueue(textWeiter);
                        }
                        progressBar.setProgress(0);
                        // Same hand-off as the first timer's onFinish; a change to one needs the
                        // same change in the other.
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Button pausa
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops at its next tick, up to 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        //Button left(<-)
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and makes a pending
                // onFinish return, so it can't also open MainActivity8 after this screen goes
                // back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Names the previous exercise, since the screen returns to it.
                    String textWeiter = ejercicio0Name;
                    ttsManager.initQueue(textWeiter);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity() used when the
                // countdown ends.
                finish();
            }
        });
        //Button right(->)
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = ejercicioName;
                    ttsManager.initQueue(textWeiter);
                }

                // Skips the rest of the countdown and opens the same screen the countdown would.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is closed, so a later show() has one to display.
                requestNewInterstitial();

            }
        });
        // First load, requested when the screen is created.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including a return from the detail or share screens, while the
        // countdown itself stays paused until continue.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The GIF animates only while the activity is visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back doesn't leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds the request with the test device id, then starts loading; both listener callbacks are
     * empty.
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

    public void onResume() {
        super.onResume();

        // Forwards the activity's resume and pause to the banner.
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
        // Cancels whichever timer countDownTimer holds now; a replaced timer was already cancelled
        // by the continue button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Used only for its constructor, which builds and shows the exit dialog. Its close icon and
     * its continue button only dismiss it, which leaves the routine paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses it, with the same paused result.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the task's affine activities first, then opens the routine screen
                    // Clase5Nivel1Entreno5 and shows the interstitial.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class);
                    startActivity(intent);

                    mInterstitialAd.show();
                    // A timer still running then stops at its next tick, and its onFinish returns
                    // instead of opening MainActivity8.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Uses the same test device id as the banner; called once at creation and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
