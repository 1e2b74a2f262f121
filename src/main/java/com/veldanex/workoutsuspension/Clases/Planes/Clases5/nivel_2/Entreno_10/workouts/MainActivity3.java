/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title, a GIF read from
 * assets, a seconds countdown and a progress bar that drains over 20 seconds. The buttons and the
 * timer share isPaused, isCanceled and timeRemaining: pausing only sets a flag, and the running
 * timer cancels itself on its next tick, while resuming starts a fresh timer from timeRemaining.
 * When the countdown ends or the user skips, the activity may whistle and speak the coming
 * exercise, opens a pause screen (Pause_4 forward, Pause_3 back) without animation, and finishes.
 * Close and back open a confirm dialog whose exit option returns to the plan screen and shows an
 * interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds at most one live timer reference in countDownTimer; the pause state sits in fields rather
 * than in the timer so that the first timer and any resumed timer read the same flags.
 */
public class MainActivity3 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also scales the progress value: millis / (duration*10), so
     * with 20 the divisor is 200 and 20000 ms maps to 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * ejercicioName is shown as the title, passed to the detail screen and spoken on a back skip;
     * ejercicioNext is spoken on a forward skip or when the countdown ends.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Set by info, detail, pause, share, close, back and both skips; only the continuar handler
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both skips and by the dialog's exit button, cleared on resume; a tick updates the
     * screen only while both flags are false.
     */
    private boolean isCanceled = false;
    /**
     * Written only by active ticks, so it keeps the last remaining time shown before a pause; the
     * resumed timer starts from this value.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With orientation fixed, rotating the device does not recreate the activity, which would
        // start a new 20-second timer in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freeze the workout while the info dialog
                // is open; only continuar restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno10 dialogInfo1 = new DialogInfoClases5Nivel2Entreno10(MainActivity3.this);
            }
        });

        // Exercise content: title and description from string resources, the GIF asset file name,
        // and a video id that is handed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the GIF view; if opening or
        // reading throws IOException it is swallowed, and the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        // Final copies so the anonymous click listener can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        ImageView imgDetail = (ImageView)findViewById(R.id.ejer3);
        imgDetail.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layoutDetail = (LinearLayout) findViewById(R.id.info);
        // Sends four extras keyed titulo, desc, gif and video. Because isPaused is set first, the
        // countdown is still paused on return until continuar is tapped.
        layoutDetail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent =  new Intent(MainActivity3.this,DetailActivityClases.class);
                intent.putExtra("titulo",finalTitulo);
                intent.putExtra("desc",finalDesc);
                intent.putExtra("gif",finalGif);
                intent.putExtra("video",finalVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal "20", so every run of this screen lasts 20 seconds.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while running, so a running countdown is not restarted from the
                // last saved time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;//para q no se detenga y pause automaticamente
                // The old timer may not have ticked since the pause, and the flags were just
                // cleared, so without this cancel it would keep counting alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Recuperamos el tiempo restante de la barra de progreso y comenzamos una nueva cuenta regresiva con ese tiempo
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a running timer directly; it cancels itself on its
                        // next tick once either flag is set. That means up to 100 ms can pass after
                        // a pause before it actually stops.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration*10 turns remaining millis into 100 down
                            // to 0; at 10000 ms with duration 20 that is 10000/200 = 50.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else
                        cancel();
                    }

                    public void onFinish() {
                        // If a pause or skip lands just as the count ends, the end is ignored and
                        // no pause screen is opened twice.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Obtenemos la preferencia de configuración para ver si la voz está activada o no.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets isPaused, after the optional spoken cue; the timer stops itself on its
                // next tick, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                // Obtenemos la preferencia de configuración para ver si la voz está activada o no.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps the running timer from reaching onCountdownFinish after
                // this screen has started Pause_3 and finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.pausa);
                    String textEjer = ejercicioName;
                    // Speaks the pausa string followed by the current exercise name, when voz is
                    // on (default true).
                    ttsManager.initQueue(textPause + textEjer);
                }
                startActivity(new Intent(MainActivity3.this, Pause_3.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as onCountdownFinish, minus the whistle and the progress reset, so
                // skipping forward and running out of time lead to the same Pause_4 screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.pausa);
                    String textEjer = ejercicioNext;
                    ttsManager.initQueue(textPause + textEjer);
                }
                startActivity(new Intent(MainActivity3.this, Pause_4.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The workout is paused
                // here, and the dialog's continue button only dismisses it, so the countdown waits
                // for continuar.
                DialogCerrarRutina dia = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bComp1 = (ImageView) findViewById(R.id.buttonShare);
        bComp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first, then opens the system chooser with a plain-text share message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as the progress falls from
        // 100 to 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializamos el objeto TTSManager
        ttsManager = new TTSManager();
        // Created before the timer below starts and before any click can be handled, so the
        // handlers and onCountdownFinish find it set.
        ttsManager.init(this);

        // 20 * 1000 = 20000, computed as int and widened to long.
        long milisegundos = duration * 1000;
        // Comenzamos la cuenta regresiva
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial...
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }//FINONCREATE

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts only the animation; the countdown flags are untouched, so a paused timer stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses the workout and asks for
        // confirmation through the dialog.
        DialogCerrarRutina dia = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método para cuando la cuenta regresiva ha terminado
    private void onCountdownFinish() {
        // Reiniciamos la barra de progreso
        progressBar.setProgress(0);
        // Whistles when the pito preference is on (default true), then speaks pausa plus the next
        // exercise name when voz is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textPause = getResources().getString(R.string.pausa);
            String textEjer = ejercicioNext;
            ttsManager.initQueue(textPause + textEjer);
        }
        // Opens Pause_4 with no transition and finishes, so back from the pause screen does not
        // return here.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // Each banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed(){

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls to the banner only if it was found in the layout.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the timer so it does not tick against this destroyed activity's views or open
        // Pause_4 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) mBottomBanner.destroy();
    }//OnDestroy

    //Metodo de intersticiales (Propaganda de pantalla completa)
    private void requestNewInterstitial(){
        // Builds a fresh request on every call, both the first load and each reload after an ad is
        // closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it like the close and continue buttons, which
            // leaves the workout paused.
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

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Opens the plan screen, finishes this activity, and sets isCanceled so the
                    // timer stops on its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
                    // Shows the interstitial after starting the plan screen and before this
                    // activity finishes.
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown last, once every button listener is in place.
            dialog.show();
        }
    }
}
