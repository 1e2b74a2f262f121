/*
 * Runs one timed exercise step of a workout. It shows the exercise's title, an animated GIF read
 * from assets and a 20-second countdown with a number and a progress bar. When the countdown ends
 * it plays a whistle, speaks the next exercise's name if the saved preferences allow, and replaces
 * itself with a rest screen. The buttons share the flags isPaused and isCanceled, and the field
 * timeRemaining, with the timer callbacks, which is how pause, resume, skip and exit work. A
 * bottom banner ad and an interstitial ad are also loaded here; the interstitial is shown when the
 * user confirms leaving.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Added as a test device to every AdRequest built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in whole seconds. It is used to build the first timer (duration * 1000 ms)
     * and to scale every progress value.
     */
    private int duration;

    /**
     * The timers are never stopped directly on pause. Instead, the next onTick sees isPaused or
     * isCanceled and cancels itself, and onFinish returns early. isCanceled marks that the screen
     * is being left.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick. The continue button starts a new
     * timer from this value, so resuming loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise. It is spoken when skipping forward and when the countdown
     * ends.
     */
    String ejercicioNext;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the animation and the countdown before the info dialog opens. Nothing
                // here resumes them; the user must press the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(MainActivity5.this);
            }
        });

        //button back
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stops at its next tick. The dialog's close and continue buttons
                // only dismiss it, so the countdown stays paused until the continue button on this
                // screen is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share the app
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the other overlays because the share chooser covers this screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });

        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory. If the file cannot be opened, the
            // exception is swallowed and the screen works without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These values are captured into final locals so the anonymous click listener below can
        // put them into the detail screen's intent extras.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // click en detalles del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // The preferences are read only for the "voz" (voice) and "pito" (whistle) toggles, and
        // both default to true. The duration is fixed at 20 seconds.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "20";
        duration = Integer.parseInt(durationString);

        // anuncio banner
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Button continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, which prevents a second timer from running beside
                // the current one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingCopy = timeRemaining;
                // Cancels any earlier timer before replacing it, so only one timer instance is
                // ever referenced.
                if (timer != null) {
                    timer.cancel();
                }
                // Uses the same callbacks as the first timer in onCreate but starts from the saved
                // remaining time. For example, pausing at 12,300 ms resumes counting from 12,300.
                timer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides the remaining milliseconds by duration * 10. With 20 s that
                            // divisor is 200, so 20,000 ms gives 100, 10,000 gives 50, and the
                            // last ticks give values near 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                //  Sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume by voice only when the "voz" preference is on.
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        // button pausa
        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //  Sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                // Only sets the flag, so the running timer cancels itself at its next tick, at
                // most 100 ms later.
                isPaused = true;
            }
        });

        //Anterior
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any tick or finish callback that still
                // fires does nothing and cannot start a second navigation.
                isPaused = true;
                isCanceled = true;

                //  Sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String actualExercise = ejercicioName;
                    ttsManager.initQueue(msg + actualExercise);
                }

                Intent i;
                // Moves back to the previous rest screen. finish() removes this screen from the
                // back stack, and overridePendingTransition(0, 0) disables the transition
                // animation.
                i = new Intent(MainActivity5.this,Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // boton siguiente
        final ImageView buttonRight = findViewById(R.id.right);
        // click en boton siguiente
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same sequence as the left button, but it announces ejercicioNext and goes to
                // Pause_6, the same target used when the countdown ends by itself.
                isCanceled = true;

                //  Sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(msg + nextExercise);
                }

                Intent i;
                i = new Intent(MainActivity5.this,Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite side as the progress
        // value falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // TextToSpeech
        ttsManager = new TTSManager();
        // The TTS manager must exist before any button calls initQueue. Click handlers cannot run
        // before onCreate returns, so creating it here, after the listeners are attached, is
        // enough.
        ttsManager.init(this);


        // 20 s becomes 20,000 ms, with a tick every 100 ms, so the label and bar update about ten
        // times a second.
        long durationCopy = (duration*1000);
        long timeRemainingCopy = durationCopy;
        timer = new CountDownTimer(timeRemainingCopy, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();


        //Anuncio final
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        if (mInterstitialAd.isLoaded()) {
        }


        //Callback para el anuncio
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after every close because a shown interstitial cannot be shown again
                // without a new load.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF animation follows the start/stop lifecycle; the countdown is governed by
        // the flags alone.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Usuario pulsa atrás
            new DialogCerrarRutina(this);
        // The back button behaves like the close button: it opens the exit dialog and pauses. The
        // activity is only finished from the dialog's exit button.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * cuando la cuenta atrás ha terminado
     */
    private void onCountdownFinish() {

        // Reached only from a timer's onFinish while neither flag is set. It clears the bar, plays
        // the whistle and voice cues if enabled, then replaces this screen with the Pause_6 rest
        // screen.
        progressBar.setProgress(0);
        //  Sonido final
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //  Sonido voz
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(msg + nextExercise);
        }

        //Activity descanso

            Intent i = new Intent(this, Pause_6.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
    }

    private void setUpBottomBanner() {

        // Loads the bottom banner once from onCreate. The listener's callbacks are empty, so load
        // and close events have no effect here.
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
        // The banner is paused and resumed with the activity; the null checks cover a banner view
        // that was not found.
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
        // Cancels the active timer so its callbacks do not touch the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Pedir al nuevo anuncio intersticial
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        // Each call builds a new request with the same test device and reloads the single
        // interstitial instance.
        mInterstitialAd.loadAd(adRequest);
    }



    // SALIR?
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog at once, so callers create it with new and
         * keep no reference. The dialog can also be dismissed by tapping outside, which leaves the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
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
                public void onClick(View view) {
                    // Leaves the workout: it opens the plan's overview screen and shows the
                    // interstitial. It sets isCanceled so a late onFinish cannot also open the
                    // rest screen, then dismisses the dialog and closes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
}
