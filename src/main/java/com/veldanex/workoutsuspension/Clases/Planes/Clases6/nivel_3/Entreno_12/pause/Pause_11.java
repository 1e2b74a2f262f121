/*
 * Runs a timed rest countdown on the shared exercise layout, then opens MainActivity11 and clears
 * the task behind it. onCreate loads the exercise texts and GIF, starts a CountDownTimer and
 * attaches every click handler. The timers and the handlers share state only through isPaused,
 * isCanceled and timeRemaining. A pausing handler sets isPaused instead of stopping the timer
 * directly, and the running timer cancels itself on its next tick; continue then builds a fresh
 * timer from the last recorded timeRemaining. The arrows and the exit dialog set isCanceled, so a
 * timer still alive cannot also launch an activity, and the interstitial and banner ads are loaded
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise in MainActivity11. It counts down from 55 seconds and then
 * opens that exercise. Side arrows jump to MainActivity10 or MainActivity11.
 */
public class Pause_11 extends AppCompatActivity {
    /**
     * Exercise animation view; the pausing handlers and onStop stop it, while continue and onStart
     * restart it.
     */
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in whole seconds. It is also the base of the progress divisor, so it must not be
     * zero.
     */
    private int duration;
    /**
     * Default preferences, read for the "pito" and "voz" switches; each is treated as on when it
     * has no stored value.
     */
    private SharedPreferences sharedPref;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by every handler that halts the countdown and checked on each tick and in onFinish; only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the left or right arrow or the exit dialog, so a timer still alive
     * cannot reach its finish steps; continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; continue restarts
     * the countdown from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Texts and asset names for the exercise shown here; ejercicio0Name is only spoken by the left
     * arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Created and initialised in onCreate before the timer starts, because the finish steps and
     * several buttons queue speech on it.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and it stays paused until continue
                // is pressed.
                gifImageView.stopAnimation(); isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(Pause_11.this);
            }
        });


        // The same values feed the title, the GIF, the details screen extras and the spoken name.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";


        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into memory and handed to the view as bytes. If it cannot be
        // opened, the IOException is caught, no animation is shown and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejercicio = findViewById(R.id.ejer11);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

            // Final local copies that the listener below captures, holding the values as they are
            // at this point.
            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String g = ejercicioGif;
            final String v = ejercicioVideo;


            final LinearLayout cuadroclick = findViewById(R.id.info);
            cuadroclick.setOnClickListener(new View.OnClickListener() {
                //Clicking on layout opens the exercise details screen
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // The details screen pauses the countdown, and returning from it does not
                    // resume the countdown by itself.
                    isPaused = true;
                    Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        // Sets the label above the countdown from the preparate resource.
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is kept as text and parsed to 55.
        String sec = "55";
        duration = Integer.parseInt(sec);
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so on screen the bar changes from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 = 55000 ms, with a tick requested every 100 ms.
        long time = (duration * 1000);
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer calls cancel() from inside its own tick, so a pause
                // takes effect within about one 100 ms interval.
                if (!isPaused && !isCanceled){
                // Integer division truncates, so 54900 ms shows 54.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Scales the time left to a 0 to 100 value: 55000 / (55 * 10) = 100 at the start,
                // 27500 / 550 = 50 halfway, and 0 at the end.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a timer that reached its end while paused or cancelled; without
                // this check, leaving by an arrow could still open MainActivity11.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken exercise name each play only when their preference is
                // true or unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                // Zero animation resources make the switch to the next screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity clears the whole task stack, so back from MainActivity11 does not
                // return here.
                finishAffinity();
            }

        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's own continue button only dismisses it, so after closing it the
                // countdown stays paused until the screen's continue control is used.
                new Pause_11.DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused = true;
                // Offers a store link as plain text through the system chooser; the countdown is
                // paused first and stays paused on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;


                // Speaks the resume cue before the flags are cleared and a new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, after a pause at 31400 ms the new timer counts down from 31400, and
                // because duration still sets the scale, the bar resumes at 31400 / 550 = 57.
                long remainingTime = timeRemaining;
                // The old timer has normally cancelled itself at a paused tick already; cancelling
                // it again here covers a pause with no tick since.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard and finish steps as the first timer, so a resumed countdown
                        // ends the same way.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


                // Pause sets only isPaused, not isCanceled, so continue can resume the countdown
                // afterwards; the spoken cue depends on "voz".
                ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled stops the running timer on its next tick. Without it, the
                // timer would still reach onFinish and open MainActivity11 after this screen has
                // closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name while MainActivity10 opens.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's finish path, which calls
                // finishAffinity.
                finish();
            }
        });

        // Skips the rest of the countdown and opens MainActivity11 at once, speaking the same name
        // the timer would.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built here and loaded once at the end of onCreate; only the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Requests a new ad after each one is dismissed, so another is loading for the next exit.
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
        // Restarts the animation each time the screen becomes visible; the countdown itself stays
        // paused until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of leaving the screen
        // directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); isPaused = true;
    }

    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device; both listener callbacks are empty.
        com.google.android.gms.ads.AdRequest adRequest= new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
        // The banner is paused and resumed with the activity; null checks guard each lifecycle
        // call.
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
        // Cancelling here stops ticks and the finish steps from running against a destroyed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

private void requestNewInterstitial() {
    // Uses the same test-device request as the banner; it is called at the end of onCreate and
    // from onAdClosed.
    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();


    mInterstitialAd.loadAd(adRequest);
}

        /**
         * Builds and shows a confirmation dialog as soon as it is constructed, so callers only
         * call the constructor.
         */
        private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar); // -> cerrar
            Button salir = dialog.findViewById(R.id.buttonSalir); // -> se va a salir
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both just dismiss the dialog, and neither
            // resumes the countdown.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity only schedules the closing, so the startActivity and show
                    // calls after it still run from this activity.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                    mInterstitialAd.show();
                    // Stops any timer still running, so its onFinish cannot start MainActivity11
                    // after the exit.
                    isCanceled = true;

                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
