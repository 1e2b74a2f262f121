/*
 * Runs a 40-second rest countdown before the next exercise of a workout sequence, then opens
 * MainActivity14. onCreate builds the whole screen: it loads the upcoming exercise's gif, wires
 * the buttons, starts the countdown and requests the ads. Pausing never stops the timer directly.
 * Buttons set isPaused or isCanceled, each tick checks those flags and cancels itself, and
 * onFinish returns early, so no navigation happens. Resuming builds a new timer from
 * timeRemaining, the last value a tick stored. Speech and whistle cues are each skipped when the
 * "voz" or "pito" preference is false; both default to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen that shows the coming exercise while the countdown runs, with controls to pause,
 * resume, skip forward or back, share, or leave the routine.
 */
public class Pause_14 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Soft pause flag that many handlers set; the running timer sees it on its next tick and stops
     * itself, and only the continuar button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through prev, next or the exit dialog, so a timer still alive cannot finish
     * and launch MainActivity14 on top of the chosen screen.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left at the last unpaused tick; continuar restarts from this value, so a pause
     * costs at most one tick of progress.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Rest length in seconds, used for the start time and as the divisor that scales the progress
     * bar.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Spoken when moving back, naming the previous exercise; ejercicioName names the upcoming one
     * and is spoken on finish and next.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(Pause_14.this);
            }
        });

        // Both names and the description come from string resources, so the speech and titles
        // follow the device language.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the gif asset cannot be read, the view is left without an image and the rest of the
        // screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Final copies let the anonymous click listener below read the values when the detail
        // screen is opened.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Any screen opened over this one, such as the detail activity, marks the rest as
                // paused, so the countdown does not run out behind it.
                isPaused = true;
                Intent i = new Intent(Pause_14.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds gives 40000 ms below; the same 40 scales the progress, so 40000 / (40 * 10) =
        // 100 at the start and 20000 / 400 = 50 halfway.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite visual direction as the
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is started here, before any cue is queued on finish or from a button.
        ttsManager.init(Pause_14.this);

        long millisInFuture = duration * 1000;
        // The helper timer is given the total milliseconds and a 100 ms interval argument; the
        // instance is kept in countDownTimer so continuar and onDestroy can cancel it.
        countDownTimer = new CountDownTimer(millisInFuture , 100) {
            public void onTick(long millisecondsUntilDone) {
                // The pause check happens here rather than in the buttons: this timer cancels
                // itself on the first tick after a flag is set.
                if (isPaused || isCanceled) {
                    this.cancel();
                }
                else {
                    // Integer division truncates, so 39950 ms shows "39" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisecondsUntilDone / 1000));
                    int val = (int) (millisecondsUntilDone / (duration * 10));
                    progressBar.setProgress(val);
                    timeRemaining = millisecondsUntilDone;
                }
            }

            public void onFinish() {
            // Guards against a timer that reaches zero between a flag being set and its next tick.
            if (isPaused || isCanceled) return;
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent ejercicios = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(ejercicios);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's stack, so back from MainActivity14 will not
                // return to this rest screen.
                finishAffinity();
            }
        }.start();


        // Atras Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog class shows the dialog; the reference is not used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                // Pausing while the exit prompt is up means dismissing it leaves the rest paused
                // until continuar is pressed.
                isPaused = true;
            }
        });


        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing opens an outside chooser, so the rest is paused for the same reason as
                // the info screens.
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //Boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a running countdown is never replaced by a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The restart length is the last stored tick; for example, a pause at 23400 ms
                // restarts a 23400 ms timer and the bar resumes at 23400 / 400 = 58.
                long millisecondsUntilDone = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before the replacement is created, in case it has
                    // not yet run the tick that cancels it.
                    countDownTimer.cancel();
                }
                // This timer repeats the original callbacks; the duration field, not the shorter
                // restart length, still scales the bar, so progress stays on the 0 to 100 scale of
                // the full rest.
                countDownTimer = new CountDownTimer(millisecondsUntilDone, 100) {
                    public void onTick(long millisecondsUntilDone) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisecondsUntilDone / 1000));
                            int val = (int) (millisecondsUntilDone / (duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining = millisecondsUntilDone;
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a pause or cancel set after the last tick
                        // still blocks navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent ejercicios = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(ejercicios);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Boton Pausa y voz stopAnimation
        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        //Boton Anterior
        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops on its next tick and cannot finish
                // after the activity changes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent ejercicio = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, is used here, so only this activity is closed when
                // stepping back to MainActivity13.
                finish();
            }
        });


        //Boton Siguiente
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward lands on the same MainActivity14 that a completed countdown
                // opens, just without the whistle or progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent ejercicio = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //AdMob Insterstial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        if (mInterstitialAd.isLoaded()){
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each close, so a later show has one ready.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The gif starts again whenever the activity becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit prompt as the close button instead of leaving, and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Modal exit prompt; all of its work happens in the constructor, which shows the dialog as its
     * last step.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means tapping outside or pressing back dismisses it like buttonCerrar;
            // the countdown stays paused in all these cases.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The task is cleared before the plan screen starts, so that screen becomes
                    // the only one left; isCanceled then blocks any late timer finish.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                    mInterstitialAd.show();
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


    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Both the banner and the interstitial requests register DEVICE_ID as a test device.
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
        // The null check only matters if a lifecycle call comes before onCreate assigned the
        // banner.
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
        // Cancelling here stops any tick or finish callback from touching views or starting
        // activities after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The test device is registered on each request, the same as the banner's.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
