/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, then counts down 40 seconds with a text readout and a progress bar. Every button handler
 * and both countdown callbacks share two flags, isPaused and isCanceled. Handlers set the flags,
 * and the next timer tick cancels the timer, while timeRemaining keeps the last running value so
 * the continue button can build a new timer from that point. When the countdown ends unpaused, or
 * the skip arrow is tapped, optional spoken cues play (plus a whistle on natural finish) and
 * Pause_2 replaces this screen, while banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {



    /**
     * Stays null until near the end of onCreate; handlers that speak only run on taps, after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share, close and back actions and cleared only by continue; a tick
     * that sees it true cancels the timer, and onFinish then does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set when leaving the screen (skip arrow or the exit dialog button) so that no pending tick
     * or finish callback acts afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; it stays 0 until a tick
     * records a value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise strings set once in onCreate; the next exercise's name is appended to the spoken
     * rest cue.
     */
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //Bottom Banner AdvMob
    private AdView mBottomBanner;
    /**
     * Passed to both ad request builders to register this device as a test device.
     */
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    //Interstitial AdvMob
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z03);

        ImageView IV = findViewById(R.id.image);
        IV.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try{
            // The whole GIF asset is read into memory; on IOException the view is left without
            // animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
        }

        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView image = findViewById(R.id.ejer1);
        image.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with four extras and pauses first; on return the countdown stays
        // paused until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent n = new Intent(MainActivity1.this, DetailActivityClases.class);
                n.putExtra("titulo", title);
                n.putExtra("desc", desc);
                n.putExtra("gif", gifName);
                n.putExtra("video", videoId);
                startActivity(n);
            }
        });

        // Default preferences hold "voz" (spoken cues) and "pito" (whistle), both treated as on
        // when the key is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM7NoEquip(MainActivity1.this);
            }
        });

        //Bottom Banner AdvMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when paused, so tapping continue while counting never starts a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled so only one timer writes to the views.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Restarts from the saved time with 100 ms ticks, e.g. 23400 ms left shows "23"
                // and progress 23400 / 400 = 58.
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps 40 s onto 0 to 100 with divisor 40 * 10 = 400: 40000 ms gives
                            // 100, 20000 gives 50, 399 gives 0.
                            int progress = (int) (millisUntilFinished / (Integer.parseInt("40") * 10));
                            progressBar.setProgress(progress);
                            // Saved only while running, so a pause keeps the value from the last
                            // running tick.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // cancel countdown
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer reaching its end while paused or cancelled must not move on to
                        // the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                mCountDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsWeiter;
                    ttsWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsWeiter);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // timeRemaining is untouched here; the tick that next sees isPaused cancels
                // without updating it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPause;
                    ttsPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsPause);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow, close button and back press all pause and show the exit
                // confirmation.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled also stops any pending tick or finish; this path matches
                // onCountdownFinish but without the whistle or progress reset.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttspausa;
                    ttspausa = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ttspausa);
                }
                Intent n = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(n);
                // No transition animation, and finish removes this screen from the back stack.
                overridePendingTransition( 0, 0 );
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Share your app with a chooser
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Sends the store link as plain text through the system chooser.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Assigned after the handlers that use these views; those run on taps and timer ticks,
        // which only happen once this is set.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled portion is drawn from the opposite end.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run: 40 * 1000 = 40000 ms at 100 ms ticks; text shows whole seconds by integer
        // division, e.g. 39950 ms shows "39".
        mCountDownTimer = new CountDownTimer(Integer.parseInt("40") * 1000, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (Integer.parseInt("40") * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel countdown
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        mCountDownTimer.start();

        //Interstitial AdvMob

        // Adjuntar unidad de anuncio al objeto interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Recibir devoluciones de llamada a medida que avanza el ciclo de vida de un anuncio.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar el siguiente anuncio.
                requestNewInterstitial();
            }
        });
        // First interstitial load at startup.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the screen is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks for confirmation.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing it builds and shows the exit confirmation; the close icon and continue button
     * only dismiss, leaving the exercise paused until continue on the main screen is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context cntx) {
            final Dialog dialog = new Dialog(cntx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase1ActivityMusculo1, shows the interstitial, marks the timer
                    // cancelled and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Shared end-of-exercise path: the bar is emptied, the whistle plays if "pito" is on, the rest
     * cue plus next name is spoken if "voz" is on, then Pause_2 replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttsPause;
            ttsPause = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ttsPause);
        }

        Intent i = new Intent(this, Pause_2.class);
        startActivity(i);
        overridePendingTransition( 0, 0 );
        finish();
    }

    //Bottom Banner AdvMob
    private void setUpBottomBanner() {
        // Banner request marked with the test device id.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest1);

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
        // The banner is paused and resumed with the activity; the null checks cover calls before
        // it is found.
        if (mBottomBanner !=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner !=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The timer is cancelled so its callbacks stop touching views after the screen is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner !=null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a test-device request; called at startup and after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
