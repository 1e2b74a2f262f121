/*
 * Runs a ten-second "get ready" countdown before an exercise. It shows that exercise's name and
 * GIF, then speaks the name and opens MainActivity5 when time runs out. onCreate does all the
 * wiring: it loads the GIF from assets, starts a timer that ticks every 100 ms to update a text
 * counter and a reversed progress bar, and attaches every button. Buttons, the exit dialog and the
 * timer callbacks share two flags, isPaused and isCanceled. A tick that sees either flag cancels
 * its timer, and onFinish does nothing while either is set. Resuming builds a fresh timer from
 * timeRemaining, and the whistle and voice cues follow the "pito" and "voz" preferences, both on
 * by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.DialogInfoClases6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Spoken by the previous button before returning to MainActivity4; it is never shown on this
     * screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula also divides by it, so the bar stays on a
     * 0 to 100 scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button or dialog that interrupts the countdown; only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for good (previous, next, or exit in the dialog), so a late
     * timer callback cannot also launch MainActivity5.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the play button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(com.veldanex.workoutsuspension.R.layout.activity_clase_ejercicio_tabata);




        /*BOTON INFO EJERCICIOS*/
        ImageView buttonInfoClases = findViewById(com.veldanex.workoutsuspension.R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here makes the timer cancel itself on its next tick while the info
                // dialog is open; only the play button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno4(Pause_5.this);
            }
        });



        /*NOMBRES E IMÁGENES EJERCICIOS*/
        ejercicio0Name = getResources().getString(R.string.trx_18);
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // Asset file name read below; the same string is passed to the detail screen.
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView ejercicio = findViewById(com.veldanex.workoutsuspension.R.id.titulo);
        ejercicio.setText(ejercicioName);


        /*GIF IMAGE*/
        gifImageView = (GifImageView) findViewById(com.veldanex.workoutsuspension.R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays without an
        // animation; the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }



        /*ICONO EJERCICIOS*/
        ImageView ejercicios = findViewById(com.veldanex.workoutsuspension.R.id.ejer5);
        ejercicios.setImageResource(com.veldanex.workoutsuspension.R.drawable.ic_ejercicios); // Imagen
        int colorId = ContextCompat.getColor(getApplicationContext(), com.veldanex.workoutsuspension.R.color.colorRojo);
        ejercicios.setColorFilter(colorId, PorterDuff.Mode.SRC_IN); // Color



        ImageView buttonInfo = findViewById(com.veldanex.workoutsuspension.R.id.image);
        buttonInfo.setImageResource(com.veldanex.workoutsuspension.R.drawable.clases_b_06);



        /*INFO EJERCICIO*/
        LinearLayout info = findViewById(com.veldanex.workoutsuspension.R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, so the countdown cannot finish and jump
                // to MainActivity5 while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });




        //Campo ADVIEW
        mBottomBanner = findViewById(com.veldanex.workoutsuspension.R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, which loads an ad into it.
        setUpBottomBanner();




        /*TEXTO PAUSA*/
        TextView textPausa = (TextView) findViewById(com.veldanex.workoutsuspension.R.id.textPausa);
        textPausa.setText(com.veldanex.workoutsuspension.R.string.preparate);




        // getBoolean is called again at each cue, so changes to "pito" or "voz" apply without
        // recreating the screen.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses to 10, so millisInFuture below becomes 10,000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(com.veldanex.workoutsuspension.R.id.progressBar);
        // Rotated half a turn so the bar drains toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(com.veldanex.workoutsuspension.R.id.timer);

        ttsManager = new TTSManager();
        // Must run before any initQueue call made by the buttons or the finish callbacks.
        ttsManager.init(this);


        long millisInFuture = duration * 1000;

        // Ticks every 100 ms and starts as soon as the activity is created, before any button is
        // pressed.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example at 7,450 ms left: the text shows 7 by integer division, and progress is
                // 7,450 / (10 * 10) = 74, so the bar falls from 100 toward 0 over ten seconds.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int process = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(process);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    // Pausing only sets a flag; the timer stops itself here on the next tick, so
                    // up to one 100 ms interval passes after a pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after pause, previous, next or exit, which
                // would otherwise open MainActivity5 over another screen or a second time.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so pressing back in MainActivity5 does not return to this
                // countdown.
                finishAffinity();
            }
        }.start();



        /*BOTON CERRAR*/
        ImageView buttonClose = findViewById(com.veldanex.workoutsuspension.R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog with close or continue leaves isPaused set, so the countdown
                // stays stopped until play is pressed.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        /*BOTON COMPARTIR*/
        ImageView buttonShare = findViewById(com.veldanex.workoutsuspension.R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses so the countdown does not finish behind the share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        /*BOTON PLAY*/
        ImageView buttonPlay = findViewById(com.veldanex.workoutsuspension.R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(com.veldanex.workoutsuspension.R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is canceled; if no tick has run yet, this is still 0
                // and the new timer is built with 0 ms.
                long currentTimeRemaining = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is canceled first so that only the new one can reach onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, counting from the remaining time.
                // Progress is still divided by duration * 10, so the bar resumes where it stopped
                // instead of refilling.
                countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int process = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(process);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });




        /*BOTON PAUSA*/
        ImageView buttonPausa = findViewById(com.veldanex.workoutsuspension.R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(com.veldanex.workoutsuspension.R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });



        /*BOTON ATRÁS*/
        ImageView buttonPrev = findViewById(com.veldanex.workoutsuspension.R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer neither ticks nor finishes after this
                // screen has gone back to MainActivity4.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen closes.
                finish();
            }
        });




        /*BOTON SIGUIENTE*/
        ImageView buttonSig = findViewById(com.veldanex.workoutsuspension.R.id.right);
        buttonSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and opens the same activity the timer would,
                // with the same spoken name but no whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //DIALOGO PARA CERRAR PROGRAMA
    private class DialogCerrarRutina {
        /**
         * Creating an instance builds and shows the dialog at once; no reference to it is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it, like close and continue,
            // without clearing isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(com.veldanex.workoutsuspension.R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(com.veldanex.workoutsuspension.R.id.buttonCerrar);
            Button salir = dialog.findViewById(com.veldanex.workoutsuspension.R.id.buttonSalir);
            Button continuar = dialog.findViewById(com.veldanex.workoutsuspension.R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the timer from finishing into MainActivity5 after this
                    // screen has left for Clase6Nivel3Entreno4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }




    @Override
    public void onBackPressed() {
        // Overrides the default back behavior: back never leaves directly but opens the exit
        // dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    //Firma: TEST KEY
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID added as a test device; both listener callbacks are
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed together with the activity's lifecycle.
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
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running timer so it cannot call onFinish and start MainActivity5 after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
