/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF read
 * from the app assets, counts down 20 seconds on a text label and a progress bar, and then moves
 * to the Pause_4 screen with an optional whistle and spoken announcement. The click handlers and
 * the countdown callbacks share three fields: isPaused and isCanceled, which the timer checks on
 * every tick, and timeRemaining, which the play button uses to start a new timer where the last
 * one stopped. A bottom banner and an interstitial ad are loaded in onCreate, and the interstitial
 * is shown when the user leaves the routine through the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * código de la publicidad
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise data set in onCreate; ejercicioName is spoken by the left arrow, and ejercicioNext
     * is spoken before the move to Pause_4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in whole seconds; the tick code divides by duration * 10 to turn the
     * remaining milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Read by every tick of the active timer; once true, the timer cancels itself, and only the
     * play button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left; besides stopping the ticks, it stops onFinish from
     * opening Pause_4, and only the play button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and is the start
     * value for the timer that the play button creates.
     */
    private long timeRemaining = 0L;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView clasesInfo = findViewById(R.id.buttonInfoClases);
        clasesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog halts the countdown through isPaused; it resumes only
                // when play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(MainActivity3.this);
            }
        });

        final String ejercicioName = getResources().getString(R.string.trx_02);
        final String ejercicioDesc = getResources().getString(R.string.trx_02);
        final String ejercicioGif = "trx_02.gif";
        final String ejercicioVideo = "S8EtXsz4uhk";

        // The locals above shadow the fields of the same name, so these assignments are what make
        // the values visible to methods outside onCreate, such as onCountdownFinish.
        this.ejercicioName = ejercicioName;
        this.ejercicioDesc = ejercicioDesc;
        this.ejercicioGif = ejercicioGif;
        this.ejercicioVideo = ejercicioVideo;


        final String ejercicioNext = getResources().getString(R.string.trx_01);

        this.ejercicioNext = ejercicioNext;

        final ImageView ImagenTabata = findViewById(R.id.image);
        ImagenTabata.setImageResource(R.drawable.clases_b_04);

        final TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole into a byte array before playing; if the asset can't be opened,
        // the exception is swallowed and the view stays without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        /**
         *  información del Ejercicio
         */
        final ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout informacionEjercicio = findViewById(R.id.info);
        informacionEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the title, description, asset name and video id as
                // extras; the countdown is halted first and must be resumed with play on return,
                // although onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent showDetail = new Intent(MainActivity3.this, DetailActivityClases.class);
                showDetail.putExtra("titulo", title);
                showDetail.putExtra("desc", description);
                showDetail.putExtra("gif", gifName);
                showDetail.putExtra("video", videoId);
                startActivity(showDetail);
            }
        });

        /**
         * obtener algunos ajustes
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 20 seconds, parsed below into duration; sharedPref is read afterwards
        // only for the voz and pito switches.
        final String durationString = "20";

        /**
         * configuración de la publicidad
         */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /**
         * configuración del tiempo
         */
        duration = Integer.parseInt(durationString);

        // ------------------------------------------------------------------------------------------------------------------------------------------------------------------

        final ImageView comenzar = findViewById(R.id.continuar);
        comenzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play only acts after a pause; while the timer is running, it returns at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 12,340 ms left, the new timer counts down from 12,340 ms
                // and the label shows 12 on its first tick.
                long timeInMilliseconds = timeRemaining;
                // The old timer is cancelled first so that two timers never tick or finish side by
                // side, each able to call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and the timer cancels itself; a pause
                        // therefore takes effect within one 100 ms tick, and pressing play again
                        // starts a fresh timer.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20: 15,000 ms left gives 15 on the label and 15000 /
                            // 200 = 75 as progress, while the full 20,000 ms gives 100.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so announcements play unless the setting has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // ------------------------------------------------------------------------------------------------------------------------------------------------------------------

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implement the "Pause".
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pause the execution of the timer.
                isPaused = true;
            }
        });

        // ------------------------------------------------------------------------------------------------------------------------------------------------------------------

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer stops on its next tick
                // and its onFinish can't also open Pause_4 after this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String ejer1  = ejercicioName;
                    ttsManager.initQueue(text + ejer1);
                }
                // The left arrow announces the current exercise and opens Pause_3, while the right
                // arrow below announces the next one and opens Pause_4, the same screen a finished
                // countdown opens.
                final Intent pauseIntent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(pauseIntent);
                // Zero animations make the switch instant, and finish takes this screen off the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView siguienteEjercicioIniciar2 = findViewById(R.id.right);
        siguienteEjercicioIniciar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String ejer1  = ejercicioNext;
                    ttsManager.initQueue(text + ejer1);
                }
                final Intent pauseIntent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ------------------------------------------------------------------------------------------------------------------------------------------------------------------

        final ImageView clasesClose = findViewById(R.id.buttonClose);
        clasesClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the timer stays halted
                // while it is open and after it is dismissed, until play is pressed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView clasesShare = findViewById(R.id.buttonShare);
        clasesShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing halts the timer the same way, then sends a plain-text store link through
                // the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ------------------------------------------------------------------------------------------------------------------------------------------------------------------

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn upside down and mirrored as the progress value
        // falls.
        progressBar.setRotation(180);
        // These views and ttsManager are assigned after the click listeners above are set; this
        // works because clicks are delivered only after onCreate returns.
        textView = (TextView) findViewById(R.id.timer);
        // 20 * 1000 = 20,000 ms for the first run.
        long timeInMilliseconds = duration * 1000;

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer starts at once with a 100 ms interval; its callbacks match those of the
        // timer the play button builds, so a change to one belongs in both.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        /*Crear un nuevo intersticial de anuncios después de iniciar el primero*/

        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Comprobar si cerrar el anuncio luego reemplazarlo
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        this.requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; this does not resume the
        // countdown, which depends on isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is stopped while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and halts the timer, as the close
        // button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer ends without being paused or cancelled; it zeroes the bar,
     * whistles if pito is on, announces the next exercise if voz is on, and then replaces this
     * screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            final String ejer1  = ejercicioNext;
            ttsManager.initQueue(text + ejer1);
        }


        Intent showMainActivity = new Intent(this, Pause_4.class);
        startActivity(showMainActivity);

        // To remove the exercise from stack so that you can't navigate to exercise using back button.
        overridePendingTransition(0, 0);
        finish();
    }

    /*-----------PUBLICIDAD----------*/
    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID as a test device; the banner's listener methods do
        // nothing.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity lifecycle so it is resumed and paused along with
        // the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called when exiting the activity */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a still-running timer from calling back into views and opening
        // Pause_4 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /** Called to reload interstitial ad */
    private void requestNewInterstitial() {
        // Called once from onCreate and again after every closed interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mInterstitialAd.loadAd(adRequest);
    }
    /** Dialog que se muestra cuando el ejercicio se cierra */
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent window background; buttonCerrar,
         * buttonContinuar or the back key only dismiss it, leaving the timer halted, while
         * buttonSalir leaves the routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Destruir esta pila de actividades y comenzar nueva actividad Principal
                    dialog.dismiss();
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity, so Clase4Nivel2Entreno3 starts without the workout
                    // screens beneath it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class));
                    // Show ad when leaving the routine
                    mInterstitialAd.show();
                    // Set so that a timer callback arriving after the exit can't open Pause_4.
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
}
