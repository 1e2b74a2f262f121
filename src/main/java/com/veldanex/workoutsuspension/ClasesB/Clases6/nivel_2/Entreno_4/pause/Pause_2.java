/*
 * Runs a ten-second get-ready countdown with the next exercise's title and GIF, a seconds counter
 * and a progress bar, then plays the cues and opens MainActivity2. Buttons that interrupt the rest
 * do not stop the timer themselves: they set the shared isPaused or isCanceled flags, which each
 * tick and the finish callback check. While the timer runs, timeRemaining is updated on each tick,
 * and the continue button builds a replacement timer from it. Whistle and voice cues follow the
 * "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. A 10-second countdown runs, then opens
 * MainActivity2. Pause, info, share, close and back all stop it by setting isPaused, and the
 * running timer cancels itself on its next tick.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Shown as the title, and spoken when the countdown finishes or right is pressed.
     */
    String ejercicioName;

    /**
     * Spoken only when left is pressed, just before MainActivity1 opens.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Rest length in seconds; the progress divisor duration * 10 also depends on it, so both the
     * counter and the bar scale with it.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused is a resumable stop that only continue clears; isCanceled marks the screen as being
     * left, and is reset only by continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick while running; it stays 0 until the first tick, and
     * continue starts its new timer from this value.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoImageClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoImageClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the live timer calls cancel() on its next tick, and
                // nothing in this listener clears the flag again, so continue must be pressed to
                // resume.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno4 dialogInfo = new DialogInfoClases6Nivel2Entreno4(Pause_2.this);

            }
        });

        // These string resources and the asset name fix which exercise this screen prepares for;
        // ejercicioDesc reuses the same string as the title.
        ejercicio0Name=getString(R.string.trx_17);

        ejercicioName=getString(R.string.trx_09);
        ejercicioDesc=getString(R.string.trx_09);
        ejercicioGif="trx_09.gif";
        ejercicioVideo="YzOvnvRDBLQ";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is ignored and the view shows no
        // GIF while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        //IMAGENES EJERCICIOS
        ImageView ejer2=(ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN CENTRAL
        ImageView imageCentral=(ImageView) findViewById(R.id.image);
        imageCentral.setImageResource(R.drawable.clases_b_06);


        // Detalles ejercicio
        //al pinchar los llevo a la actividad con los datos del ejercicio
        final String tituloEjercicio=ejercicioName;
        final String descripcionEjercicio=ejercicioDesc;
        final String gifEjercicio=ejercicioGif;
        final String videoEjercicio=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens keeps the countdown from reaching
                // MainActivity2 in the background; on return onStart restarts the GIF, but the
                // countdown waits for continue.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo",tituloEjercicio);
                intent.putExtra("desc",descripcionEjercicio);
                intent.putExtra("gif",gifEjercicio);
                intent.putExtra("video",videoEjercicio);

                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa=(TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Both switches read from here default to true when the key was never written, so whistle
        // and voice are on for a fresh install.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(Pause_2.this);

        String strtime="10";

        // Parsed from a fixed "10", so duration is always 10 seconds here.
        duration =Integer.parseInt(strtime);

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer starts, since every voice cue below goes through initQueue.
        ttsManager.init(this);

        //COUNTDOWN TIMER
        final long timeremaining;
        // duration * 1000 is int arithmetic widened to long: 10 * 1000 gives 10,000 ms.
        timeremaining = duration *1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(timeremaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A set flag makes the tick skip the update and call cancel(); this is how every
                // button stops the timer.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7,350 ms shows 7 and anything under 1,000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10,000 ms gives 100 and 7,350 ms
                    // gives 73, falling by about one per 100 ms tick.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }
            @Override
            public void onFinish() {
                // If a pause lands after the last tick, finishing is skipped; continue then
                // restarts from the last stored timeRemaining.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Cleared because the last tick can leave a small value, for example 150 ms gives
                // 1.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task, so back from MainActivity2 does not return here.
                finishAffinity();

            }
        };
        countDownTimer.start();



        ImageView closeImage = (ImageView) findViewById(R.id.buttonClose);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareImage = (ImageView) findViewById(R.id.buttonShare);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //CONTINUAR
        ImageView continuarImage = (ImageView) findViewById(R.id.continuar);
        continuarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so tapping continue cannot start a second timer alongside
                // the live one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;
                // RESUME COUNTDOWN TIMER
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement is stored in countDownTimer so onDestroy cancels it; its
                // callbacks repeat the first timer's logic, so a change to one must be made in
                // both.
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
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // PAUSA
        ImageView pausaImage = (ImageView) findViewById(R.id.pausa);
        pausaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // There is no check for an existing pause, so pressing pause twice speaks the cue
                // twice.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        //left
        ImageView leftImageView = findViewById(R.id.left);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled marks the countdown as abandoned, so the running timer cancels on its
                // next tick instead of going on to MainActivity2.
                isPaused =true;
                // Set together with isPaused so the old timer's onFinish also returns early if it
                // fires before onDestroy.
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the countdown's finishAffinity, so
                // activities below it in the task remain.
                finish();


            }
        });




        //right
        ImageView rightImageView = findViewById(R.id.right);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused =true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens the same MainActivity2 the countdown
                // would, with the same spoken name.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even when isPaused keeps the
        // countdown stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves this screen directly; it opens the close
        // dialog and pauses, and leaving happens through the dialog's exit button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //BANNER
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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
        // The banner's resume, pause and destroy follow the activity's own lifecycle.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels whichever timer the field holds, the original or the one continue created.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }



    //DIALOGO "CERRAR RUTINA"
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once; callers only create an instance and
         * keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it, leaving the countdown paused just as the
            // close icon and continue button do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable
                    (new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarImageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finish() so that a tick arriving before onDestroy
                    // calls cancel() instead of navigating.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase6Nivel2Entreno4 in place of this screen after it is marked
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the continue image on the screen
                    // must still be pressed to resume.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



}
