/*
 * Runs a 35-second rest countdown for a suspension-training routine, with an exercise title, a
 * looping GIF, a banner ad and an interstitial ad. One CountDownTimer updates the seconds text and
 * the progress bar. Pausing only sets the shared paused and canceled flags, which the timer
 * callbacks check, and Continue replaces the timer with a new one that starts from timeRemaining.
 * When time runs out the screen may whistle and speak the exercise name, then opens MainActivity2
 * and clears the task. Previous and Next jump straight to MainActivity1 or MainActivity2, and
 * Close or Back opens a dialog that can leave for Clase6Nivel2Entreno7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Both ad requests pass this to addTestDevice, so the device with this id is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 35 in onCreate; both timers also use it as the base of
     * the progress calculation.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every pause-like action and cleared only by Continue; while it is true, each tick
     * cancels the timer and onFinish returns without navigating.
     */
    private boolean paused = false;
    /**
     * Set when the screen is being left, so a timer still running stops itself instead of opening
     * MainActivity2 as well.
     */
    private boolean canceled = false;
    /**
     * Milliseconds left at the last unpaused tick; Continue uses it as the length of the new
     * timer.
     */
    private long timeRemaining = 0;
    /**
     * Holds the running timer so Continue can cancel it before replacing it, and so onDestroy can
     * stop it.
     */
    private CountDownTimer countDownTimer;
    private TTSManager ttsManager = null;
    /**
     * Spoken by the Previous button, while ejercicioName is spoken on finish and by Next.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown through the flag alone, so it can be
                // resumed later with Continue.
                gifImageView.stopAnimation();
                paused = true;
                new DialogInfoClases6Nivel2Entreno7(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        // Asset file name, used both to load the GIF below and as an extra for the detail screen.
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        // The shared layout has markers up to ejer15, and this screen hides 11 to 15.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory. If it can't be opened, the exception is swallowed
            // and setBytes and startAnimation are skipped, so the view simply stays without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red colour.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView rutinas = findViewById(R.id.image);
        rutinas.setImageResource(R.drawable.clases_b_06);

        LinearLayout linearLayout;
        linearLayout = findViewById(R.id.info);
        // The anonymous click listener below captures these values, so they are copied into final
        // locals.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving for the detail screen stops the countdown from opening
                // MainActivity2 while the user reads.
                paused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Se carga el anuncio en el AdView
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Loads the banner and attaches its listener; mBottomBanner must be assigned first.
        setUpBottomBanner();

        // This local shows the "prepare" label. The field with the same name is the timer text,
        // which is why it is assigned through this and used as Pause_2.this.textView in the
        // timers.
        TextView textView = findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as the progress
        // value drops.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        // The TTS engine is set up before the timer starts so that onFinish and the buttons can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 s gives 35000 ms, with a tick every 100 ms.
        long millisInFuture = (duration) * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pausing only sets the flags, so each tick checks them and the timer cancels
                // itself once paused or canceled is set. timeRemaining is therefore the
                // last value seen before the pause, accurate to about one 100 ms tick.
                if (!paused && !canceled) {
                    Pause_2.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a share of the full duration: 35000 / (35 * 10) = 100 at
                    // the start, and 17500 / 350 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    Pause_2.this.progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // A timer that ends after a pause or cancel must not navigate, since Continue or a
                // navigation button now owns what happens next.
                if (paused || canceled) return;
                // Whistle and voice are both on unless the "pito" or "voz" preferences are
                // explicitly false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = ejercicioName;
                    ttsManager.initQueue(voz1);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from MainActivity2 won't return to the pause screen.
                finishAffinity();
            }
        }.start();

        //Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first. The flag then stops the countdown, and the countdown
                // stays paused even if the user picks "continue" in the dialog, until the Continue
                // button is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                paused = true;
            }
        });

        //Compartir rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                paused = true;
                // Shares the app's store page as plain text through the system chooser, pausing
                // the countdown while the user is away.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String subject = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Botón continuar
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Continue only acts while paused, and it cancels the earlier timer before it starts
        // another, so only one timer runs and opens MainActivity2.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!paused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz1);
                }
                gifImageView.startAnimation();
                paused = false;
                canceled = false;
                // Resumes from the last recorded tick. For example, a pause at 17.5 s gives a new
                // 17500 ms timer.
                long millisInFuture2 = timeRemaining;
                long countDownInterval2 = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture2, countDownInterval2) {
                    public void onTick(long millisUntilFinished) {
                        if (!paused && !canceled) {
                            Pause_2.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, not the resumed length, so the
                            // bar continues from where it stopped instead of jumping back to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            Pause_2.this.progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (paused || canceled) return;
                        // Same finish path as the first timer: optional whistle and voice, then
                        // MainActivity2 with the task cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz1 = ejercicioName;
                            ttsManager.initQueue(voz1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flags change here. The running timer notices them at its next tick and
                // cancels itself, leaving timeRemaining at the last shown value.
                paused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz1);
                }
            }
        });

        //Botón anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = true;
                // Both flags are set so that the running timer can neither update the views nor
                // fire its own navigation after this jump.
                canceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = ejercicio0Name;
                    ttsManager.initQueue(voz1);
                }
                Intent mainIntent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //Botón siguiente
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = true;
                canceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = ejercicioName;
                    ttsManager.initQueue(voz1);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so the next show has a new one to display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //AD
    }
    //OnCreate end

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever the state of the
        // paused flag.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown itself is paused only
        // through the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly. It pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        paused = true;
    }

    //Container dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog, so callers just create an instance
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog. The
                    // countdown stays paused until the main Continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the task and opens the routine's overview screen, then shows the
                    // interstitial over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));
                    mInterstitialAd.show();
                    // Marks the countdown as canceled so the timer, already paused by the caller,
                    // can never navigate later.
                    canceled = true;
                }
            });
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that includes the test device id and loads the interstitial; it is called
     * once in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        // Same request setup as the interstitial, applied to the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the banner trigger nothing
        // here.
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
        // The null check covers lifecycle calls that run before onCreate has assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the activity isn't in the foreground matches the resume
            // call above.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from ticking or finishing after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }
}
