/*
 * Shows one exercise for 40 seconds with its GIF and a countdown, then opens Pause_2 and speaks a
 * pause phrase followed by the name of the next exercise. onCreate wires the buttons, sets up the
 * views and starts a CountDownTimer; pausing only sets isPaused, so the timer cancels itself on
 * its next tick, and continue builds a new timer from timeRemaining. onCountdownFinish holds the
 * end steps shared by the first timer and any resumed one. The exit dialog, opened by close, back
 * and the left arrow, can leave for Clase6Nivel3Entreno14 and shows an interstitial ad that is
 * loaded in onCreate and reloaded whenever one is closed.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 40 in onCreate; the progress value divides the remaining
     * milliseconds by duration * 10.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue resumes from here.
     */
    private long timeRemaining = 0;

    /**
     * Loaded in onCreate and again after each close; shown by the exit dialog's leave button.
     */
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * ejercicioNext is appended to the spoken pause phrase on the way to Pause_2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops the GIF and sets isPaused so the countdown cancels on its next tick; it
                // stays stopped until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno14(MainActivity1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        // Name of the following exercise; it is spoken and not shown.
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into a byte array for the view; a read failure is ignored
            // and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String tituloEjercicio = ejercicioName;
        final String descEjercicio = ejercicioDesc;
        final String gifEjercicio = ejercicioGif;
        final String videoEjercicio = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        // ejer1 gets the ic_tool_8 icon, while ejer11 to ejer15 are hidden below.
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", tituloEjercicio);
                intent.putExtra("desc", descEjercicio);
                intent.putExtra("gif", gifEjercicio);
                intent.putExtra("video", videoEjercicio);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "40";
        // 40 seconds, so the first timer runs for 40 000 ms.
        duration = Integer.parseInt(time);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while the countdown runs changes nothing, so only one timer counts at a
                // time.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The value from the last unpaused tick, up to 100 ms more than was left when
                // pause was tapped.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before the field is replaced, so only the new one
                    // can deliver callbacks.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause and cancel flags are checked on each tick and at the start of
                        // onFinish, so a paused timer stops within one 100 ms interval rather than
                        // at once.
                        if (!isPaused && !isCanceled) {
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
                }.start();

                // The voice cue is queued after the new timer has started, and only when 'voz' is
                // on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The flag is set after the speech is queued; the running timer sees it on its
                // next tick and cancels itself.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The left arrow opens the exit dialog instead of going to another screen, and
                // pauses the countdown behind it.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the timer and its onFinish before Pause_2 starts; the spoken
                // text is the pause phrase joined directly to the next exercise name, with no
                // separator added.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses first, then offers a chooser to send the store link as plain text.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The progress bar, timer text and TTS are set up before the timer starts because its
        // callbacks use them; the buttons wired above reach them only when clicked.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        // Ticks every 100 ms. Example: with 25 930 ms left the label shows 25 and progress is
        // 25930 / 400 = 64, falling from about 100 toward 0.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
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

            @Override
            public void onFinish() {
                // A timer that ends after pausing or cancelling does nothing; otherwise the shared
                // finish steps run.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Banner intersticiales
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Clears the bar and plays the whistle if 'pito' is on, both preferences counting as on when
     * unset. If 'voz' is on it speaks the pause phrase plus the next exercise. It then opens
     * Pause_2 without a transition animation and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Banner request with the test device; both listener callbacks are left empty.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);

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
        // The banner view may be absent, so it is checked before resume, pause and destroy.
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
        // Cancelling here stops callbacks from the current timer after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent window and shows it from the constructor;
         * the close icon and continue only dismiss it and leave the countdown paused.
         */
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrarRutinaDialog = dialog.findViewById(R.id.buttonCerrar);
            Button button1 = dialog.findViewById(R.id.buttonSalir);
            Button button2 = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutinaDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses, closes this task's activities with finishAffinity, starts
                    // Clase6Nivel3Entreno14 and shows the interstitial; isCanceled then keeps a
                    // pending onFinish from opening Pause_2.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // Crear petición de intersticial
    private void requestNewInterstitial() {
        // Builds a request with the test device and loads it into the single interstitial
        // instance, which is reused for every load.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(bannerRequest);

    }
}
