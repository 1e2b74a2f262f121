/*
 * Runs a 40-second rest countdown before MainActivity3, showing the title and looping GIF of the
 * exercise named by R.string.z63. When it ends, it plays an optional whistle and speaks that name.
 * Every button shares two flags, isPaused and isCanceled, with the running timer. A button that
 * halts or leaves the screen sets one or both flags, and the timer stops itself and skips its
 * finish step. Continue builds a new timer from timeRemaining, the last value a tick stored. Left
 * and right jump straight to MainActivity2 or MainActivity3. The close dialog's exit returns to
 * Clase6Nivel2Entreno6 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the second exercise. It counts down 40 seconds, then opens
 * MainActivity3. Pausing and cancelling are done through two flags that the running timer checks
 * on every tick; continue and onDestroy also cancel the timer held in timers.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Countdown label, rewritten on every running tick with the whole seconds left.
     */
    TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it also scales the progress value, so it must stay above
     * zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by info, detail, close, share, pause, back, left and right; only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Current countdown; continue swaps in a new one, so this always points at the latest timer
     * for onDestroy to cancel.
     */
    private CountDownTimer timers;
    /**
     * True once this screen is being left (left, right, exit). It stops the timer for good, so its
     * onFinish cannot start MainActivity3 after another screen was opened.
     */
    private boolean isCanceled = false;

    /**
     * Shown only from the close dialog's exit button; its listener reloads it after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered through addTestDevice on every ad request built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    /**
     * Last millisUntilFinished stored by a running tick; it stays 0 until the first tick and is
     * the length continue resumes from.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when stepping back to MainActivity2; ejercicioName titles the
     * screen and is spoken on finish or skip; the rest go to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;

    public Pause_3() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = findViewById(R.id.buttonInfoClases);

        // Opening the info dialog halts the countdown; only the continue button restarts it.
        info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases6Nivel2Entreno6 dialog;
                        dialog = new DialogInfoClases6Nivel2Entreno6(Pause_3.this);
                    }
                });

        ejercicio0Name = (getResources().getString(R.string.z02));
        ejercicioName = (getResources().getString(R.string.z63));
        ejercicioDesc = (getResources().getString(R.string.Desc_z63));

        // GIF asset file name loaded below, and the video id passed to the detail screen.
        ejercicioGif ="z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into a byte array for setBytes; if the asset can't be read,
            // the screen runs on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo, marking ejer3 as the
        // current step.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info_ejercicio = findViewById(R.id.info);
        // The countdown stays halted after returning from the detail screen until continue is
        // pressed.
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // "pito" and "voz" are read with a default of true, so whistle and voice are on until a
        // preference turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String zeit = "40";
        duration = Integer.parseInt(zeit);

        progressBar = findViewById(R.id.progressBar);
        // Flipped 180 degrees so the bar drains from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here so speech can be queued from any button or from onFinish.
        ttsManager.init(Pause_3.this);

        // Fires a tick every 100 ms over 40000 ms.
        timers = new CountDownTimer(1000 * duration, 100) {
            public void onTick(long l) {
                // The pause does not cancel this timer directly, so the timer stops itself on the
                // next tick, within about 100 ms.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows "39" and the label reads "0"
                    // for the final second.
                    String sec = String.valueOf(l / (1000));
                    textView.setText(sec);
                    // The divisor is 40 * 10 = 400, so 40000 ms gives 100, 20000 gives 50 and 399
                    // gives 0: a percentage of the full rest, even after a resume.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }

            public void onFinish() {
                // A timer that ends while paused or cancelled neither sounds nor navigates.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity clears the task, so Back from MainActivity3 does not return
                    // to this rest screen.
                    finishAffinity();
            }
        }; timers.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing continue inside the dialog only dismisses it, so the countdown stays
                // halted until the continue button is pressed.
                DialogCerrarRutina dialog;
                dialog = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Plain-text share of the store link through the system chooser; the
                        // countdown is halted first.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                });

    ImageView btnContinuar = findViewById(R.id.continuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored while running, so a second timer can't be started beside the
                        // live one.
                        if (!isPaused) return;
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = getResources().getString(R.string.sn_weiter);

                            ttsManager.initQueue(mensaje);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        // isCanceled is cleared too, so the new timer runs even after an earlier
                        // cancel.
                        isCanceled = false;

                        if (timers != null) {
                            // The old timer is cancelled before the reference is replaced, so only
                            // one timer keeps ticking.
                            timers.cancel();
                        }
                        // Resumes from the stored value: paused at 23500 ms, the new timer runs
                        // 23.5 s and the bar restarts at 23500 / 400 = 58.
                        timers = new CountDownTimer(timeRemaining, 100) {
                            public void onTick(long l) {
                                if (isPaused || isCanceled){
                                    cancel();
                                } else {
                                    String sec = String.valueOf(l / (1000));
                                    textView.setText(sec);
                                    int i = (int) (l / (duration * 10));
                                    progressBar.setProgress(i);
                                    timeRemaining = l;
                                }
                            }

                            // Same finish as the first timer: same guard, sounds, progress reset
                            // and jump to MainActivity3.
                            public void onFinish() {
                                    if (isPaused || isCanceled) return;
                                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                    if (sharedPref.getBoolean("voz", true)) {
                                        String mensaje = ejercicioName;
                                        ttsManager.initQueue(mensaje);
                                    }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }; timers.start();

                    }
                });

    ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            // Only the flag is set; timeRemaining keeps the last tick's value for continue to
            // resume from.
            isPaused = true;
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.sn_pause);
            ttsManager.initQueue(mensaje);
                }
            }
    });

        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both flags are set so the running timer cancels on its next tick and does not also
            // launch MainActivity3 after the user has gone back.
            isPaused = true;
            isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = ejercicio0Name;
            ttsManager.initQueue(mensaje);
                    }
            // Steps back to the previous exercise. finish closes only this screen, unlike the
            // finishAffinity used on timeout.
            Intent intent = new Intent(Pause_3.this, MainActivity2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Stops the timer before skipping ahead, so MainActivity3 is not started a second
                // time by onFinish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Built with the application context; the close listener below requests a fresh ad after
        // each showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First ad load, so one can be ready before the close dialog's exit is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including on return from the
        // detail screen, while the countdown itself stays halted.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave; it opens the close dialog and halts the countdown like the close
        // button.
        DialogCerrarRutina dialog;
        dialog = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with DEVICE_ID as a test device and loads the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestBuilder);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBuilder);
        // Both callbacks are empty; the banner needs nothing after loading or closing.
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner so it follows the screen's
            // lifecycle.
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
        // Cancels whichever timer is current when the activity is destroyed.
        if (timers != null) {
            timers.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Calling the constructor builds and shows the dialog; the instance itself holds nothing, and
     * callers set isPaused after creating it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without a frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The X and the continue button both only dismiss, leaving the countdown halted.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves the workout: clears the task, returns to the class screen, and shows
                    // the interstitial. isCanceled keeps the stopped timer from finishing into
                    // MainActivity3.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
