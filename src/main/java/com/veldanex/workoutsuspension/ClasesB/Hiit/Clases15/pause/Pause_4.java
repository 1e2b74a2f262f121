/*
 * Runs a 25-second rest countdown before the next exercise of a timed workout, showing the
 * upcoming exercise's name and its animated GIF, plus a bottom banner ad and an interstitial ad.
 * One custom CountDownTimer at a time updates the digits and progress bar, and the isPaused,
 * isCanceled and timeRemaining fields are shared by its callbacks and the button handlers. Pausing
 * only sets isPaused; the next tick then cancels the timer and keeps the last remaining time.
 * Continue builds a new timer from that value. When time runs out, the whistle and voice cues
 * play, MainActivity4 opens and the activity task is finished, while the left and right arrows
 * jump to MainActivity3 or MainActivity4 straight away.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.DialogInfoClases15;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Length of the rest in seconds. It sets the first timer's length and is also the divisor for
     * progress, so a resumed timer still shows progress against the full rest.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;

    private TextView textView;

    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName, ejercicioDesc, ejercicio0Name;

    String ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the rest. It is only cleared by the continue button,
     * which is the one place a stopped countdown restarts.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when leaving through the arrows or the exit dialog, so a pending tick or finish callback
     * does nothing after the activity has moved on.
     */
    private boolean isCanceled = false;

    /**
     * Last millisecond count seen by an active tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    /**
     * Progress icons from the shared layout; all eight are hidden on this screen.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stopping the GIF and setting isPaused means the next tick cancels the
                        // timer; only the continue button restarts it.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        new DialogInfoClases15(Pause_4.this);

                    }
                });


        // ejercicio0Name is spoken when stepping back with the left arrow, and ejercicioName when
        // moving forward or when the rest ends.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_24);
        ejercicioDesc = getResources().getString(R.string.trx_24);
        ejercicioGif = "trx_24.gif";
        ejercicioVideo = "PpHk_idgmws";




        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView textViewName = (TextView) findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read fully from assets into bytes for GifImageView; if the asset cannot be
        // opened, the view is simply left empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // Tints this icon with the red colour resource using SRC_IN, so only its shape takes the
        // colour.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_10);

        // Final copies so the anonymous click listener below can capture them for the detail
        // activity's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;


                        Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);

                        startActivity(intent);

                    }
                });


        // Finds and loads the bottom banner here, so the onResume, onPause and onDestroy checks
        // below find it non-null.
        Pause_4.this.mBottomBanner = (AdView) Pause_4.this.findViewById(R.id.av_bottom_banner);
        Pause_4.this.setUpBottomBanner();




        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Recuperar datos guardados
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);

        // Fixed rest length as text, parsed into duration.
        String tiempo3 = "25";

        duration = Integer.parseInt(tiempo3);

        // Configuración de ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction from its
        // default fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS Voz
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // Countdown
        long timerInMilis = duration * 1000; // Milisegundos
        // The tick interval passed is 100 ms. A pause is not a suspended timer: ticks cancel it,
        // and the continue button starts a fresh one.
        countDownTimer = new CountDownTimer(timerInMilis, 100) {
            public void onTick(long millisUntilFinished) {
                // Guard against a pause or cancel between ticks: the timer cancels itself instead
                // of updating the screen.
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Muestra el valor de progressBar
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a timer that finishes right after a pause or navigation from opening the
                // next screen a second time.
                if (isPaused || isCanceled) return;
                // Reproducir silbato
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }// fin silbato
                if (sharedPref.getBoolean("voz", true))
                {
                    String newString = ejercicioName;
                    ttsManager.initQueue(newString);
                }// fin TTS Voz

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the ones below it in the task, so back
                // from the next exercise does not return to this rest.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened before the countdown is flagged paused; the flag takes
                // effect at the next tick.
                new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text link through the system chooser and pauses the
                // countdown first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early unless paused, so pressing continue while the timer is running
                // never starts a second timer.
                if (!isPaused) return;


                if (sharedPref.getBoolean("voz", true))
                {
                    String newString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(newString);
                }// fin TTS Voz


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the value saved by the last tick before isPaused stopped updates.
                final long remaining = timeRemaining;

                // Countdown
                long timerInMilis = remaining; // Milisegundos
                // Cancels any previous timer so only one instance can update the views or finish
                // the activity.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerInMilis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Muestra el valor de progressBar
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String newString = ejercicioName;
                            ttsManager.initQueue(newString);
                        }// fin TTS Voz

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String newString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(newString);
                }// fin TTS Voz


            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any tick still pending cancel the timer, and makes
                // onFinish return without opening a screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String newString = ejercicio0Name;
                    ttsManager.initQueue(newString);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the natural end of the countdown,
                // which uses finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String newString = ejercicioName;
                    ttsManager.initQueue(newString);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Instancia de anuncios
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The unit id must be set before the first loadAd call in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        // Reloads after each close so one interstitial is kept ready for the exit button in the
        // close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }


        });

        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This also runs on return from the detail, info or share screens, so the GIF restarts
        // while isPaused stays true and the countdown waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so callers only need to create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext){
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it like the close icon and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the user must press continue to
                    // resume.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Clears this task, opens the class overview activity and then shows the
                    // interstitial on top of it.
                    finishAffinity();


                    startActivity( new Intent(getApplicationContext(), Clase15Activity.class));

                    mInterstitialAd.show();

                    // Set after finishing so any timer callback still queued does nothing.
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

    // Anuncio
    private void requestNewInterstitial() {
        // Registers DEVICE_ID as a test device for every interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Banner
    private void setUpBottomBanner() {
        // The banner uses the same test-device request as the interstitial; its listener callbacks
        // are empty.
        AdRequest adRequest = (new AdRequest.Builder()).addTestDevice(DEVICE_ID).build();
        Pause_4.this.mBottomBanner.loadAd(adRequest);
        Pause_4.this.mBottomBanner.setAdListener((AdListener) (new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        }));
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls from failing if the banner was never found.
        if (Pause_4.this.mBottomBanner != null) {
            Pause_4.this.mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (Pause_4.this.mBottomBanner != null) {
            Pause_4.this.mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so a countdown still running cannot open MainActivity4 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (Pause_4.this.mBottomBanner != null) {
            Pause_4.this.mBottomBanner.destroy();
        }
    }

}
