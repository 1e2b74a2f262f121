/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and a link to its details, while a timer ticking every 100 ms updates a seconds
 * label and a rotated progress bar. The pause, close, info, share and back actions set isPaused,
 * which the timer reads on its next tick to cancel itself, so timeRemaining keeps the point to
 * resume from. The resume button then builds a fresh timer from that value. When a timer finishes
 * unpaused, it whistles and speaks the exercise name if the "pito" and "voz" preferences allow,
 * opens MainActivity6 and calls finishAffinity. The arrow buttons jump straight to MainActivity5
 * or MainActivity6, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue goes through it, and only when the
     * "voz" preference is true, which is the default.
     */
    private TTSManager ttsManager = null;

    /**
     * Read on every timer tick. Once it turns true, a running timer stops on its next tick, so up
     * to one 100 ms interval can pass after a pause.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and the exit dialog so that a timer reaching its end afterwards
     * skips the whistle, speech and navigation; only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button seeds its new
     * timer with this. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. Besides the first timer's length, it is the base of the progress
     * formula, and resumed timers keep using it.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * ejercicio0Name is spoken when the left arrow goes back; the other four describe the upcoming
     * exercise and feed the title, the GIF asset and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Passed to both ad request builders as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z45);

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        TextView ejercicios = findViewById(R.id.titulo);
        ejercicios.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF asset is read fully into memory before it is handed to the view; if opening or
        // reading fails, the exception is ignored and no animation starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){ }


        ImageView ejercicios0 = findViewById(R.id.ejer6);
        ejercicios0.setImageResource(R.drawable.ic_ejercicios);
        ejercicios0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Captured by the info listener below and sent as extras to the detail screen.
        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Opening details only sets the pause flag; the countdown stops on its next tick
                // and stays stopped until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulos);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is always 40 and the first timer runs 40 × 1000 =
        // 40000 ms.
        final String duration = "40";
        this.duration = Integer.parseInt(duration);

        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar makes the falling value drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Each 100 ms tick either stops the timer because a flag is set, or refreshes the label,
        // the bar and timeRemaining.
        countDownTimer = new CountDownTimer(this.duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // for pause working properly
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick is how a pause takes effect; timeRemaining
                    // keeps the previous tick's value, which is what resume uses.
                    cancel();
                }
                else {
                    // called every 100ms
                    textView.setText(String.valueOf(l / 1000));
                    // Maps the remaining milliseconds onto the full 40 s: 40000 / (40 × 10) = 100
                    // and 20000 / 400 = 50, so the value falls from 100 toward 0. The label's
                    // integer division floors too, so 39950 ms shows 39.
                    int progress = (int) (l / (Pause_6.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Keeps a timer that still reaches its end from navigating after a pause, an arrow
                // press or an exit.
                if (isPaused || isCanceled) return;
                // called after completion of countdown
                // if whistle enabled play whistle
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                // if tts enabled announce the next exercise
                if (sharedPref.getBoolean("voz", true))
                {

                    // Announces the exercise that the next screen starts.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // start new instance of timed exercise - replacing current exercise
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this rest screen and the activities beneath it in the
                // task, so back navigation from the new exercise does not return to them.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog opens at once, but the countdown keeps going until its next tick sees
                // isPaused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser, after pausing the session.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only a paused session can resume, which stops a second timer from being started
                // over a running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true))
                {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Stops the old instance before it is replaced, so only the new timer drives the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Recreate and start the countdown timer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // for pause working properly
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            // called every 100ms
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (Pause_6.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or cancel set during the resumed
                        // run blocks navigation.
                        if (isPaused || isCanceled) return;
                        // called after completion of countdown
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // start new instance of timed exercise - replacing current exercise
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }

        });


        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the timer cancels itself on its next tick and waits
                // for the resume button.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels on its next tick and its
                // onFinish cannot launch a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks the previous exercise's name, since this arrow returns to it.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, a plain finish removes only this screen.
                finish();

            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        /** Intersticial, Anuncio de video */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested, so another load starts for
        // a later exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        // First interstitial load, started when the screen is created.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen; the countdown itself stays paused until resume is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the exit confirmation instead of leaving, and pauses the session the same way
        // the close button does.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /** Intersticial, Anuncio de video */

    private void requestNewInterstitial() {

        // Builds a fresh request on every load, always tagged with the test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**Configuración de BottomBanner*/

    private void setUpBottomBanner() {
        // The banner is loaded once here; its listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /** Resume, Pause, Destroy. Bottombanner*/

    @Override
    public void onResume(){
        super.onResume();
        // Null checks cover a lifecycle call that arrives before onCreate has assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops the timer from ticking or finishing after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so creating the object is the
     * whole call and no reference is kept. The close icon and Continue only dismiss it, leaving
     * the session paused until the resume button is used.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Exit closes this task's activities, opens Clase5Nivel1Entreno14, shows the
                    // interstitial, and sets isCanceled so that any timer finishing later skips
                    // navigation.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class));

                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Dismissing does not resume the countdown; the resume button on the main
                    // screen must be pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
