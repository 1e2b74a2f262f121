/*
 * Runs a 40-second rest countdown between exercises in a guided workout, showing the next
 * exercise's animation and title while a progress bar and a seconds counter run down. Every
 * control flips the shared isPaused and isCanceled flags, and each timer tick reads them, so
 * pausing, leaving or closing stops the countdown at its next tick. Resuming builds a fresh timer
 * from timeRemaining, the last value a tick recorded. When a countdown ends unpaused it optionally
 * whistles and speaks the exercise name, then opens the next exercise screen and clears this task.
 * Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("FieldCanBeLocal")
public class Pause_6 extends AppCompatActivity {
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the rest; a tick that sees it true cancels its own
     * timer, and the resume button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer cTimer;
    /**
     * Set when the user leaves the screen for good, so a late tick or finish callback does nothing
     * and does not open the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a running tick saw, used as the length of the replacement timer
     * after a pause.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Rest length in whole seconds; the timer multiplies it by 1000 and the progress formula
     * divides by ten times it.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicio0Name;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is only shown upright.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the animation and the countdown; nothing here resumes
        // them, so the user must press the resume control afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno17(Pause_6.this);
            }
        });


        // ejercicio0Name is spoken when going back a step, while ejercicioName is the title, the
        // detail screen's data and the phrase spoken when moving forward.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";


        // The shared layout has slots for up to fifteen exercise markers; the last five are hidden
        // for this workout.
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
        // Reads the whole asset into memory because the GIF view takes raw bytes; if opening the
        // asset throws, the exception is swallowed and the view gets no animation.
        try{
            byte[] bitmapArray;
        bitmapArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bitmapArray);
            gifImageView.startAnimation();
        }catch(IOException e){
        }

        // Tints this marker red with SRC_IN, so only the icon's shape takes the colour.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copied into final locals so the click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1=ejercicioGif;
        final String video1=ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses before opening the detail screen so the countdown does not run out and
                // jump ahead while the user is reading.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A fixed 40-second rest, parsed from a literal string.
        duration = Integer.parseInt("40");


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar appears to drain from the opposite side as progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration*1000 ms (40000) with a tick every 100 ms.
        cTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {

                // The flags are checked on every tick rather than by the controls cancelling the
                // timer themselves, so a pause takes effect within one tick.
                if (!isPaused && !isCanceled) {
                                        // Integer division floors the seconds, so 39999 ms shows
                                        // 39.
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        // Maps the remaining time to 0..100 for the 40-second
                                        // rest: 40000 / (40*10) = 100, 20000 / 400 = 50, and 399 /
                                        // 400 = 0.
                                        int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                                        
                                                            // Saved on each tick so a resumed timer can start
                                                            // from where this one stopped, accurate to one tick
                                                            // of 100 ms.
                                                            timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here; timeRemaining keeps the value from the last
                    // unpaused tick.
                    cancel();

                }
            }
            public void onFinish() {
                // Guards against a finish arriving after the user paused or left, which would
                // otherwise open the next exercise anyway.
                if (isPaused || isCanceled) return;

                // Both cues default to on when the preference has never been written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ditext = ejercicioName;
                    ttsManager.initQueue(ditext);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this,
                        com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity6.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                // Clears this activity and those below it in the task, so the next exercise screen
                // is the only one left.
                finishAffinity();
            }
        };

        cTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the exit dialog and pauses; the dialog's continue button only dismisses
                // it, so the countdown stays paused until the resume control is used.
                new DialogCerrarRutina(Pause_6.this);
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

                // Pauses, then offers a plain-text app link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Pause_6.this.startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps while running cannot start a second
                // timer alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ditext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ditext);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer before replacing the reference, so at most one timer
                // from this handler keeps ticking.
                if (cTimer != null) {
                    cTimer.cancel();
                }
                // The replacement timer repeats the original callbacks but runs for timeRemaining;
                // the progress formula still divides by the full duration, so the bar continues
                // from its paused level, e.g. 25000 ms resumes at 62.
                cTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                        int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                                                        
                                                                                timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ditext = ejercicioName;
                            ttsManager.initQueue(ditext);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this,
                                com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition (0, 0);
                        finishAffinity();
                    }
                };
                cTimer.start();

            }
        });

        // Pausing only sets the flag; the running timer cancels itself on its next tick.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ditext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ditext);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the current timer before switching to the previous
                // exercise screen; finish() only closes this screen rather than the whole task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ditext = ejercicio0Name;
                    ttsManager.initQueue(ditext);
                }

                Intent intent = new Intent(Pause_6.this,
                        com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity5.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest and goes straight to the next exercise screen, the same target
                // the countdown opens when it finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ditext = ejercicioName;
                    ttsManager.initQueue(ditext);
                }

                Intent intent = new Intent(Pause_6.this,
                        com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity6.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        // prepare intersitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed keeps an interstitial ready for the next exit.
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
        // The GIF animation follows visibility: it starts on onStart and stops on onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Interstitial ad request method
    private void requestNewInterstitial() {
        // Builds a fresh request on each call, so reloading after a close uses a new ad request.
        AdRequest adRequestInterstitial = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }
    //banner ad request method
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // Null-checked because these lifecycle calls forward to the banner only once onCreate has
        // assigned it.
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
        // Stops the countdown so its finish callback cannot open the next screen after this
        // activity is destroyed.
        if (cTimer != null) {
            cTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog built and shown entirely in its constructor; creating an instance
     * is enough to display it, and it reaches the activity's fields and methods directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch behaves like the close or continue buttons: the
            // dialog goes away and the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit clears the task, returns to the workout's overview screen, shows the
            // interstitial and marks the rest as canceled so no timer callback advances the
            // workout.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel1Entreno17.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Only dismisses; resuming is left to the main screen's resume control.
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
