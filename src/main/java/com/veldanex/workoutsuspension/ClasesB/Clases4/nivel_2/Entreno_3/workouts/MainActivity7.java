/*
 * Runs one 20-second timed exercise within a workout sequence, showing its name, background, tool
 * icon and an animated GIF loaded from assets, and counting down with a seconds label and a
 * progress bar. Every click listener and both timer callbacks share two flags, isPaused and
 * isCanceled: pause-like actions only set flags, and the running timer checks them on each tick,
 * halts itself and skips its finish step. Resuming builds a fresh timer from timeRemaining, the
 * value the last active tick saved. A natural finish or a skip moves to a rest screen and finishes
 * this activity. When the "voz" and "pito" preferences are on, steps are announced through
 * TTSManager and a whistle, and banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Set to true by every action that stops the workout (pause, info, detail, share, close, back,
     * skip) and cleared only by the resume button.
     */
    private boolean isPaused = false;
    /**
     * Reassigned on each resume, so this always refers to the timer started most recently.
     */
    private CountDownTimer countDownTimerClase;
    /**
     * Marks that the activity is leaving this exercise, so a pending onFinish must not launch the
     * rest screen a second time.
     */
    private boolean isCanceled = false;

    /* Name der Ubungen*/
    String ejercicioName;

    /* Beschreibung der Ubungen*/
    String ejercicioDesc;

    /* Gif der Ubungen*/
    String ejercicioGif;

    /* Video der Ubungen*/
    String ejercicioVideo;

    /* Next der Ubungen*/
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last active tick; the resume button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    // Globale Variable für das GIF-View
    private GifImageView gifImageView;

    // Tabata sprachausgaben
    private TTSManager ttsManager = null;

    // Interstitial
    private InterstitialAd mInterstitialAd;

    /**
     * Passed as the test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bildschirm bleibt im Hochformat
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //buttonInfoClases Button
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here; it stops on its next tick because isPaused is
                // set, and only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel2Entreno3 infoClases4Nivel2Entreno3 = new DialogInfoClases4Nivel2Entreno3(MainActivity7.this);

            }
        });

        // DATOS DE EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        // FONDO DE EJERCICIO
        ImageView imgViewEjercicio = findViewById(R.id.image);
        imgViewEjercicio.setImageResource(R.drawable.clases_b_04);

        // TITULO DE EJERCICIO
        TextView textViewEjercicioName = findViewById(R.id.titulo);
        textViewEjercicioName.setText(ejercicioName);

        // GIF DE EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array through Commons IO; if the asset cannot be
        // opened, the view stays without animation and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // BOTON DE INFO
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // HERRAMIENTA IMAGE
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        //LinearLayout info button
        LinearLayout buttonDetail = findViewById(R.id.info);
        // Opens the detail screen with the extras "titulo", "desc", "gif" and "video", taken from
        // the local copies above that the anonymous listener captures.
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);

        // DURACION ENTRENO
        duration = Integer.parseInt("20");

        // ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // straight into it.
        setUpBottomBanner();

        // BOTON DE REANUNDAR ENTRENO
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring clicks while the timer is running prevents a second timer from being
                // started on top of the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so only one timer keeps
                // writing to the label, the progress bar and timeRemaining.
                if (countDownTimerClase != null) {
                    countDownTimerClase.cancel();
                }
                // Counts down from the saved remaining time with a 100 ms tick; its body matches
                // the initial timer built in onCreate.
                countDownTimerClase = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and skip work only through these flags. The timer stops itself on
                        // the next tick after either one is set.
                        if (!isPaused && !isCanceled) {
                            // Timer text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress bar
                            int scaleDown = 10; // value to to convert to progress value according to duration in ms
                            // Divides by duration times 10, which is 200 for 20 s: 20000 ms left
                            // gives 100, 10000 gives 50 and 150 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * scaleDown));
                            progressBar.setProgress(progress);

                            // Codigo para pausar el entrenamiento
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // After a pause or a skip, the finish step is dropped so that no rest
                        // screen opens behind another screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimerClase.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only assigned later in onCreate, but click listeners cannot
                    // fire until onCreate has returned, so it is set by then.
                    ttsManager.initQueue(textWeiter);
                }
            }
        });

        // BOTON DE PAUSA ENTRENO
        ImageView stopp = findViewById(R.id.pausa);
        // Pausing only raises the flag; the timer cancels itself on its next tick and
        // timeRemaining keeps the last active value for resuming.
        stopp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
                isPaused = true;
            }
        });

        //ImageView left button
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer neither update views nor call
                // onCountdownFinish while this screen is being finished.
                isPaused = true;
                isCanceled = true;

                // Announces the current exercise name, unlike the right button and the natural
                // finish, which announce ejercicioNext.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nomEjer = ejercicioName;
                    ttsManager.initQueue(pausa + nomEjer);
                }

                // Goes to the Pause_7 rest screen without a transition animation and finishes this
                // one, so back navigation does not return here.
                Intent RestIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(RestIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //ImageView right button
        ImageView buttonRigth = findViewById(R.id.right);
        // Does the same as a natural finish (spoken next exercise, then Pause_15), but without the
        // whistle or the progress reset.
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nomEjer = ejercicioNext;
                    ttsManager.initQueue(pausa + nomEjer);
                }

                Intent RestIntent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(RestIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button Close
        ImageView mCerrar = findViewById(R.id.buttonClose);
        mCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the timer halts through
                // isPaused on its next tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Button Share
        ImageView mShare = findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before opening the system share chooser with a plain-text store link.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                String title = "Share with";

                Intent shareIntent = Intent.createChooser(sendIntent, title);
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so the fill shrinks toward
        // that side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Init tts1
        ttsManager = new TTSManager();
        // Voice prompts issued before this initialisation has finished depend on TTSManager's own
        // handling.
        ttsManager.init(MainActivity7.this);

        // duration is 20 (seconds), so the first timer runs for 20 * 1000 = 20000 ms.
        long durationInMillis = 1000 * duration;

        // Starts as soon as the screen is created, with a 100 ms tick; the resume button later
        // replaces it with an identical timer.
        countDownTimerClase = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only active ticks update the label, the progress bar and timeRemaining; the
                // label truncates, so 12345 ms shows "12".
                if (!isPaused && !isCanceled) {
                    // Timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress bar
                    int scaleDown = 10; // value to to convert to progress value according to duration in ms
                    int progress = (int) (millisUntilFinished / (duration * scaleDown));
                    progressBar.setProgress(progress);

                    // Codigo para pausar el entrenamiento
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish is handled only when the timer ran to zero uninterrupted.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimerClase.start();

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, the next one is requested, so one is normally
        // ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility: it restarts whenever the activity becomes visible again,
        // for example on return from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows a cancelable, untitled exit-confirmation dialog with a transparent
     * background as soon as it is constructed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves the workout paused, because the caller already set isPaused; the
            // resume button on the screen restarts it.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's activity stack, reopens the routine overview, shows the
                    // interstitial, and sets isCanceled so any pending onFinish ignores the
                    // finish.
                    finishAffinity();
                    startActivity(new Intent(MainActivity7.this.getApplicationContext(), Clase4Nivel2Entreno3.class));

                    // Display the Interstitial Ad
                    mInterstitialAd.show();

                    isCanceled = true;

                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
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
        // super.onBackPressed is never called, so back always asks for confirmation instead of
        // leaving directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    // Handle finished countdown
    private void onCountdownFinish() {

        // Reset progress
        progressBar.setProgress(0);

        // Called only from a timer's onFinish when neither flag is set; the "pito" and "voz"
        // preferences default to true when absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nomEjer = ejercicioNext;
            ttsManager.initQueue(pausa + nomEjer);
        }

        // Always goes to the Pause_15 rest screen after the announcement and finishes this
        // activity.
        Intent RestIntent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(RestIntent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device; the listener
     * callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before the banner field is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner while the activity is in the background matches the resume call in
        // onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so its ticks no longer touch views of the destroyed activity,
        // then releases the banner.
        if (countDownTimerClase != null) {
            countDownTimerClase.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Shared by the initial load in onCreate and the reload after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
