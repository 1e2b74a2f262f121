/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title, its
 * animated GIF and a progress bar, and opens MainActivity7 when time runs out. Pausing works
 * through a flag: the pause, info, share and close controls set isPaused, and the timer's next
 * tick cancels itself. Continuing builds a new timer from the last recorded remaining time. The
 * arrows leave early, back to MainActivity6 or ahead to MainActivity7, and set both flags so an
 * old timer cannot fire. A banner and an interstitial ad are loaded at creation, and the
 * interstitial is shown when the user exits through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {


    /**
     * Spoken when the left arrow goes back to MainActivity6; it is set from R.string.z11 in
     * onCreate.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise. It is shown as the header title, passed to the detail screen,
     * and spoken when the countdown ends or the right arrow skips ahead.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name of the GIF. It is read from the assets folder in onCreate and also passed to
     * the detail screen.
     */
    String ejercicioGif;
    /**
     * Passed unchanged to DetailActivityClases under the "video" extra; nothing else here reads
     * it.
     */
    String ejercicioVideo;

    /**
     * Default preferences. The "pito" and "voz" switches are read each time a sound or phrase
     * could play, so a change takes effect even mid-countdown.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the scale for the progress value, so changing it
     * changes both the start time and the bar.
     */
    private int duration;

    /**
     * Created and initialised in onCreate before any timer callback or click can queue speech.
     */
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Added as a test device to every ad request built in this activity.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";

    /**
     * Read by the timers on each tick: true makes the running timer cancel itself and makes
     * onFinish do nothing. Only the continue icon sets it back to false.
     */
    private boolean isPaused = false; // Flag to track pause state
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the exit button of the close dialog. It blocks ticks and onFinish
     * the same way isPaused does.
     */
    private boolean isCanceled = false; // Flag to track cancel state

    /**
     * Last remaining time seen by a live tick, and the continue icon restarts from it. It starts
     * at 0, so resuming before any tick has been recorded starts a zero-length timer.
     */
    private long timeRemaining = 0;

    /**
     * Builds the screen, starts the countdown at once, then attaches the controls and ads. The
     * rest period begins without waiting for any input.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait so that rotation does not rebuild the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton4 = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown, then constructs the info dialog for this workout. Reopening the
        // screen from the dialog does not resume the timer; only the continue icon does.
        infoButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases5Nivel3Entreno14 dialogInfo = new DialogInfoClases5Nivel3Entreno14(Pause_7.this);
            }
        });

        // Exercise texts come from string resources. The GIF and video values are literals, and
        // all four travel together to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Must be assigned before onStart runs, because onStart and every pause handler call
        // startAnimation or stopAnimation on it.
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view. If opening or reading it
        // throws, the exception is dropped and the view shows no animation while the countdown
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer7 indicator with colorRojo. SRC_IN keeps the icon's shape and replaces
        // only its colour.
        ImageView ejercicios7 = findViewById(R.id.ejer7);
        ejercicios7.setImageResource(R.drawable.ic_ejercicios);
        ejercicios7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them; they hold the values as
        // set just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Tapping the info area pauses and opens the detail screen with the four extras. Coming
        // back leaves the countdown paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Inicializamos el banner en la parte inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner now that mBottomBanner is bound. The lifecycle methods below only
        // forward resume, pause and destroy to it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal to 40, which gives 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn flipped and drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long; with 40 it is 40000.
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms, so the label and the bar update ten times a second.
        long countDownInterval = 100;

        // First timer, covering the full rest period. Nothing stops it from outside: the handlers
        // only set flags, and the next tick calls cancel().
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after a pause or exit cancels this timer instead of updating the screen.
                // timeRemaining keeps its previous value, so a resume can give back up to one
                // interval of time.
                if (isPaused || isCanceled)
                {
                    cancel(); // Timer is paused, stop the countdown
                }
                else {
                    // Seconds are truncated: 39950 ms shows 39, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time onto 0 to 100. With duration * 10 = 400, 40000 ms gives
                    // 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only on live ticks, which is what continue relies on.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Does nothing if the user paused or left after the last tick, so the next
                // exercise is not opened over a paused or closed screen.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name each count as on when the preference has never
                // been stored.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)) {
                    String saying = ejercicioName;
                    ttsManager.initQueue(saying);
                }


                // Clears the bar, because the last tick may have left it at 1 or more.
                progressBar.setProgress(0);
                // Opens the exercise that follows this rest; overridePendingTransition(0, 0)
                // removes the switch animation.
                Intent intent4 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack, so going back from
                // MainActivity7 cannot return here.
                finishAffinity();

            }
        }.start();


        // The close icon opens the exit dialog and pauses. The dialog shows itself from its
        // constructor, so the local variable is not used again.
        ImageView buttonClose4 = findViewById(R.id.buttonClose);
        buttonClose4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Pause_7.DialogCerrarRutina cerrarRutina   = new Pause_7.DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share4 = findViewById(R.id.buttonShare);
        // Sharing pauses first, because the chooser covers the screen and nothing resumes the
        // timer on return.
        share4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent4 = new Intent(Intent.ACTION_SEND);
                intent4.setType("text/plain");
                intent4.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent4, "Share with"));
            }
        });

        ImageView continuar4 = findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting the cancelled one. The new timer
        // runs from timeRemaining with the same tick and finish behaviour.
        continuar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String saying = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(saying);
                }

                gifImageView.startAnimation();
                isPaused = false; // Resume the timer
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                // Calcular el tiempo de inicio del temporizador basado en el tiempo restante
                long startTimeMillis = timeRemaining;

                // Cancels the old timer explicitly, in case it has not ticked since the pause and
                // so has not yet cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo temporizador con el tiempo restante calculado
                countDownTimer = new CountDownTimer(startTimeMillis, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled)
                        {
                            cancel(); // Timer is paused, stop the countdown
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration stays 40, so the scale is unchanged: resuming at 12300 ms
                            // shows 30 on the bar and 12 in the label.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and end sequence as the first timer: optional whistle and
                        // name, an empty bar, then the next exercise with the task cleared.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String saying = ejercicioName;
                            ttsManager.initQueue(saying);
                        }

                        progressBar.setProgress(0);
                        Intent intent4 = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent4);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        ImageView pausa4 = findViewById(R.id.pausa);
        pausa4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here. The running timer stops itself at its next tick,
                // within 100 ms, and timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true; // Pause the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String saying = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(saying);
                }

            }
        });


        ImageView left4 = findViewById(R.id.left);
        // Goes back to MainActivity6 and announces ejercicio0Name. Both flags are set first, so a
        // pending tick cancels the timer and onFinish does nothing. finish() closes only this
        // screen, unlike the finishAffinity used when the countdown ends.
        left4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                isCanceled = true; // Cancel the timer

                if(sharedPref.getBoolean("voz",true)) {
                    String saying = ejercicio0Name;
                    ttsManager.initQueue(saying);
                }

                Intent intent4 = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right4 = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity7. It sets the same flags and calls
        // finish() like the left arrow, but speaks ejercicioName.
        right4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                isCanceled = true; // Cancel the timer

                if(sharedPref.getBoolean("voz",true)) {
                    String saying = ejercicioName;
                    ttsManager.initQueue(saying);
                }

                Intent intent4 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Requests a new interstitial after each one is closed, so a later show has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so the exit dialog has an interstitial to show later.
        requestNewInterstitial();

    }

    /**
     * Restarts the animation each time the screen becomes visible, including after the detail or
     * share screens. The countdown stays paused until continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
    }


    /**
     * Stops only the animation while the screen is hidden; the timer is left untouched here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }




    /**
     * Builds and shows the exit confirmation inside its constructor, so callers only create an
     * instance. The X, the continue button and cancelling all just dismiss it and leave the
     * workout paused; only the exit button leaves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            // Cancelable, so back or a tap outside dismisses it like the X does, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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

            // Exits the workout: dismisses the dialog, clears this task's activities, opens
            // Clase5Nivel3Entreno14 and shows the interstitial.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
                    mInterstitialAd.show();
                    // isCanceled is set after finishAffinity. The timer's next tick, if any, then
                    // cancels it, so onFinish cannot push MainActivity7 over the plan screen.
                    isCanceled = true; // Cancel the timer

                }
            });

            // Only dismisses; the countdown resumes only through the continue icon on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown last, after all three buttons have their listeners.
            dialog.show();

        }

    }




    /**
     * Replaces the default back action. super is not called, so back opens the exit dialog and
     * pauses instead of leaving.
     */
    @Override
    public void onBackPressed() {

        final Pause_7.DialogCerrarRutina cerrarRutina   = new Pause_7.DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }


    /**
     * Builds a request with DEVICE_ID as a test device and loads it into the same interstitial
     * object each time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner with the same test-device request; both listener callbacks are empty.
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



    /**
     * Forwards the activity's resume and pause to the banner so that its work follows the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /**
     * Cancels the timer so it cannot fire onFinish and open the next exercise after this screen is
     * gone, then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }}
