/*
 * Runs a 65-second rest screen between MainActivity7 and MainActivity8. It shows an exercise's
 * title, GIF and detail link, counts down with a seconds label and a progress bar, and opens
 * MainActivity8 when the count reaches zero. Click handlers never stop the timer themselves. They
 * set the shared flags isPaused and isCanceled, and a running timer checks those flags on each
 * tick and cancels itself. Continuing builds a new timer from timeRemaining. Side buttons jump
 * back or forward, and a dialog leaves the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It sets the first timer's total and is also the divisor in the
     * progress formula, so both follow from this one value.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every handler that covers or pauses the screen. A running timer cancels itself on its
     * next tick once this is true, and continuar does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through back, forward or Salir, so no live timer can update views or open
     * MainActivity8 afterwards. Continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until such a tick and is
     * the starting length of the timer continuar builds.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name spoken when going back to MainActivity7, while ejercicioName is spoken when moving
     * forward.
     */
    String ejercicio0Name;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Builds the screen and starts the countdown at once. Every handler wired here works only by
     * changing the shared flags or the timer field, or by starting another activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isPaused before the info dialog opens freezes the countdown on its next
                // tick. Only the continuar button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before the view gets it. If it cannot be opened,
            // the exception is dropped and startAnimation is never reached, so the screen runs
            // without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }


        ImageView ejer = findViewById(R.id.ejer8);

        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it entirely in colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_06);

        final String titulo_Ejer = ejercicioName;
        final String desc_Ejer = ejercicioDesc;
        final String gif_Ejer = ejercicioGif;
        final String video_Ejer = ejercicioVideo;

        LinearLayout info_Ejer = findViewById(R.id.info);
        info_Ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo_Ejer);
                intent.putExtra("desc", desc_Ejer);
                intent.putExtra("gif", gif_Ejer);
                intent.putExtra("video", video_Ejer);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("65");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite end to its
        // default.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // While paused or cancelled, a tick leaves the views and timeRemaining alone and
                // stops this timer. That way the saved time is the value from just before the
                // pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 650, so progress falls from 65000 / 650 = 100 to 0. For
                    // example, 32500 ms left gives progress 50 and a label of 32500 / 1000 = 32.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            // This runs only if the timer was never cancelled. It whistles and announces the next
            // exercise if those preferences are enabled (both default to on), then moves to
            // MainActivity8.
            public void onFinish() {
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // MainActivity8 opens with no earlier screens behind it.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissing this dialog without leaving keeps the screen paused; only continuar
                // restarts the countdown.
                new DialogCerrarRutina(Pause_8.this);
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
                // Pausing first keeps the countdown stopped while the system chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early unless something has paused the screen, so a tap during a running
                // countdown cannot start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // isPaused is already false here, so a still-running old timer would pass its
                // guard again and count alongside the new one. Cancelling it first leaves exactly
                // one timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time. For example, pausing at 40000 ms left starts a
                // 40000 ms timer. Progress still divides by the full duration, so the bar
                // continues from 40000 / 650 = 61 instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguiente = ejercicioName;
                            ttsManager.initQueue(siguiente);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Only stops the GIF, sets the flag and speaks the pause cue. The timer stops itself on
        // its next tick, at most 100 ms later.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(siguiente);
                }
            }
        });


        ImageView backward = findViewById(R.id.left);
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish cannot also open MainActivity8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicio0Name;

                    ttsManager.initQueue(siguiente);
                }

                // Going back opens MainActivity7 and uses finish(), not finishAffinity(), so
                // earlier activities stay on the stack.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This skips the rest and goes straight to MainActivity8 without waiting for the
                // countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anterior = ejercicioName;

                    ttsManager.initQueue(anterior);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded here and reloaded each time it closes; it is shown only from the exit dialog's
        // Salir button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, such as after returning from
     * the detail screen. The countdown is not affected.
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
     * The system back key opens the exit dialog and pauses, instead of closing the activity.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Callers keep no reference, and
     * its buttons act on the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside closes it just as buttonCerrar and
            // buttonContinuar do, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Clears this task's stack, then opens Clase6Nivel1Entreno12 and shows the
                    // interstitial over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                    mInterstitialAd.show();
                    // This stops the countdown at its next tick, so onFinish cannot launch
                    // MainActivity8 after leaving.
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


    /**
     * Setup bottom banner
     */
    private void setUpBottomBanner() {
        // set up ads
        String deviceId = DEVICE_ID;

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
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

    /**
     * Cancelling here keeps a live timer from touching views or opening MainActivity8 once the
     * activity is gone.
     */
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
     * Builds a test-device request and starts loading the interstitial. It is called once from
     * onCreate and again from each onAdClosed.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
