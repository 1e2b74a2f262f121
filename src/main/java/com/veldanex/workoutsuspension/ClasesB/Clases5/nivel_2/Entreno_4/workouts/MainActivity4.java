/*
 * Runs the next timed exercise screen in the sequence. It shows the title and GIF and counts 20
 * seconds down in 100 ms ticks, then moves to Pause_5. Every button that interrupts the screen
 * sets isPaused, and leaving also sets isCanceled. Every tick reads both flags: a running tick
 * saves the milliseconds left in timeRemaining, and a flagged tick cancels its timer so continue
 * can start a new one from the saved value. The left and right arrows jump to Pause_4 or Pause_5,
 * spoken cues depend on the "voz" preference, and both a banner and an interstitial ad are managed
 * here. The interstitial is shown when the user quits through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Cleared only by the continue button; any other interruption sets it, and the running timer
     * then cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer's onFinish returns without opening Pause_5.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it is the start value for the timer continue
     * creates, and 0 before any tick.
     */
    private long timeRemaining = 0;
    /**
     * The number of seconds, set to 20 below, giving the 20000 ms start and the 200 divisor for
     * the progress value.
     */
    private int duration;

    /**
     * Loaded in onCreate and shown when the user quits through the close dialog; it reloads itself
     * after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Marks the test device on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stops the GIF and sets isPaused before opening the info dialog, so the countdown
                // halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno4(MainActivity4.this);
            }
        });

        //Ejercicio
        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
        // ejercicioNext holds the name spoken on the way to Pause_5.
        ejercicioNext = getResources().getString(R.string.trx_13);

        // Final locals captured by the info listener and sent to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /** Carga la imagen **/
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView textoTitulo = (TextView) findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // loading bytes from asset folder
        byte[] bytes = null;
        try {
            // The asset is copied into memory with IOUtils and given to the view as bytes; on an
            // IOException the view is left without an animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Carga las herramientas
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Extras use the keys "titulo", "desc", "gif" and "video"; the countdown is paused
                // first and must be resumed with continue.
                final Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity4.this);

        // Twenty seconds; the first timer's start is derived from this below.
        duration = Integer.parseInt("20");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Para el botón de continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause, so a running countdown never gets a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el temporizador desde donde se detuvo
                final long timeRemainingToResume = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemainingToResume, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 8760 ms gives a bar value of
                            // 43 and the text "8".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer that reaches its end after the screen was paused or left does
                        // not navigate.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech plays only when the "voz" preference is true; a missing preference counts
                // as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String text= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops now, and the timer stops at the next tick that sees isPaused.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and blocks its onFinish from also
                // navigating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(text + next);
                }

                // The back arrow returns to Pause_4 with the current exercise name announced.
                // finish() drops this screen from the back stack, and the transition is switched
                // off.
                final Intent inicio = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(inicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flag setting as the left arrow, so the countdown cannot fire its own
                // navigation afterwards.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                // The forward jump reaches Pause_5, the same screen as a completed countdown, and
                // announces the next exercise.
                final Intent siguiente = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the close dialog and pauses; the dialog is built and shown inside the
                // constructor.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown, then sends a plain-text store link through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                String title = "Share with";
                Intent chooser = Intent.createChooser(sendIntent, title);
                startActivity(chooser);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation draws the bar flipped, so it shrinks toward the other side as the value
        // drops.
        progressBar.setRotation(180);
        // The views are assigned before the timer starts, because every tick writes to them.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech helper exists before the timer can finish, because onCountdownFinish uses it.
        ttsManager.init(this);

        //Temporizador
        final long millisInFuture = duration * 1000; // convertir a milisegundos
        final long countDownInterval = 100; // 100 ms

        // The initial timer starts right away with the same tick and finish logic as the one
        // continue creates.
        countDownTimer = new CountDownTimer(millisInFuture,  countDownInterval) {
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial uses the application context and the fixed ad unit id set on the next
        // line.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // Each close requests a fresh interstitial, so one is being loaded for the next quit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load is started here, at screen creation.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even while paused; the
        // countdown still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops animating while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is fully replaced: the dialog opens, the countdown pauses, and super is never
        // called.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The instance is not kept; the constructor wires up the three buttons and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing only dismisses the dialog, and isPaused stays true until continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overview screen is started first, and then the interstitial is shown.
                    startActivity(new Intent(getApplicationContext(),
                            Clase5Nivel2Entreno4.class));
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Staying keeps the countdown paused; continue restarts it from timeRemaining.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Método para manejar el caso en que el temporizador termina
    private void onCountdownFinish() {
        // This runs only from an onFinish with both flags clear. It zeroes the bar, whistles if
        // "pito" is true or unset, announces the next exercise, and replaces this screen with
        // Pause_5.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        final Intent siguiente = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with the test device and loads it into the view assigned in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner is paused and resumed along with the activity.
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
        if (countDownTimer != null) {
            // Cancelling here keeps a live timer from updating views or opening Pause_5 after the
            // screen is destroyed.
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /** Request a new interstitial from AdMob */
    private void requestNewInterstitial() {
        // A new request is built each time, carrying the same test device as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
