/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF loaded from
 * assets, then counts down 50 seconds with a seconds readout and a progress bar before opening
 * Pause_9. The button handlers and the timer callbacks share two flags, isPaused and isCanceled.
 * The handlers set them, and each tick checks them; once either is set, the timer cancels itself,
 * leaving the last remaining milliseconds in timeRemaining so the continue button can build a new
 * timer from there. The left and right buttons and the end of the countdown leave for Pause_8 or
 * Pause_9, speaking a prompt through TTSManager when the "voz" preference is on. A close dialog,
 * opened by the close button or Back, can exit the routine, and a bottom banner and an
 * interstitial ad are loaded and tied to the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;


public class MainActivity8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in every ad request this activity builds, both for the banner and
     * for the interstitial.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, pause, share, close and Back actions. The running timer cancels
     * itself on its next tick while this is true, and the continue button does nothing unless it
     * is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left, right, or exit from the close dialog). Like
     * isPaused, it stops the timer on its next tick, and it also makes onFinish return without
     * navigating. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * The millisUntilFinished of the last tick that ran while neither flag was set, and the
     * starting point of the timer built by the continue button; it stays 0 until that first tick.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info =(ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno5 dialogInfoClases5Nivel3Entreno5 = new DialogInfoClases5Nivel3Entreno5(MainActivity8.this);
            }
        });

        // Fixed data for this exercise: the shown name, the GIF asset file name, the value sent as
        // the video extra, and the following exercise's name used in the spoken prompts.
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";
        ejercicioNext = getResources().getString(R.string.trx_07);

        ImageView icon =(ImageView)findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_b_05);

        TextView name = (TextView)findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The whole asset is read into memory before the view gets it. On IOException nothing
            // is reported, setBytes is skipped, and the rest of onCreate still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // These final locals are captured by the detail-screen listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = (ImageView)findViewById(R.id.ejer8);
        imageView.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout linearLayout =(LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen sets isPaused, so the countdown stops on its next tick
                // while the user is away.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Holds the "voz" and "pito" switches; every getBoolean call on them defaults to true when
        // the key is unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is in seconds. With 50, initialTime becomes 50000 ms, and the progress
        // divisor duration * 10 becomes 500.
        final String seconds = "50";
        duration = Integer.parseInt(seconds);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar =(ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps while the countdown is running are ignored, so continue cannot start a
                // second timer beside the running one.
                if (!isPaused) return;
                // Reanuda la reproducción del GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda el temporizador desde donde se interrumpió
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled and a new one counts down from the last saved
                // remaining time.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Both timers share this logic, so pausing, resuming and finishing behave
                        // the same before and after a resume.
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto del temporizador cada 100ms
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This gives the percentage of the full duration still left. With
                            // duration 50: 50000 ms gives 100, 25000 gives 50, and anything under
                            // 500 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The countdown stops one tick after a flag is set. timeRemaining
                            // keeps the value from the last unpaused tick, which is what continue
                            // restarts from.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A stopped timer must not navigate; otherwise leaving by the left or
                        // right button could be followed by a second screen opened from here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Lee texto
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is read at click time, after onCreate has assigned it further
                    // down.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pauseButton =(ImageView)findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Interrumpe la reproducción del GIF
                gifImageView.stopAnimation();
                // Lee texto
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonIzquierda =(ImageView)findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Interrumpe el temporizador
                isPaused = true;
                // Setting both flags makes the current timer cancel on its next tick and keeps its
                // onFinish from opening another screen after this one.
                isCanceled = true;
                // Lee texto
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The prompt is the pausa string joined directly to the exercise name; no
                    // separator is added here.
                    ttsManager.initQueue(text + ejercicio);
                }
                // Abre actividad anterior
                Intent changeIntent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(changeIntent);
                // Passing 0, 0 removes the switch animation. finish() then drops this activity, so
                // Back from Pause_8 does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonDerecha =(ImageView)findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Interrumpe el temporizador
                isPaused = true;
                isCanceled = true;
                // Lee texto
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicio);
                }
                // Abre actividad siguiente
                Intent changeIntent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(changeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar =(ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The dialog builds and shows itself inside its constructor, so the object is not
                // kept.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare =(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser; the workout is
                // paused first because another app comes to the front.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // Inicializa la barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite end as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);

        // Inicializa el TextView del tiempo restante
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long initialTime = duration * 1000;

        // This must come after progressBar and textView are assigned, because onTick writes to
        // both.
        countDownTimer = new CountDownTimer(initialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto del temporizador cada 100ms
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();

// Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        boolean isLoaded = mInterstitialAd.isLoaded();

        // Loading again after each close keeps a fresh interstitial ready for the next show() from
        // the close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load. The exit button in the close dialog shows whatever this load or a later
        // reload has produced.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible; onStart restarts it every time the
        // screen returns to the foreground.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It opens the close dialog
        // and pauses instead.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish when neither flag is set. It empties the bar, whistles if "pito"
     * is on, announces the next exercise if "voz" is on, then swaps to Pause_9 without animation
     * and finishes.
     */
    private void onCountdownFinish() {
        // Se llama cuando el temporizador ha terminado
        progressBar.setProgress(0);
        // Pitido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Lee texto
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejerciciosiguiente = ejercicioNext;
            ttsManager.initQueue(pause + ejerciciosiguiente);
        }
        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Runs once from onCreate after mBottomBanner is found; both listener callbacks are empty.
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

    public void onResume() {
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from updating views or navigating after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its handlers can reach the outer activity's finishAffinity,
     * startActivity, mInterstitialAd and isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Alpha 0 makes the window background fully transparent, so only the layout's own
            // drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses. isPaused stays true, so the countdown stays stopped until
                    // the continue button on the main screen is tapped.
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The routine's start screen is then opened, and the
                    // interstitial is shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                    mInterstitialAd.show();
                    // This makes sure a timer still ticking cannot reach onCountdownFinish after
                    // the routine was left.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
