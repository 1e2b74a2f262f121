/*
 * Shows a 65-second rest countdown before one exercise of a workout plan, with the exercise title,
 * an animated GIF read from the app assets, a banner ad and spoken cues. The timer is gated by two
 * shared flags, isPaused and isCanceled. Controls that interrupt or leave the screen set isPaused,
 * the tick handler then cancels its timer, and timeRemaining keeps the last remaining time so the
 * continue button can start a fresh timer from that point. When a timer ends without a pause, it
 * optionally whistles and speaks the exercise name, then opens MainActivity12 and finishes the
 * task's activities with this affinity. Back and close open a confirmation dialog whose exit
 * button returns to the plan screen and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Shows the whole seconds left, written on every unpaused tick.
     */
    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Rest length in seconds. It sets the first timer's length and is also the divisor that maps
     * remaining milliseconds to progress in both tick handlers.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken only when the left arrow goes back. ejercicioName is the title, and
     * it is spoken when the timer finishes or the right arrow is pressed.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;

    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * isPaused stops counting without leaving the screen. isCanceled is also set when the user
     * leaves, so a late onFinish cannot open a second screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It stays 0 until the first tick has stored a
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Like the other interrupting controls, this freezes the GIF and pauses the
                // countdown before the info dialog appears.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno12(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView getEjercicio = findViewById(R.id.titulo);
        getEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF stays empty if the asset cannot be read
        }

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and replaces its colour with the red resource.
        ejer.setColorFilter(ContextCompat.getColor(Pause_12.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);

        // These local copies are captured by the click listener below, which passes them as extras
        // to the detail screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //Intent al Detalle del ejercicio
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(Pause_12.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_12.this);

        // Gives 65 seconds, so the timer below runs 65000 ms.
        duration = Integer.parseInt("65");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_12.this);

        long timerDuration = duration*1000;
        // Milliseconds passed to the helper timer as its check interval.
        long checkInterval = 100;
        countDownTimer = new CountDownTimer(timerDuration, checkInterval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 64999 ms shows as 64 and the last second
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The divisor is duration*10 = 650, so 65000 ms gives 100, 32500 ms gives 50
                    // and values under 650 ms give 0. The bar falls from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                // The pause flag only takes effect here, on the next tick, which stops this timer.
                // Continue replaces it with a new one.
                cancel();
                }
            }

            public void onFinish() {
                // If the screen was paused or left just before the end, this skips the sound,
                // speech and navigation.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences count as true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_12.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicioName;
                    ttsManager.initQueue(newString);
                }
                progressBar.setProgress(0);
                Intent detail = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(detail);
                overridePendingTransition(0,0);
                // finishAffinity also removes the activities below this one in the task that share
                // its affinity, so the next exercise starts without a back stack.
                Pause_12.this.finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the confirmation dialog pauses the countdown. Dismissing the dialog with
                // close or continue leaves isPaused true, so the countdown stays stopped until the
                // continue button is tapped.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first, because the chooser covers this screen while the timer
                // would otherwise keep running.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only after a pause, so a tap during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;
                // The spoken resume cue respects the same "voz" preference as the other cues.
                if (sharedPref.getBoolean("voz", true)) {
                    String newString = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(newString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long Duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining, not from the full duration. Progress still
                // divides by the original duration, so the bar continues from where it stopped;
                // for example, 20000 ms left resumes at 30.
                countDownTimer = new CountDownTimer(Duration, checkInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // This handler mirrors the first timer's end, so a resumed countdown leads
                        // to the same next screen.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_12.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String newString = ejercicioName;
                            ttsManager.initQueue(newString);
                        }
                        progressBar.setProgress(0);
                        Intent detail = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(detail);
                        overridePendingTransition(0,0);
                        Pause_12.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String newString = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(newString);
                }
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any pending tick or finish of the current timer do
                // nothing once this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicio0Name;
                    ttsManager.initQueue(newString);
                }
                Intent detail = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(detail);
                overridePendingTransition(0,0);
                // Unlike a natural finish, finish() closes only this activity and leaves earlier
                // activities in the back stack.
                Pause_12.this.finish();
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward goes to the same screen the timer would open, but without the
                // whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicioName;
                    ttsManager.initQueue(newString);
                }
                Intent detail = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(detail);
                overridePendingTransition(0,0);
                Pause_12.this.finish();
            }
        });

        // The interstitial is loaded here in advance so the dialog's exit button can show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Interstitial ad listener to allow specifying code block to execute when
        // interstitial ad is closed.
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
        // The GIF animates again whenever the activity becomes visible, even when the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly. It pauses the countdown and asks for confirmation through
        // the same dialog as the close button.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a test-device ad request, loads it into the bottom banner and attaches an ad listener
     * whose callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Create ad request to specify ad parameters (i.e. which device is testing etc).
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Begin loading the ad into the ad view.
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
            // The banner is resumed and paused along with the activity lifecycle. The null checks
            // cover a call that comes before onCreate has found the view.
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
        // Cancelling here stops a running timer from opening the next exercise after this activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed. Callers do not keep the
     * instance, so the dialog's own listeners hold all of its behaviour.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button just dismisses the dialog, and the countdown stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's activities with this affinity, opens the plan screen and
                    // then shows the interstitial. isCanceled keeps any pending timer callback
                    // from navigating afterwards.
                    Pause_12.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like close, continue only dismisses the dialog, and resuming still needs the
                    // on-screen continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
