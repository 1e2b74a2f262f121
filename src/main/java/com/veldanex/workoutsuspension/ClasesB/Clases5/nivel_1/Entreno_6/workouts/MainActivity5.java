/*
 * Runs one timed suspension-training exercise screen: it shows the exercise's looping gif, counts
 * down 35 seconds on a text label and a reversed progress bar, and then moves on to the Pause_6
 * screen. Two flags, isPaused and isCanceled, are shared by every listener and timer. A timer
 * cancels itself on the first tick that finds either flag set, and resuming builds a fresh timer
 * from timeRemaining. The left and right arrows jump to Pause_5 or Pause_6, while the close button
 * and the back key ask for confirmation in a dialog. Spoken cues and the whistle follow the "voz"
 * and "pito" preferences, both on by default, and banner and interstitial ads are loaded and tied
 * to the lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set in onCreate; the tick handlers multiply it by 10 to get the
     * divisor for the progress percent.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by every control that interrupts or leaves the exercise; only the continue button clears
     * it, and it does nothing unless the flag is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, by the arrows or the exit dialog; the continue
     * button clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and becomes the
     * length of the timer built on resume.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView dialogInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the gif and setting isPaused freezes the exercise while the info dialog
                // is built; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno6 cuadroDialogo = new DialogInfoClases5Nivel1Entreno6(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";
        ejercicioNext = getResources().getString(R.string.trx_11);

        // crear imagen
        ImageView imagen;
        imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        // crear titulo
        TextView titulo;
        titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // crear gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // If the asset can't be read, the exception is ignored and the view is left without an
            // animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The detail-screen listener below captures these effectively-final copies of the exercise
        // fields as they are at this point.
        String name = ejercicioName;
        String descriptionPassBq = ejercicioDesc;
        String gifPassBq = ejercicioGif;
        String videoPassBq = ejercicioVideo;

        // crear icono
        ImageView intro5;
        intro5 = (ImageView) findViewById(R.id.ejer5);
        intro5.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info15 = (LinearLayout) findViewById(R.id.info);
        info15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent15 = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent15.putExtra("titulo", name );
                intent15.putExtra("desc", descriptionPassBq );
                intent15.putExtra("gif", gifPassBq);
                intent15.putExtra("video", videoPassBq);
                startActivity(intent15);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer below runs 35000 ms with a tick every 100 ms.
        duration = Integer.parseInt( "35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless paused, so repeated taps can't start a second timer
                // alongside the one already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, which is why the tick handler reads
                // MainActivity5.this.duration to compute the percent.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has normally canceled itself already; canceling it again
                    // guarantees only one timer is live.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each timer checks the shared flags on every tick and cancels itself.
                        // Resuming creates a new timer instead of restarting the old one.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds, truncated, so 34999 ms displays as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent left: for 35 s the divisor is 350, so 35000 ms gives 100,
                            // 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any tap can reach
                    // this line.
                    ttsManager.initQueue(weiter);
                }

            }

        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The countdown stops at the next tick, about 100 ms later, and timeRemaining
                // keeps the value from the last unpaused tick.
                isPaused = true;
            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish cannot start a second navigation.
                isPaused = true;
                isCanceled = true;
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String pausafn = getResources().getString(R.string.pausa);
                    final String ejercicioNamefn = ejercicioName;
                    // Announces the pause followed by the current exercise's name.
                    ttsManager.initQueue(pausafn + ejercicioNamefn);
                }
                Intent siguiente = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finish removes this screen, so going back from the pause screen does not return
                // here.
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String pausafd = getResources().getString(R.string.pausa);
                    final String ejercicioNextfd = ejercicioNext;
                    // Unlike the left arrow, this announces the next exercise's name.
                    ttsManager.initQueue(pausafd + ejercicioNextfd);
                }
                Intent siguiente = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, and the exercise stays
                // paused while it is open.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView mShare = (ImageView)findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share intent; the chooser lets the user pick which app sends it.
                Intent mIntentShare = new Intent(Intent.ACTION_SEND);
                mIntentShare.setType("text/plain");
                mIntentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(mIntentShare, "Share with"));
            }
        });

        // The bar is rotated 180 degrees below, so it drains in the opposite direction from its
        // layout default as the percent falls.
        progressBar = findViewById(R.id.progressBar);
        // Rotar barra
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        int duration = this.duration * 1000;
        // First run of the countdown at full length; its tick and finish logic match the timer
        // built on resume.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Reaching the end while paused or canceled does nothing; only an uninterrupted
                // run moves on to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed () {
                // Requests a fresh interstitial each time one is closed, so a later show has an ad
                // loading or ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the gif whenever the screen becomes visible again, paired with the stop in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the routine; constructing it also shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it just like the close icon.
            dialog.setCancelable(true);

            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays set, so the countdown resumes only
                    // through the continue button.
                    dialog.dismiss();
                }
            });
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine's screen, then shows the interstitial before closing this
                    // one.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    // Setting isCanceled stops any timer that might still be running. The dialog
                    // is then dismissed and this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly; it opens the same
        // confirmation as the close button.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar at the end regardless of the value the last tick left.
        progressBar.setProgress(0);
        final boolean pito = sharedPref.getBoolean("pito", true);
        // The whistle plays only when the "pito" preference is on, which is the default.
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        final boolean voz = sharedPref.getBoolean("voz", true);

        if (voz) {
            final String pausafn = getResources().getString(R.string.pausa);
            final String ejercicioNamefn = ejercicioNext;
            // Announces the pause and the next exercise's name, as the right arrow does.
            ttsManager.initQueue(pausafn + ejercicioNamefn);
        }

        // A natural end leads to the same screen as the right arrow.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // The banner is assigned in onCreate, so the null check only matters if the lifecycle
        // calls come before that.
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
        // Cancels the timer so no later tick touches views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
