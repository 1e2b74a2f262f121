/*
 * Runs one timed suspension-training exercise screen. It loads the exercise's GIF from assets and
 * counts 45 seconds down on a 100 ms custom timer that updates a text label and a progress bar.
 * Pause, info, share and close all work the same way: they set isPaused, and the timer cancels
 * itself at its next tick. The continue button rebuilds the timer from the last saved
 * timeRemaining. When the count ends, or when the left or right arrow is tapped, the screen can
 * whistle or speak, depending on saved preferences, and then replaces itself with a pause screen.
 * It also loads a bottom banner ad and an interstitial ad, which is shown on exit.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to every ad request as a test device, both for the banner and for the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    /**
     * Stays null until late in onCreate; every listener that speaks runs only after onCreate
     * returns, so by then it has been set.
     */
    private TTSManager ttsManager = null;

    /**
     * The name and the next-exercise name are both spoken; the other fields are passed to the
     * detail screen or used to load the GIF.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the exercise in seconds. It scales both the start value in milliseconds and the
     * divisor used for progress.
     */
    private int duration;
    private GifImageView gifImageView;

    // TODO Estados del cronómetro:
    private boolean isPaused = false;
    private CountDownTimer cronometro;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was shown; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the countdown; only the continue
                // button starts them again.
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object is enough; the instance is not kept.
                DialogInfoClases5Nivel3Entreno6 mDialogInfoClases5Nivel3Entreno6 = new DialogInfoClases5Nivel3Entreno6(MainActivity5.this);
            }
        });

        // TODO Datos del ejercicio:
        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";
        ejercicioNext = getResources().getString(R.string.trx_11);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // TODO gifImageView:
        gifImageView =  findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is dropped and the view stays without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads the extras under the keys "titulo", "desc", "gif" and
                // "video".
                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 45 seconds, which becomes 45000 ms for the first timer.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the timer is running, so a running countdown is not replaced
                // with the older timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();

                // TODO Reset estados del cronómetro:
                isPaused = false;
                isCanceled = false;

                // TODO Inicia el cronómetro personalizado:
                long countdownInitialValue = timeRemaining;

                // Cancels any earlier timer object before its reference is overwritten, so only
                // one timer keeps driving the UI.
                if (cronometro != null) {
                    cronometro.cancel();
                }
                cronometro = new CountDownTimer(countdownInitialValue, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // When isPaused or isCanceled is set, the timer stops itself at its next
                        // tick, within about 100 ms.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10 = 450, so 45000 ms gives 100 and 22500 ms
                            // gives 50; the bar goes linearly from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A cancelled or paused timer must not advance to the next screen;
                        // onCountdownFinish runs only after an uninterrupted countdown.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                cronometro.start();


                // The "voz" preference turns spoken cues on and off and is on by default; the text
                // spoken here is just the sn_weiter string, because ejercicio is empty.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    String ejercicio = "";
                    String texto = weiter + ejercicio;
                    ttsManager.initQueue(texto);
                }

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Announces the pause before the flag is set; the timer notices the flag at its
                // next tick, within 100 ms.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // TODO Pausa el cronómetro:
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO Cierra el cronómetro actual:
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the pausa string followed by the current exercise name,
                    // because this arrow goes back to Pause_5.
                    String texto = pausa + ejercicio;
                    ttsManager.initQueue(texto);
                }

                // TODO Abre la siguiente pantalla:
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO Cierra el cronómetro actual:
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String texto = pausa + ejercicio;
                    ttsManager.initQueue(texto);
                }

                // TODO Abre la siguiente pantalla:
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close1 = findViewById(R.id.buttonClose);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; closing the dialog with its close
                // or continue buttons does not resume it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share2 = findViewById(R.id.buttonShare);
        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser to share a plain-text store link.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as progress falls from 100 the bar shrinks toward the opposite
        // end.
        progressBar.setRotation((float) 180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start value in milliseconds: 45 * 1000 = 45000.
        long countdownInitialValue = duration * 1000;

        // Same tick and finish logic as the timer rebuilt in the continue handler; this one starts
        // the first countdown from the full duration.
        cronometro = new CountDownTimer(countdownInitialValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, before the ad setup below.
        cronometro.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, another one is loaded so the next exit has an ad to
        // show.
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
        // The GIF follows the screen's visibility; the countdown state is not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that was not paused or cancelled; it sets the bar to 0,
     * optionally whistles ("pito", default on) and speaks, then hands over to Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String texto = pausa + ejercicio;
            ttsManager.initQueue(texto);
        }

        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner loads once here; its listener callbacks are empty, so loading results are not
     * acted on.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Passes the screen's lifecycle on to the banner so it pauses and resumes along with the
     * screen.
     */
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
        // Cancels the timer so no tick or finish callback reaches views or starts activities after
        // the screen is destroyed.
        if (cronometro != null) {
            cronometro.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used for the first load in onCreate and again each time an interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; it holds no state after
     * show() returns.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar); //ImageView
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir); //Button
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar); //Button
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving starts the routine overview screen, shows the interstitial and marks
                    // the timer cancelled, so its onFinish cannot open a pause screen after this
                    // one finishes.
                    startActivity(new Intent(MainActivity5.this.getApplicationContext(), Clase5Nivel3Entreno6.class));
                    mInterstitialAd.show();
                    // TODO Cierra el cronómetro actual:
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the user still has to tap the continue button to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
