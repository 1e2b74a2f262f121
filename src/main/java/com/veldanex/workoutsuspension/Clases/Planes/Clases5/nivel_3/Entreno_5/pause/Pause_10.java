/*
 * Runs a 50-second countdown screen that shows a name, a GIF, a link to a detail screen and a
 * banner ad. When the countdown ends, it plays a whistle and speaks a name if those preferences
 * are on, then opens MainActivity10. Two shared flags drive the flow: pause, info, share, close
 * and back set isPaused, each tick cancels the timer when isPaused or isCanceled is set, and
 * onFinish returns early under either flag. The continue button builds a fresh timer from
 * timeRemaining, the last value recorded by a tick. The left and right arrows leave at once for
 * MainActivity9 or MainActivity10, and the exit dialog can go back to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before the timer starts, because onFinish and several
     * buttons queue speech through it.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicioName is shown as the title and spoken on finish or on right; ejercicio0Name is
     * spoken only when going left to MainActivity9. The info dialog lists z32 directly before z64,
     * the same pair used here.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Total countdown in seconds, also used as the base of the divisor that maps milliseconds to a
     * 0 to 100 progress value.
     */
    private int duration;
    /**
     * Set by every control that interrupts the countdown and cleared only by continue. While it is
     * true, the next tick cancels the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog's leave button, and cleared only by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which continue uses as the new timer length.
     * It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens; the countdown stays stopped after the
                // dialog closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(Pause_10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the screen runs without animation and the countdown below
        // is unaffected.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // sin gif se sigue sin animación
        }

        ImageView imageView = findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in the given color.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_05);

        // These final copies fix the values passed to the detail screen at the moment the listener
        // is created.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown from finishing and moving on while the detail
                // screen is open.
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 50, so durationInMillis below becomes 50 000.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its filled part shrinks from the opposite end
        // as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed as an int and then widened to long: 50 * 1000 = 50 000.
        long durationInMillis = duration * 1000; // Duración en milisegundos
        // Ticks every 100 ms. Each unpaused tick both updates the display and records
        // timeRemaining for a later resume.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 49 950 ms shows 49 and the last
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 50 the divisor is 500, so 50 000 ms gives 100, 25 000 gives 50
                    // and 499 gives 0, the percentage of time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled tick stops this timer instead of updating it, so
                    // timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a finish that arrives after a pause or after navigation from doing
                // anything.
                if (isPaused || isCanceled) return;
                // Both preference keys default to true, so the whistle and the voice play unless
                // the user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent nextIntent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so going back from MainActivity10 does not return here.
                finishAffinity();
            }
        };

// Iniciar el temporizador
        countDownTimer.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown. The dialog's Continuar button only
                // dismisses it, so the user must still press continue to resume.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // A spoken cue is queued before the new timer starts.
            if (!isPaused) return;
            if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // Reanudar el temporizador del ejercicio
            long remainingTime = timeRemaining;
            // Cancels the earlier timer object before the field is pointed at a new one.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Continue does nothing while the countdown runs, so only one timer counts down.
            countDownTimer = new CountDownTimer(remainingTime, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Uses the same tick logic as the first timer, with progress still scaled
                        // by the full duration, so resuming at 20 000 ms shows 40.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                        ttsManager.initQueue(ejercicioName);
                    }
                    progressBar.setProgress(0);
                    Intent nextIntent = new Intent(Pause_10.this, MainActivity10.class);
                    startActivity(nextIntent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            };
            // Iniciar el temporizador
            countDownTimer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            gifImageView.stopAnimation();
            // Pause only sets the flag; the running timer stops itself on its next tick.
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
              String pausa = getResources().getString(R.string.sn_pause);
              ttsManager.initQueue(pausa);
            }
          }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops any running timer on its next tick,
                // so it cannot finish and open MainActivity10 after this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent leftIntent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(leftIntent);
                overridePendingTransition(0,0);
                // finish() closes only this screen, unlike finishAffinity in onFinish, so the
                // screens below it stay in the back stack.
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
                    ttsManager.initQueue(ejercicioName);
                }
                // Right skips the rest of the countdown and opens the same screen onFinish would,
                // but without the whistle.
                Intent rightIntent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(rightIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen returns to the foreground, even if the countdown
        // is still paused; the timer itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Like the close button, it opens the exit dialog and pauses
        // the countdown.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can set isCanceled and call finish and startActivity on the
     * enclosing activity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the timer cancelled before leaving. Otherwise a running timer could
                    // still finish and start MainActivity10 over the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving returns to the plan screen rather than to MainActivity9 or
                    // MainActivity10.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Set up the bottom banner ad
     */
    private void setUpBottomBanner() {
        // Each request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events have no effect on the countdown.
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
        if (mBottomBanner != null) {
            // The banner's resume and pause follow the activity's own onResume and onPause.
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
        // Cancelling here stops a timer that would otherwise keep ticking and could call
        // startActivity after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
