/*
 * Runs a 40-second rest countdown before an exercise in a workout sequence, showing that
 * exercise's title and looping GIF while a seconds label and a progress bar drain. Every timer
 * tick reads a shared pair of flags, isPaused and isCanceled: when either is set, the running
 * timer cancels itself, and only the continuar button clears them and starts a fresh timer from
 * timeRemaining. When a timer finishes unpaused, it may whistle and speak the exercise name,
 * depending on the pito and voz preferences, then opens MainActivity15. The left and right arrows
 * jump straight to MainActivity14 or MainActivity15, and a close dialog can abandon the routine. A
 * banner ad and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Name of the previous exercise, used only when the left arrow speaks it before going back to
     * MainActivity14.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name read into bytes for the GIF view, and also passed as the gif extra to the
     * detail screen.
     */
    String ejercicioGif;
    /**
     * Passed unchanged as the video extra to DetailActivityClases and not used otherwise here.
     */
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; both the timer start and the progress divisor derive from it, so
     * they must keep sharing this value for a full period to map to 100.
     */
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the rest; the next tick sees it and cancels the timer,
     * and onFinish ignores a finish while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left so that no timer can still reach onFinish; only the
     * continuar button clears it, together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, so resuming repeats at most about one 100 ms
     * tick interval of time.
     */
    private long timeRemaining = 0;

    /**
     * Registered as a test device on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait means rotation does not recreate the activity, which would run
        // onCreate again and start a new full countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView dialogInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the GIF and the countdown; continuar is the only control
        // in this class that clears isPaused, so it is needed to resume.
        dialogInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(Pause_15.this);
            }
        });

        // Texts come from string resources, except the GIF asset name and the video id, which are
        // literals.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView ejercicio_name = findViewById(R.id.titulo);
        ejercicio_name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and no animation shows, while
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejercicios = findViewById(R.id.ejer15);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        int resId = R.color.colorRojo;
        // SRC_IN replaces the icon's own colours with colorRojo while keeping its shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), resId),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies for the anonymous listener below, which sends them as the titulo, desc, gif
        // and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // The countdown is paused before the detail screen opens; on return onStart restarts only
        // the GIF, so the timer waits for continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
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

        // Parsed from a literal, giving 40 seconds and 40000 ms below.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part shrinks toward the opposite edge from an
        // unrotated bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is set up before any tick can finish the timer or any button asks it
        // to speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long; at 40 it is 40000.
        long inicioTemporizador = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(inicioTemporizador, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or leaving screen stops its own timer on the next tick rather than at
                // the button press; the guard in onFinish covers a timer that runs out first.
                if(!isPaused && !isCanceled) {
                    // Whole seconds round down, so 39999 ms shows 39 and the label reads 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 400, so progress is 100 at 40000 ms, 50 at 20000 ms and 0
                    // below 400 ms.
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);

                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences count as on when they have never been set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Speaks ejercicioName, the same title shown at the top of this screen.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so pressing back from MainActivity15 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object is not kept, because its constructor shows the dialog; the
                // timer is paused so it cannot run out behind the dialog.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shar = findViewById(R.id.buttonShare);
        shar.setOnClickListener(new View.OnClickListener() {
            // Sharing pauses the countdown like the other overlays, so the timer is still stopped
            // when the chooser returns.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                send.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(send, "Share with"));
            }
        });

        ImageView skip = findViewById(R.id.continuar);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so tapping it during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, because the new timer's ticks and finish check both
                // flags.
                isCanceled = false;

                long inicioTemporizador = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from timeRemaining, because the old one, cancelled
                // first, cannot be restarted. The progress divisor still uses the full duration, so
                // the bar picks up where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(inicioTemporizador, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only raises the flag; the timer stops itself on its next tick, within 100 ms.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself instead of
                // reaching onFinish and opening MainActivity15 as well.
                isPaused = true;
                isCanceled = true;

                // This is the only place ejercicio0Name is spoken.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish rather than finishAffinity, so only this screen leaves the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop this timer before MainActivity15 opens, the same screen onFinish
                // would open.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial loaded here is shown only from the Salir button of the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Each close starts a fresh load so that a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts only the GIF when the screen becomes visible again; the countdown stays as isPaused
     * left it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is hidden; the timer is not touched here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly: it pauses and opens the same close dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        final AdRequest adRequestB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestB);
        // The listener's callbacks are empty, so loading and closing the banner trigger nothing
        // here.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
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
     * An inner class, so its buttons can reach this activity's flags, finishAffinity and the
     * interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like Continuar and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses; the countdown stays paused until the continuar button on the
            // screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set so that a timer still alive cannot reach onFinish and open
                    // MainActivity15 after leaving for the routine screen.
                    dialog.dismiss();
                    // Finishes this activity and those below it with its affinity, then starts the
                    // routine screen Clase4Nivel1Entreno6 and shows the interstitial over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase4Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown at the end of the constructor, after every button has its listener.
            dialog.show();
        }
    }
}
