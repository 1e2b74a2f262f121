/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds on a text label and a progress bar, and
 * then moves on to Pause_9. The buttons and dialogs work through shared state: the isPaused and
 * isCanceled flags, which the timer checks on every tick, and timeRemaining, which lets the
 * continue button restart the countdown where it stopped. The arrows jump to Pause_8 or Pause_9
 * and finish this screen, and spoken cues go through a TTSManager when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    ImageView ejer10,ejer9,ejer8,ejer11,ejer12,ejer13,ejer14,ejer15;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; it sets the initial countdown (times 1000) and is also the
     * divisor base for the progress bar value.
     */
    private int duration;

    /**
     * Either flag makes the next timer tick cancel the timer and makes onFinish do nothing, so
     * setting one is how every control stops the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;


    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the continue button
     * passes it back to startTimer to resume from that point.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialog Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only raises isPaused; the timer stops on its next tick
                // and restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno14 dialogInfoClases6Nivel1Entreno14 = new DialogInfoClases6Nivel1Entreno14(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";
        // Name of the following exercise, spoken when leaving forward with the right arrow or when
        // the countdown runs out.
        ejercicioNext = getResources().getString(R.string.trx_07);

        // The shared layout has more exercise slots than this workout uses, so slots 11 to 15 are
        // hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_06);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before it is handed to the view; if the asset
        // can't be opened, the screen continues without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Effectively final copies so the anonymous info listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView Ejercicio8 = findViewById(R.id.ejer8);
        Ejercicio8.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the startTimer call at the end of onCreate gets 35000 ms.
        duration = Integer.parseInt("35");

        //Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Button Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Both flags are cleared first, because onTick cancels the new timer at once if
                // either is still set.
                startTimer(timeRemaining);

                // "voz" defaults to true, so spoken cues play unless the user has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String infoText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(infoText);
                }
            }
        });

        //Button Pausa
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cuando pulsas pausa
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String infoText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(infoText);
                }
                // Pausing only raises the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cuando pulsas <--
                isPaused = true;
                // isCanceled also stops any pending onFinish, so the countdown can't start a
                // second navigation after this one.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String infoText =
                            getResources().getString(R.string.pausa)+
                            ejercicioName;
                    ttsManager.initQueue(infoText);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // No transition animation, and finish() keeps this screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cuando pulsas -->
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String infoText =
                            getResources().getString(R.string.pausa)+
                            ejercicioNext;
                    ttsManager.initQueue(infoText);
                }
                // The right arrow leads to the same Pause_9 screen that a finished countdown
                // opens.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is all
                // this handler needs; the timer is paused alongside.
                DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(MainActivity8.this);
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
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity((Intent.createChooser(share, "Share with")));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.timer);

        // Turned 180 degrees so the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);



        // Created before the first countdown starts; the click handlers that use it can't run
        // before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity8.this);


        // Iniciar el temporizador al abrir la actividad
        startTimer(duration * 1000);


    }// onCreate

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF plays only while the screen is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it opens the close dialog and pauses, like the close
        // button.
        DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; it is built and shown entirely in the
     * constructor.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the content drawn by the dialog layout is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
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
    }// DialogoCerrarRutina


    /**
     * Any earlier timer is cancelled first so that only one timer updates the label, the bar and
     * timeRemaining.
     */
    private void startTimer(long duration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 12900 ms shows as 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration*10 = 350, giving 35000 ms -> 100, 17500 ms -> 50 and 349
                    // ms -> 0, so a full run spans 100 down to 0.
                    int progress = (int) (millisUntilFinished / (MainActivity8.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that arrives while paused or canceled stops the timer from inside its
                    // own callback, leaving timeRemaining at the previous tick's value.
                    cancel();
                }
            }
            public void onFinish() {
                // A finish that arrives after pausing or leaving must not navigate, so it is
                // ignored.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }


    private void onCountdownFinish() {
        // Sets the bar fully empty whatever value the last tick left.
        progressBar.setProgress(0);

        //Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Voz - Siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String infoText = getResources().getString(R.string.pausa)+
                              ejercicioNext;
            ttsManager.initQueue(infoText);}

        // Running out of time goes to Pause_9, then finish() drops this screen from the back
        // stack.
        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; both listener callbacks below are
        // empty, so ad events change nothing on this screen.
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


    @Override
    public void onResume() {
        super.onResume();
        // The banner lifecycle follows the activity: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling here stops ticks from touching views or starting Pause_9 after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}//Main
