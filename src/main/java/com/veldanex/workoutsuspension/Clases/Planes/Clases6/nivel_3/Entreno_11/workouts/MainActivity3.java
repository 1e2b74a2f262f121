/*
 * Runs one timed exercise screen of a workout: it shows the exercise's name, animated GIF and a
 * 40-second countdown with a progress bar, and can speak cues aloud. The countdown, the pause and
 * continue buttons and the timer callbacks share the isPaused, isCanceled and timeRemaining
 * fields. Pausing makes the running timer cancel itself on its next tick, and continuing starts a
 * fresh timer from the saved remaining time. When time runs out or the arrows are tapped, the
 * screen opens a rest screen and finishes itself. It also loads a bottom banner ad and an
 * interstitial ad, and a close dialog that shows the interstitial on exit.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created in onCreate after the click listeners are set. Those listeners only fire after
     * onCreate returns, so they see a non-null manager.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every button that leaves or interrupts the exercise. A timer that sees it true on a
     * tick cancels itself, and one that reaches onFinish while it is true does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving (arrow buttons or exit), so a timer still running cannot
     * also trigger onCountdownFinish and open a second rest screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved on every live tick. The continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds, also used to scale the progress bar.
     */
    private int duration;
    private TextView textView;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO EJERCICIO

        ImageView infoEjer = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the exercise info dialog and pauses the exercise. The timer stops on its next tick
        // because isPaused is now true.
        infoEjer.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(MainActivity3.this);
            }
        });
        // Name, description, GIF asset file and video id of this exercise. ejercicioNext is the
        // name spoken when moving on to the rest screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //INFO EJERCICIO GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // Reads the whole GIF asset into memory for the GIF view. If the asset cannot be
            // opened, the view is left without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex){

        }


        //CREAR VARIABLES PARA PASAR A LA VENTANA DE INFO

        final String titulo2 = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //EJERCICIO IMAGEN

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        //BOTON INFO

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the exercise and opens the detail screen, passing the four values under the keys
        // "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds. The countdown below runs for duration * 1000 = 40000 ms.
        String duratio = "40";
        duration = Integer.parseInt(duratio);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON CONTINUAR

        ImageView boton = (ImageView) findViewById(R.id.continuar);
        boton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Only acts while paused, so tapping it during a running countdown does not start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtenemos la duración restante de la pausa anterior
                long timeRemaining1 = timeRemaining;

                // Cancels the old timer in case it has not ticked since the pause. Because
                // isPaused is already false again, that timer would otherwise keep running next to
                // the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciamos el timer
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millisUntilFinished / (duration * 10). With 40 s that is
                            // millis / 400, so 40000 ms gives 100 and 20000 ms gives 50. The bar
                            // goes from full to empty, and the rotation set later makes it drain
                            // the other way.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end while paused or canceled must not move on
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so cues are spoken unless the user has
                // turned them off.
                if(sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //BOTON PAUSA

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Pausing only sets the flag. The countdown stops on its next 100 ms tick, and
                // timeRemaining keeps the value from the last live tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //BOTON LEFT

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Going back: both flags are set first so that no pending tick or finish callback
                // of the running timer fires. Then the screen hands off to Pause_3 without an
                // animation and closes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pausa2 = ejercicioName;
                    ttsManager.initQueue(pausa + pausa2);
                }
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON RIGHT

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Skipping forward follows the same path as the end of the countdown: it announces
                // the next exercise and goes to Pause_4.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pausa2 = ejercicioNext;
                    ttsManager.initQueue(pausa + pausa2);
                }
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Creating the dialog object shows the close dialog at once. The exercise is
                // paused until the user taps continue on the main screen.
                DialogCerrarRutina ventana = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Pauses the exercise before the system share chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //PROGRESS BAR + TIMER

        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar half a turn so that the decreasing progress values drain it in the other
        // direction.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializamos el objeto TextToSpeech
        if(ttsManager == null) {
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        // Iniciamos el temporizador
        long duration1 = duration * 1000;

        // First countdown, started immediately. It ticks every 100 ms and updates the seconds text
        // (millis / 1000, so 39999 ms shows 39) and the bar. The tick and finish logic matches the
        // one used after continue.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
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

        String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        mInterstitialAd.isLoaded();

        // Loads a new ad each time the interstitial is closed, so the next exit can show a fresh
        // one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF animation follows visibility: it starts when the screen becomes visible and
        // stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It opens the close dialog and pauses, the same as
        // the close button.
        DialogCerrarRutina ventana = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método que se llama cuando se ha completado el temporizador
    private void onCountdownFinish() {
        // Natural end of the exercise. It empties the bar, optionally plays the whistle ("pito",
        // default true) and announces the next exercise. Then it opens the Pause_4 rest screen and
        // finishes this one.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true) == true) {
            String pausa = getResources().getString(R.string.pausa);
            String pausa2 = ejercicioNext;
            ttsManager.initQueue(pausa + pausa2);
        }
        Intent i = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the banner ad request with the test device id and starts loading it. The listener
     * callbacks are left empty.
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
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not update views or open screens after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each time the interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the confirm-exit dialog inside its constructor, so callers only need to
     * create it. A cancelable dialog can also be dismissed with back or by tapping outside it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog and leave
            // isPaused true. The countdown resumes only through the main continue button.
            cerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // Leaving opens the plan screen and shows the interstitial. isCanceled is set
                    // so that a timer still running cannot open a rest screen after this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
