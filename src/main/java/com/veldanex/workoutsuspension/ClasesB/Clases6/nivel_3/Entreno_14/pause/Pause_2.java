/*
 * Runs a 50-second countdown screen that shows one exercise's title and looping GIF, a seconds
 * counter and a progress bar. A CountDownTimer drives the screen. The shared flags isPaused and
 * isCanceled stop it from inside onTick, and timeRemaining keeps the last tick so the continue
 * button can build a fresh timer from that point. When a timer finishes unpaused, it may whistle
 * and speak the exercise name, depending on the "pito" and "voz" preferences, then opens
 * MainActivity2 and clears the task. Arrow buttons jump to MainActivity1 or MainActivity2, and a
 * close dialog can leave for Clase6Nivel3Entreno14 and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Title spoken when the left arrow opens MainActivity1.
     */
    String ejercicio0Name;
    /**
     * Shown as the screen title, spoken when a countdown finishes or the right arrow is pressed,
     * and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name whose bytes are loaded into the GIF view and also passed to the detail
     * screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Created in onCreate; every spoken cue goes through its initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * While true, the next onTick cancels the running timer and onFinish does nothing, so setting
     * it is how the countdown is paused.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's leave button; it stops the timer the same way as
     * isPaused, but the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by onTick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog also pauses the countdown; only the continue button
                // restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno14(Pause_2.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_11);

        ejercicioName = getResources().getString(R.string.trx_15);

        // The description passed to the detail screen comes from the same string resource as the
        // title.
        ejercicioDesc = getResources().getString(R.string.trx_15);

        ejercicioGif = "trx_15.gif";

        ejercicioVideo = "1vX7DHlMyOo";

        // The five exercise thumbnails in this layout are hidden on this screen.
        ImageView ejer1 = findViewById(R.id.ejer11);
        ejer1.setVisibility(View.GONE);
        ImageView ejer2 = findViewById(R.id.ejer12);
        ejer2.setVisibility(View.GONE);
        ImageView ejer3 = findViewById(R.id.ejer13);
        ejer3.setVisibility(View.GONE);
        ImageView ejer4 = findViewById(R.id.ejer14);
        ejer4.setVisibility(View.GONE);
        ImageView ejer5 = findViewById(R.id.ejer15);
        ejer5.setVisibility(View.GONE);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed, the view keeps no GIF and setup
        // carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        ImageView imageEjercicios = findViewById(R.id.ejer2);
        imageEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon with the app's red colour, keeping its shape through SRC_IN.
        imageEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Copies captured by the info listener below, so the detail screen receives these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses before leaving, so the timer cancels on its next tick and stays stopped
                // after returning until continue is pressed.
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }

        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches read below; both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; the timer below runs for 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar 180 degrees, so it drains toward the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(duration * 1000, 100) {


            public void onTick(long millisUntilFinished) {

                // The timer cancels itself from its own callback; nothing else stops it while
                // paused.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by integer division, e.g. 49900 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 500, so 50000 ms gives 100 and 25000 ms gives 50.
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);

                    timeRemaining = millisUntilFinished;


                }

            }

            public void onFinish() {
                // Guards against a late finish after pause or navigation, which would otherwise
                // start MainActivity2 a second time.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Clears this task's activities so the countdown screen is not left on the back
                // stack.
                finishAffinity();

            }

        }.start();


        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue does nothing while the countdown runs, so only one timer counts down.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                // Dismissing the dialog does not clear this flag, so the countdown stays stopped
                // until the continue button is pressed.
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown before the chooser opens.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continua = findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while not paused is ignored.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clears both flags so the new timer's ticks are not cancelled at once.
                isCanceled = false;

                // Each resume starts a new countdown from the saved time instead of restarting the
                // old one. The old timer is cancelled first.
                long millisInFuture = timeRemaining;
                // Cancels the earlier timer, which may already have cancelled itself on a paused
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(millisInFuture, 100) {


                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scales by the full 50 s, so resuming at 20000 ms shows 40
                            // rather than refilling to 100.
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);

                            timeRemaining = millisUntilFinished;

                        }

                    }

                    public void onFinish() {
                        // Same guard and navigation as the first timer's finish.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });


        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the timer stops and its onFinish cannot also open
                // MainActivity2 after this navigation.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike the countdown's finish, which clears the
                // whole task.
                finish();


            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity2, cancelling
                // the timer as the left arrow does.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });



        // The ad is shown only from the close dialog's leave button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Starts loading the next ad each time one is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }

        });

        // Starts the first load during setup, before the leave button can call show.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible; the countdown is left as it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the close-routine dialog as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The close icon only dismisses; isPaused stays true.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Clears the task, opens Clase6Nivel3Entreno14 and tries to show the
                    // interstitial, then sets isCanceled so the timer stays stopped.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismisses like the close icon; resuming still needs the screen's continue
                    // button.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request with DEVICE_ID as a test device and loads it into the shared interstitial;
     * used at setup and after each ad closes.
     */
    private void requestNewInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads a test-device banner request into the bottom banner; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest bannerAdBR = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerAdBR);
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
        // Resumes the banner's ad activity with the activity; the null check covers calls before
        // onCreate has set the field.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's ad activity while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest timer so no tick or finish runs after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
