/*
 * Runs a 50-second rest countdown before the next exercise of a suspension workout. The screen
 * shows the upcoming exercise's title and a looping GIF read from assets, with info, share, pause,
 * continue, previous and next controls. A timer ticking every 100 ms updates a seconds label and a
 * progress bar and stores the time left in timeRemaining. When the timer ends it can whistle and
 * speak the exercise name, then it opens MainActivity2 and closes this task's activities. Controls
 * never stop the timer directly: they set the shared isPaused and isCanceled flags, so the next
 * tick cancels the timer and onFinish does nothing, and Continue builds a new timer from
 * timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause;

import android.app.Dialog;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Name of the previous exercise, spoken only when the Left button returns to MainActivity1.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;  //Banner
    private TTSManager ttsManager = null;  //Voz de tts o speech recognizer
    private GifImageView gifImageView;  //Gif
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;  //AnuncioReturn
    /**
     * Set by every control that halts or leaves the rest. Both timers read it on each tick and in
     * onFinish, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through Left, Right or the exit dialog, so a timer still running cannot
     * navigate a second time. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Total rest length in seconds. It sets the first timer's length and is also the divisor for
     * the progress percentage.
     */
    private int duration;
    /**
     * Last millisUntilFinished seen by a running tick. It stays 0 until the first tick, and
     * Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; //Var de test

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog pauses the countdown, so the user must press Continue
        // afterwards.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(Pause_2.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";


        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view. If the asset cannot be opened,
            // the IOException is ignored and the rest of the screen still works without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView ejer2 = findViewById(R.id.ejer2);
        // Tints the ejer2 marker red with SRC_IN, and the ejer11 to ejer15 markers are hidden
        // further down.
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);


        // Final copies are needed because the anonymous listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Opens the detail screen and marks the countdown paused, so returning here leaves the
        // timer stopped until Continue.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner(); // Bottom Banner


        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //Temporizador
        int defaultValue = 50;  //Valor por defecto
        // The value goes 50, then "50", then back to 50, so duration ends up 50 seconds.
        int valorSeekBarCambio = defaultValue;
        String valorString = "" + valorSeekBarCambio;
        duration = Integer.parseInt(valorString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast to long happens before the multiply: 50 * 1000 gives 50,000 ms.
        final long timeInMilliseconds = (long) (duration) * 1000;

        // A 100 ms interval lets the label and the bar update about ten times a second.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {

                // The first tick after a pause cancels this timer, and timeRemaining keeps the
                // value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 49,950 ms shows as 49.
                    textView.setText("" + (millisUntilFinished / 1000));
                    //Progreso en porcentaje del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // This guard stops a timer that runs out after the user paused or left from
                // playing sounds or starting MainActivity2.
                if (isPaused || isCanceled) return;

                // Both the "pito" and "voz" preferences default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); //Efecto sonido
                }

                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0); //ponemos el progreso a cero

                //Comando para pasar al temporia 2
                Intent vueltaIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(vueltaIntent);
                //Suprime la animación de entrada y salida
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity2 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        // Botón Cerrar
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The exit dialog only changes flags. Closing it with its Continue or close button
                // leaves the countdown paused until the main Continue button is pressed.
                DialogCerrarRutina();

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Botón Compartir
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
                // can share text.
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                intent2.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent2, "Share with"));

            }
        });


        //Boton para continuar
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while not paused, so it cannot start a second timer next to one that is
                // already running.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Start or resume the gif animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the stored remaining time. If the pause came at 31,400 ms, the new
                // timer runs 31,400 ms, and because progress still divides by the full duration,
                // the bar continues from 62.
                long timeInMilliseconds = timeRemaining;

                // The old timer is cancelled before its reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            //Progreso en porcentaje del tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Ends the same way as the first timer: it respects the flags, then whistles,
                    // speaks, and opens MainActivity2.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0); //ponemos el progreso a cero

                        //Comando para pasar al temporia 2
                        Intent vueltaIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(vueltaIntent);
                        //Suprime la animación de entrada y salida
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        //Boton para pausar temporizador
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops only the GIF and sets the flag. The timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        // Boton de ir al anterior ejercicio
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the current timer cancels on its next tick and its
                // onFinish returns early.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Uses finish() instead of finishAffinity, so activities below this one in the
                // task stay.
                Intent nextActivity = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(nextActivity);
                //Suprime la animación de entrada y salida
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Boton de ir al siguiente ejercicio
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Comando para pasar al ejercicio siguiente
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                //Suprime la animación de entrada y salida
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //AnuncioRetur
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); //Admob id
        mInterstitialAd.isLoaded();
        // After the interstitial is closed, another ad is requested so a later show() has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Carga un nuevo anuncio
                requestNewInterstitial();
            }
        });
        requestNewInterstitial(); // //AnuncioRetur

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even if isPaused is set.
        // The countdown itself is not resumed here.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back opens the exit dialog and pauses instead of closing the screen.
     */
    public void onBackPressed() {

        DialogCerrarRutina();

        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded once in onCreate, and its pause, resume and destroy follow the
        // activity lifecycle below.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that arrive before the banner is assigned.
        if (mBottomBanner != null) {
            /** Called when returning to the activity */
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            /** Called when leaving the activity */
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its ticks and onFinish do not run against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            /** Called when the activity is destroyed */
            mBottomBanner.destroy();
        }
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads into the single shared interstitial, which is shown from the exit dialog.
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds the exit dialog without a title bar and with a transparent background so the custom
     * layout's own shape shows.
     */
    private void DialogCerrarRutina(){
        final Dialog dialog = new Dialog(Pause_2.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is cancelable, back or a tap outside dismisses it and leaves the
        // countdown paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });


        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // Closes the task's activities, opens the workout's overview screen, shows the
                // interstitial, and sets isCanceled so the paused timer's onFinish cannot
                // navigate.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));

                mInterstitialAd.show();//Mostramos publi
                isCanceled = true;
            }
        });


        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
