/*
 * Runs a ten-second "get ready" countdown before the next exercise, showing its title and looping
 * GIF, then opens MainActivity5 when the time runs out. Two shared flags, isPaused and isCanceled,
 * govern every timer: each tick checks them and cancels itself when either is set, and
 * timeRemaining keeps the last remaining time so the continue button can start a fresh timer where
 * the old one stopped. The info, share, close, pause and back actions set isPaused, while the left
 * and right arrows set both flags and jump to MainActivity4 or MainActivity5 at once. The "pito"
 * and "voz" preferences decide whether a whistle sounds and names are spoken, and an interstitial
 * ad is shown when the user quits through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds; it sets both the timer length and the divisor that turns
     * remaining milliseconds into a progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set by every action that interrupts the countdown; the running timer sees it on its next
     * tick and cancels itself, and onFinish returns early while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (arrows or quitting); continue clears it together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinish recorded by a running tick, starting at 0; continue builds its new
     * timer from this value, so a pause before the first tick leaves it at 0.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * ejercicio0Name is the previous exercise, spoken when going left; ejercicioName is the
     * exercise this countdown leads into.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before the info dialog opens; only the continue button resumes it,
        // since that is the one place isPaused is cleared.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        TextView intitulo = findViewById(R.id.titulo);
        intitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read from the app's assets as a byte array, which is the form
            // GifImageView.setBytes takes.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final locals let the anonymous click listener below capture these values for the extras
        // sent to DetailActivityClases.
        final String titulo, info, gif, video;

        titulo = ejercicioName;
        info = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens the exercise detail screen with its
        // title, description, GIF file and video id.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", info);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds gives durationMillis 10000 and, with the 100 ms interval below, about a
        // hundred ticks.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer starts, so it exists by the time onFinish or
        // a button asks it to speak.
        ttsManager.init(this);

        //////NORMAL COUNTDOWNTIMER////////

        long durationMillis = duration * (1000);

        // First countdown; the continue button replaces it with a timer of the same shape when the
        // user resumes.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinish) {

                if (isPaused || isCanceled) {
                    // The timer stops itself from inside the tick, so timeRemaining keeps the
                    // value from the last tick before the pause.
                    cancel();
                } else {
                    // Integer division drops the fraction: 9950 ms shows "9" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinish / 1000));

                    // With duration 10 the divisor is 100, so 7300 ms left gives 73 and 10000 ms
                    // gives 100, a 0 to 100 scale.
                    int percentage = (int) (millisUntilFinish / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinish;
                }
            }

            public void onFinish() {
                // Guards against a pause or exit that lands after the last tick, so the screen
                // does not move on by itself.
                if (isPaused || isCanceled) return;

                // Both sound settings default to true when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = ejercicioName;
                    ttsManager.initQueue(textWeiter);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the next exercise screen is left on its own.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close pauses the countdown before showing the confirm dialog; dismissing the
                // dialog does not resume it.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so tapping continue during a running countdown does not
                // start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is copied before the old timer is cancelled and the new one
                // is built from it.
                long timeRemainingRestart = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each tap on continue starts a new timer. The earlier one is cancelled above, even
                // if it has not yet seen the pause flag, so only this one reaches onFinish.
                countDownTimer = new CountDownTimer(timeRemainingRestart, 100) {
                    public void onTick(long millisUntilFinish) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinish / 1000));

                            // duration is unchanged, so the scale still matches the full ten
                            // seconds: resuming at 4000 ms shows 40.
                            int percentage = (int) (millisUntilFinish / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinish;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textWeiter = ejercicioName;
                            ttsManager.initQueue(textWeiter);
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

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The running timer notices the flag and cancels itself on its next tick, at most
                // one interval later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel on its next tick and its
                // onFinish return early, so it cannot open MainActivity5 after this screen has
                // already moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise by name.
                    String textTraining = ejercicio0Name;
                    ttsManager.initQueue(textTraining);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity call when the
                // countdown completes.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textTraining = ejercicioName;
                    ttsManager.initQueue(textTraining);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The close listener loads a new ad each time one is closed, so the next show has a fresh
        // request behind it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();


        // Set an AdListener.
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
        // The GIF animation follows the activity's visibility; onStart restarts it without
        // changing isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the quit confirmation and pauses instead of calling super, so the back key
        // alone never leaves this screen.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirm dialog for quitting; the close icon and continue button only dismiss it, and the
     * countdown stays paused in both cases.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // close all opened activities
                    dialog.dismiss();
                    // The routine's activities are closed first, then the routine overview
                    // Clase5Nivel2Entreno3 is started fresh from the application context.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));

                    // The interstitial is shown after the overview is started.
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

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device for the banner.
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

    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused and resumed with the activity lifecycle; the null checks cover a
        // lifecycle call before the banner view is found.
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
        // Cancelling here stops a timer still running from updating views or starting
        // MainActivity5 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private void requestNewInterstitial() {
        // Each call builds a new request with the same test device, both on first load and after
        // every closed ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
