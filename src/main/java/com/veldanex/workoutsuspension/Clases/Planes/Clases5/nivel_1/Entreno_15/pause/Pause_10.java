/*
 * Runs the 40-second rest screen that comes before the workout's next exercise. It shows that
 * exercise's title and GIF and counts down on a text label and a progress bar, ticking every 100
 * ms. Pausing works through shared flags: the info, share, close, back and pause actions set
 * isPaused, and the running timer cancels itself on its next tick, storing the time left in
 * timeRemaining. Tapping continuar builds a fresh timer from timeRemaining. When a timer finishes,
 * it optionally whistles and speaks the exercise name, then opens MainActivity10 and closes the
 * task's stack. The left and right arrows jump straight to MainActivity9 or MainActivity10. A
 * bottom banner and an interstitial ad are loaded here, and the interstitial is shown when the
 * user leaves the routine from the exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    /**
     * Rotated in onCreate and set from the remaining time on each tick.
     */
    private ProgressBar progressBar;
    /**
     * Full rest length in seconds; it stays the divisor for the progress value even after a
     * resume, so the bar keeps its scale.
     */
    private int duration;
    private TextView textView;

    /**
     * ejercicio0Name is the previous exercise (spoken when going back), ejercicioName the upcoming
     * one shown and spoken here; the other three feed the detail screen and the GIF view.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the interstitial and the banner requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // TTS for spoken exercise name
    private TTSManager ttsManager = null;
    /**
     * Set by every action that covers or leaves the screen and cleared only by the continuar
     * button; running timers poll it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when navigating away or exiting, so a timer still alive neither ticks on nor fires its
     * finish actions; continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen while running, used as the starting length of the timer
     * that continuar creates.
     */
    private long timeRemaining = 0;

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * of which count as on when never set.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before inflating, so the layout is only built in one orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the countdown and opens the workout's exercise list dialog; closing
        // that dialog does not resume the timer, which waits for continuar.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(Pause_10.this);
            }
        });

        // Resource z64 names the exercise before this rest and z65 the one after it; only z65's
        // description and GIF are used on this screen.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Tints the ejer10 marker with colorRojo through SRC_IN, so the icon keeps its shape and
        // takes only the red color.
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer10);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies freeze the detail values as they are at this point for the listener below,
        // whatever the fields hold later.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the rest and opens DetailActivityClases, passing the values
        // under the keys "titulo", "desc", "gif" and "video" that the detail screen reads.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause duration in seconds
        duration = Integer.parseInt("40");

        // Assign progressBar and textView variable
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain toward the opposite side from its default
        // direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Init TTS engine
        ttsManager = new TTSManager();
        // One TTS manager is created per screen and shared by every handler that speaks.
        ttsManager.init(this);

        // Start pause timer
        long mills = duration * 1000;
        // Ticks every 100 ms, so the label and bar update ten times a second and a pause takes
        // effect within about 100 ms.
        countDownTimer = new CountDownTimer(mills, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel takes effect here, on the next tick, because the handlers only
                // set flags and do not stop the timer themselves.
                if(isPaused || isCanceled)
                {
                    cancel();
                }
                else{
                    // Update the countdown text and progress
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing the remaining ms by duration*10 turns it into a percentage of the
                    // full rest: with duration 40 the divisor is 400, so 40,000 ms gives 100,
                    // 25,000 ms gives 62 (62.5 truncated) and 300 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards the case where a flag was set after the last tick, so a screen that was
                // paused or left does not still jump to the next exercise.
                if (isPaused || isCanceled) return;
                if(Pause_10.this.sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(Pause_10.this.sharedPref.getBoolean("voz", true)){
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this rest screen together with the activities below it in
                // the task, so the workout screens do not pile up behind the next exercise.
                finishAffinity();
            }

        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; choosing to continue in the dialog only
                // dismisses it, and the timer stays stopped until continuar is tapped.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, so the countdown does not run out while the chooser or the
                // target app covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only while paused, so tapping it during a running countdown cannot start a
                // second timer alongside the first.
                if (!isPaused) return;
                if(Pause_10.this.sharedPref.getBoolean("voz", true)){
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue the timer
                long mills = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mills, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the countdown text and progress
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so resuming at 25,000 ms puts
                            // the bar back at 62, where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextExercise = ejercicioName;
                            ttsManager.initQueue(nextExercise);
                        }
                        progressBar.setProgress(0);

                        // Same end step as the first timer: open MainActivity10 with no transition
                        // animation and close this task's stack.
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing freezes the GIF and sets the flag; the running timer stops itself on its
                // next tick, and timeRemaining keeps the value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if(Pause_10.this.sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer, which keeps running until its
                // next tick, neither updates the screen nor fires its finish actions.
                isPaused = true;
                isCanceled = true;
                if(Pause_10.this.sharedPref.getBoolean("voz", true)){
                    String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity, so earlier
                // activities in the task stay open.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead works like the timer's own finish but without the whistle, and it
                // closes only this activity.
                isPaused = true;
                isCanceled = true;
                if(Pause_10.this.sharedPref.getBoolean("voz", true)){
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, another one is requested, so a loaded ad is ready
        // for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load starts during onCreate; it is only shown when the user
        // leaves the routine from the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, and onStop stops it, so the
        // animation only runs while the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly: it shows the same exit dialog and pauses the rest.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its buttons can call the activity's finishAffinity and startActivity and
     * can reach mInterstitialAd and isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the routine closes the task's stack, returns to
                    // Clase5Nivel1Entreno15, shows the interstitial and marks the timer cancelled
                    // so it cannot open the next exercise.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(Pause_10.this.getApplicationContext(), Clase5Nivel1Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Continue only closes the dialog; the countdown stays paused until continuar is
            // tapped on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The banner request uses the same test device as the interstitial and is sent once, when
        // the screen is created.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner is paused and resumed along with the activity, so it only runs while this
        // screen is in the foreground.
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
        // Cancelling here stops a timer still counting after the activity is destroyed from firing
        // onFinish and opening MainActivity10.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
