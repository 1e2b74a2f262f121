/*
 * Runs a ten-second get-ready countdown before the next exercise, showing that exercise's title
 * and looping GIF, then opens MainActivity2 when time runs out. A CountDownTimer updates a seconds
 * label and a rotated progress bar every 100 ms. The button handlers only set the shared isPaused
 * and isCanceled flags, which the timer checks on each tick, and resuming builds a fresh timer
 * from timeRemaining. Arrow buttons jump back to MainActivity1 or ahead to MainActivity2, and the
 * close button or Back opens a confirmation dialog. A banner ad is loaded with the screen, and an
 * interstitial ad is shown only when the workout is abandoned.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts from this
     * value, so a resumed countdown picks up where the display stopped.
     */
    private long timeRemaining;
    /**
     * ejercicio0Name is spoken when going back a step; the other four describe the exercise this
     * pause leads into and feed the title, GIF and detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    /**
     * The countdown timers read these flags on every tick. Setting isPaused or isCanceled makes the
     * running timer cancel itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds whichever timer is current, the one from onCreate or the latest one built by continue,
     * so it can be cancelled before being replaced and in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Countdown length in seconds; it also sets the progress divisor, so the bar scales with it.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only pauses here; nothing resumes on dismissal, so the user must press the
                // continue button afterwards.
                new DialogInfoClases5Nivel2Entreno3(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Usar la librería commons-io
        try {
            // Reads the whole GIF asset into memory; if it can't be read, the exception is
            // swallowed and the view stays blank while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icon = (ImageView)  findViewById(R.id.ejer2);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgEjercicio = (ImageView) findViewById(R.id.image);
        imgEjercicio.setImageResource(R.drawable.clases_05);

        info = (LinearLayout) findViewById(R.id.info);
        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent nextScreen = new Intent(Pause_2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titulo);
                nextScreen.putExtra("desc", desc);
                nextScreen.putExtra("gif", gif);
                nextScreen.putExtra("video", video);
                startActivity(nextScreen);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, so the first timer spans 10,000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains in the opposite direction on screen.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration * 1000 ms; start() is chained onto construction, so the
        // countdown begins as soon as the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused) {

                    if(isCanceled) {

                        cancel();

                    } else {

                        // Integer division floors the seconds, so 9,950 ms shows 9.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // The divisor is duration * 10 = 100, so 7,350 ms gives 73 and the full
                        // 10,000 ms gives 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Updated only on unpaused ticks, so after a pause it holds the last value
                        // shown.
                        timeRemaining = millisUntilFinished;

                    }

                } else {

                    cancel();

                }

            }

            @Override
            public void onFinish() {
                // A paused or skipped countdown never whistles, speaks or opens the next screen
                // from here.
                if (isPaused || isCanceled) return;

                // Both the whistle and the voice preferences default to on when never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent prox = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(prox);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with those below it that share its
                // task affinity, so the next exercise starts without this pause behind it.
                finishAffinity();

            }

        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The instance itself goes unused; its constructor builds and shows the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();

                // Closing the dialog with its own close or continue buttons leaves isPaused set,
                // so the countdown stays stopped until the on-screen continue button.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume by voice before restarting, if the voice preference is on.
                if(sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer so two timers never drive the display at once, for
                // instance when continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same tick logic; the divisor still uses the
                // full duration, so 4,000 ms left shows progress 40, as in the first run.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused) {

                            if(isCanceled) {

                                cancel();

                            } else {

                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;

                            }

                        } else {

                            cancel();

                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, repeated because this timer replaces it.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent prox = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(prox);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels and its onFinish can't also
                // launch a screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, since this button returns to it.
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent prox = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(prox);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the upcoming exercise's name, matching what the countdown's end would
                    // do.
                    ttsManager.initQueue(ejercicioName);
                }

                Intent prox = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(prox);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Loaded at creation so an ad is ready if the user abandons the workout from the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        boolean prueba = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Each time the interstitial closes, a new one is requested so a later show has one
            // loaded.
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    /**
     * Assigned in onCreate; kept as a field, though only onCreate uses it.
     */
    LinearLayout info;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown isn't resumed, so on returning from the detail or
        // share screens the animation plays while the timer stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance shows the close-workout dialog at once; its listeners capture the
     * dialog and act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so Back or an outside tap dismisses it like the close icon, leaving the
            // timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Abandons the workout: clears this activity and those below it, opens the
                    // plan screen, shows the interstitial and marks the countdown canceled.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));
                    mInterstitialAd.show();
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

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds a request tagged with the test device, loads it into the bottom banner and attaches a
     * listener whose callbacks do nothing.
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
     * Marks the test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes, reusing the test-device
     * request setup of the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
