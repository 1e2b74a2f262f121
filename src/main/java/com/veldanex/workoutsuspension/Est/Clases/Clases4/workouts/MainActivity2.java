/*
 * Runs one timed exercise screen of a class routine. It plays the exercise GIF from assets, counts
 * down 25 seconds on a text view and a progress bar, and then moves on to Pause_3, with an
 * optional whistle and spoken announcement. The click handlers and the countdown callbacks share
 * the isPaused, isCanceled and timeRemaining fields. Handlers only set these flags, and the timer
 * stops itself on its next tick when either flag is set. Continuing after a pause builds a fresh
 * timer from timeRemaining. The arrow buttons jump to Pause_2 or Pause_3 and finish this screen,
 * while the close button and Back open a confirmation dialog.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases4.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.pause.Pause_2;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Timer text, showing the whole seconds left as written by onTick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. The continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Set by the pause, info, share, close, Back and both arrow handlers. While it is true, each
     * tick cancels the timer and onFinish does nothing. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through either arrow or the dialog's exit button, so no later
     * timer callback can navigate.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It scales both the total countdown and the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Registered as a test device in both the banner and the interstitial ad requests below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;

    /**
     * onCreate looks up each of these views and sets it GONE.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    //var
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name that is read into the GIF view. It is also forwarded with the other texts to
     * the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, which is spoken when this screen hands over to Pause_3.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName=getResources().getString(R.string.est_71);
        ejercicioDesc=getResources().getString(R.string.Desc_est_71);
        ejercicioGif="est_71.gif";
        ejercicioVideo="iGh0VLj7-vk";
        ejercicioNext=getResources().getString(R.string.est_52);

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // gif
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array for the view. An IOException is swallowed, so a
        // missing asset leaves the view without animation and setup continues.
        InputStream is;
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // gif

        final String ejerNombre = ejercicioName;
        // These copies are final because the anonymous listeners below capture them, and Java only
        // lets inner classes capture final or effectively final locals.
        final String ejerNext = ejercicioNext;
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the details stops the GIF and pauses the countdown. When this screen is
                // shown again, onStart restarts the GIF, but the timer stays stopped until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity2.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo2);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // The "voz" flag gates every spoken message and "pito" gates the whistle. Both count as on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 25 s, which gives 25,000 ms in total and a progress divisor of 25 * 10 = 250,
        // so the bar starts at 100.
        duration = Integer.parseInt("25");

        // banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a pause, so taps while the countdown runs change nothing.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is started from the saved remaining time, after the earlier one is
                // cancelled. If no tick ever ran, timeRemaining is still 0.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, cancel and navigation only flip these flags, and the timer cancels
                        // itself on its next tick, which is at most 100 ms later.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancela el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume message only when "voz" is on. ttsManager is created later in
                // onCreate, but no click can arrive before onCreate returns.
                if(sharedPref.getBoolean("voz",true)==true){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);}

            }
        });

        // Boton pausar
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The message is queued before isPaused is set. The running timer then cancels
                // itself on its next tick, which leaves timeRemaining at the last value shown.
                if(sharedPref.getBoolean("voz",true)==true){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);}


                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel on its next tick without
                // reaching onCountdownFinish, so only Pause_2 opens.
                isPaused = true;
                isCanceled = true;

                // Speaks the pause text followed by the current exercise's name.
                if(sharedPref.getBoolean("voz",true)==true){
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicioName = ejerNombre;
                    ttsManager.initQueue(pause+ejercicioName);}

                // Iniciar la actividad Pause_2
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) swaps the screens with no animation, and finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                // Cerrar la actividad actual
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cannot also call onCountdownFinish and
                // open Pause_3 a second time.
                isPaused = true;
                isCanceled = true;

                // Announces the next exercise's name, as onCountdownFinish does.
                if(sharedPref.getBoolean("voz",true)==true){
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicioName = ejerNext;
                    ttsManager.initQueue(pause+ejercicioName);}

                // Iniciar la actividad Pause_3
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Cerrar la actividad actual
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, and the countdown is paused while
                // it is open.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store link as plain text through the system chooser, after
                // pausing the countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees. Its value falls from 100 toward 0 as time runs
        // out.
        progressBar.setRotation(180);
        // Both views are assigned before the first timer below is created, which is the first code
        // that touches them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 = 25,000 ms, with a tick every 100 ms.
        long durationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If the flags are set, this tick ends the timer and onFinish never runs. That
                // stops a paused or left screen from also navigating to Pause_3.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Example: with 12,500 ms left, the text reads 12 and the bar gets 12500 / 250
                    // = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // cancela el temporizador
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Publicidad pantalla completa

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one closes, so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // First load, done at startup so the exit button has an ad to show.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows the screen's visibility here, while the countdown is driven only by the
        // flags.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour with the exit dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor. Callers keep no reference
     * to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it, as the close icon and the continue button do.
            // Every dismissal except the exit button leaves isPaused set, and the countdown then
            // resumes only through the screen's continue button.
            dialog.setCancelable(true);
            // A transparent window background means only the dialog layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bt_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bt_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bt_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });

            bt_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit button opens Clase4Activity, shows the interstitial and marks the
                    // countdown cancelled before it finishes this screen.
                    Intent detailIntent = new Intent(getApplicationContext(), Clase4Activity.class);
                    startActivity(detailIntent);

                    //Publicidad pantalla completa
                    mInterstitialAd.show();
                    // The running timer is only stopped through this flag. The dialog is then
                    // dismissed and this screen finishes.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            bt_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }

    /**
     * Called when the countdown reaches zero without being paused or cancelled. It leads to the
     * same Pause_3 screen as the right button and announces the next exercise.
     */
    private void onCountdownFinish() {
        // El temporizador ha terminado
        progressBar.setProgress(0);

        // The whistle plays only when "pito" is on.
        if(sharedPref.getBoolean("pito",true)==true){
            SoundPool.playWhistle(getApplicationContext());}

        if(sharedPref.getBoolean("voz",true)==true){
            String pause = getResources().getString(R.string.pausa);
            // Announces the next exercise, not the current one, because Pause_3 precedes it.
            String ejercicioName = ejercicioNext;

            ttsManager.initQueue(pause+ejercicioName);}


        // Iniciar la actividad Pause_3
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Cerrar la actividad actual
        finish();


    }

    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device, and the listener callbacks
        // below take no action.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // listeners banner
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

        // Forwards the resume event to the banner. The null check covers the case where the field
        // was never set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards the pause event to the banner. This does not touch the countdown, which keeps
        // running while the screen is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first one or the one made by the continue
        // button, when the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    //Publicidad pantalla completa

    private void requestNewInterstitial() {
        // Loads the next interstitial. It is called once from onCreate and again after each ad
        // closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
