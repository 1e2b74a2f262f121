/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF, a progress bar, a seconds counter and ad banners. The isPaused and isCanceled
 * flags and the timeRemaining field are shared by the countdown timer and every button listener.
 * Pausing only sets a flag, and the running timer cancels itself on its next tick; resuming builds
 * a new timer from the saved remaining time. When a countdown ends unpaused, it plays a whistle
 * and speaks the exercise name (each per preference), then opens MainActivity8 and closes this
 * screen with finishAffinity. The left and right arrows jump to MainActivity7 or MainActivity8,
 * and the exit dialog returns to Clase5Nivel2Entreno14.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the upcoming
     * exercise. ejercicio0Name is only spoken when the left arrow is pressed.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by the pause, info, share and close actions and cleared only by the continue button;
     * every tick and finish of the timer checks it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the user leaves the screen by an arrow or the exit dialog, so a timer still running
     * cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last unpaused tick and becomes the length of the timer
     * that the continue button creates.
     */
    private long timeRemaining = 0;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoWorkouts = findViewById(R.id.buttonInfoClases);
        buttonInfoWorkouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown before the info dialog is built, so the rest time does not
                // run out while the user reads.
                new DialogInfoClases5Nivel2Entreno14(Pause_8.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z15);

        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        // The same file name is used to load the local GIF and is passed on to the detail screen.
        ejercicioGif = "z78" + ".gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes a byte array, not a
        // stream.
        try {
            InputStream gifInputStream;

            gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // Without the asset the animation is simply not shown
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejerImg = findViewById(R.id.image);
        ejerImg.setImageResource(R.drawable.clases_05);

        LinearLayout ll = findViewById(R.id.info);
        // Final local copies let the anonymous listener below capture the values taken at setup.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ll.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the texts under the keys titulo, desc, gif and video;
                // the countdown stays paused until the user presses continue.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. 40 gives a 40000 ms timer and a divisor of 400 in the progress
        // calculation.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it visually fill from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here, before any timer or button can queue speech.
        ttsManager.init(this);

        // Cancelling before replacing keeps at most one timer referenced by the field, the same
        // pattern the continue button uses.
        if (timer != null) {
            timer.cancel();
        }
        // Ticks every 100 ms for a total of duration * 1000 ms.
        timer = new CountDownTimer(duration * 1000,100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39" and the last partial
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Maps the remaining time to 0–100: with duration 40, 40000 / 400 = 100 and
                    // 20000 / 400 = 50.
                    int porcentajeProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(porcentajeProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause takes effect here, on the first tick after the flag is set (up to
                    // 100 ms later); timeRemaining keeps the last value shown.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a paused or cancelled timer from announcing and moving on to the next
                // screen.
                if (isPaused || isCanceled) return;
                // Both "pito" (whistle) and "voz" (voice) default to enabled when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }
                progressBar.setProgress(0);
                final Intent i;
                i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishing the whole affinity rather than just this activity keeps earlier
                // workout screens from being returned to with back.
                finishAffinity();
            }
        }.start();

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens with the countdown paused, and it stays paused if the
                // dialog is simply closed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store text as plain text through the system share chooser and pauses
                // the countdown first.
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
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start a second, parallel timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;  // Resume the timer
                isCanceled = false;

                if (timer != null) {
                    timer.cancel();
                }
                // The remaining time is reused, but progress is still divided by the full
                // duration, so the bar continues where it stopped: pausing at 25000 ms resumes at
                // 62.
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int porcentajeProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(porcentajeProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard and same next-screen logic as the first timer's onFinish, so
                        // both paths behave identically.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String Name = ejercicioName;
                            ttsManager.initQueue(Name);
                        }
                        progressBar.setProgress(0);
                        final Intent i;
                        i = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                timer.start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer itself stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick, and its
                // onFinish return early, so it cannot open a screen after this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, the one MainActivity7 shows.
                    String Name = ejercicio0Name;
                    ttsManager.initQueue(Name);
                }

                final Intent i;
                i = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is closed here, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }

                final Intent i;
                i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is shown from the exit dialog; after each close the listener requests a
        // new one so it is ready next time.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, made at creation so an ad may be ready before the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Registered as a test device on both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; the listener callbacks are empty.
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
        // Null checks guard the lifecycle calls in case the banner view was not found.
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
        // Cancelling here stops a pending countdown from updating views or starting the next
        // screen after this activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so its buttons can call this activity's finishAffinity, startActivity and
     * interstitial; constructing it builds and shows the dialog at once, and the object is not
     * kept.
     */
    @SuppressWarnings("ConstantConditions")
    private class DialogCerrarRutina {

        /**
         * @param context from activity
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it and leaves isPaused true.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView BtnClose = dialog.findViewById(R.id.buttonCerrar);

            Button BtnSalir = dialog.findViewById(R.id.buttonSalir);

            Button BtnContinuar = dialog.findViewById(R.id.buttonContinuar);

            BtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            BtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The activity stack is cleared before the training overview opens, and
                    // isCanceled stops the paused timer from navigating later.
                    finishAffinity();

                    Context context = getApplicationContext();
                    Intent intent;
                    intent = new Intent(context, Clase5Nivel2Entreno14.class);

                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            BtnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown resumes when the screen's continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
