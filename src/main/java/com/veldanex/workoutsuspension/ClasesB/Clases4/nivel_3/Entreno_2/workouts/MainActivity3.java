/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF loaded from assets and a
 * countdown that drives a seconds label and a progress bar. The pause, resume, info, share and
 * close controls share the isPaused and isCanceled flags, which the timer checks on each tick to
 * stop itself. timeRemaining carries the last ticked value so that resume can start a fresh timer
 * from there. When the countdown ends, or the side images are tapped, the screen can whistle and
 * speak, then opens a pause screen and finishes; a banner and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to both ad request builders below as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the first timer runs duration * 1000 ms and the progress formula
     * divides by duration * 10.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Raised by every control that interrupts the exercise; the running timer cancels itself on
     * its next tick while this is true. Only the resume button lowers it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left, so that a late tick or finish callback does nothing;
     * resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; resume uses it as the length of the
     * new timer. It starts at 0 and only onTick writes it.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioName is spoken when going back to Pause_3, and ejercicioNext when moving on to
     * Pause_4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton para abrir el cuadro de dialogo con la descripción
        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown while the info dialog is open; the
                // countdown does not restart on its own afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(MainActivity3.this);
            }
        });

        // set des Namens und der Info des Tages
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Asset file read into the GifImageView below and also passed to the detail screen.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed over as bytes; if the asset cannot be
        // opened, the exception is ignored and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Herramienta
        final ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the four extras under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Herramienta
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Only the tool icon set on ejer3 stays visible; the other tool slots are hidden.
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //-----INICIO DEL TIMER -----------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // establece el tiempo de duración en segundos
        String durationString = "50";
        // The duration becomes 50, so the first countdown runs for 50000 ms.
        duration = Integer.parseInt(durationString);

        //Get the bottom banner ad and create a request and load it
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads an ad
        // into it.
        setUpBottomBanner();

        //Nächste Satz open button
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming is only meaningful after a pause; while the timer runs, this tap is
                // ignored.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo de pausa de la variable promedio
                long pausedTime = timeRemaining;

                // The old timer is cancelled before it is replaced, so two timers never drive the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Sobrecarga onTick() método
                countDownTimer = new CountDownTimer(pausedTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        //si el contador se detiene entonces la cuenta regresiva se cancela
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText((millisUntilFinished / 1000) + "");
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Voz
                if (sharedPref.getBoolean("voz", true))
                {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this only runs on a tap, after
                    // onCreate has returned.
                    ttsManager.initQueue(continuar);
                }
            }
        });

        // pausa
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only raises the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last value written before that.
                gifImageView.stopAnimation();
                //Voz
                if (sharedPref.getBoolean("voz", true))
                {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                isPaused = true;
            }
        });

        // Pausenbild atrás
        final ImageView ImageBackgroundLeft = (ImageView) findViewById(R.id.left);
        ImageBackgroundLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-running timer neither updates
                // views nor calls onCountdownFinish after this screen has finished.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text + text2);
                }
                // Opens Pause_3 with no transition animation and finishes this screen, so back
                // does not return here.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Pausenbild next
        final ImageView ImageBackgroundRight = (ImageView) findViewById(R.id.right);
        ImageBackgroundRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the left image, but it announces the next exercise and opens Pause_4,
                // the same screen the countdown reaches on its own.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar la rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog is shown and the countdown paused; nothing changes until a
                // dialog button is chosen.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses like the other controls, then offers a plain-text link through the system
                // chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as the computed progress falls.
        progressBar.setRotation(180);
        textView=(TextView)findViewById(R.id.timer);

        // Created after the listeners above are registered; they only use it on a tap, which
        // cannot happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 seconds becomes 50000 ms for the first run.
        int pausedTime = duration * 1000;

        // Sobrecarga onTick() método
        countDownTimer = new CountDownTimer(pausedTime, 100) {
            public void onTick(long millisUntilFinished) {
                //si el contador se detiene entonces la cuenta regresiva se cancela
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText((millisUntilFinished/1000)+"");
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that reaches its end while paused or canceled must not open the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //-----FINAL DEL TIMER -----------------------------------------------------------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After the interstitial is closed, a new one is loaded, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load; the exit button in the close dialog shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows the screen's visibility: it restarts in onStart and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same close dialog and pauses the countdown.
        new MainActivity3.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //------BUTTONS PROGRESS BAR----------------------------------------------------------

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        // The whistle and the voice are each controlled by a preference that defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        if (sharedPref.getBoolean("voz", true))
        {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }
        // Opens Pause_4 without animation and finishes, the same path the right-side image takes.
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0,0);
        finish();
    }

    //------BOTTOM BANNER----------------------------------------------------------

    private void setUpBottomBanner() {
        // Each banner request is built with DEVICE_ID registered as a test device.
        final AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed along with the activity's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or finish callback touches the views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its buttons can reach the activity's flags, interstitial and navigation
     * methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or an outside tap leaves isPaused set, so the countdown stays
            // stopped.
            dialog.setCancelable(true);
            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir     = (Button) dialog.findViewById((R.id.buttonSalir));
            Button buttonContinuar = (Button) dialog.findViewById((R.id.buttonContinuar));

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    dialog.dismiss();
                    // Closes this activity and those below it in the task, then starts
                    // Clase4Nivel3Entreno2, shows the interstitial and marks the timer canceled.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the resume button
                    // is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each load uses a new request that registers the same test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
