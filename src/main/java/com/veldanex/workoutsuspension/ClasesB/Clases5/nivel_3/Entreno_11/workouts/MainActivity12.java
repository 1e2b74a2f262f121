/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF from assets, and counts down 45 seconds with a text timer and a progress bar. The
 * countdown is a CountDownTimer whose callbacks read the shared isPaused and isCanceled flags on
 * every tick, so buttons pause or stop it by setting flags rather than by calling it directly.
 * Play restarts a new timer from the saved timeRemaining. When the countdown ends, or the user
 * taps back or next, the screen may speak through TTSManager, opens a pause screen and finishes
 * itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also serves as the divisor that scales remaining milliseconds
     * to a 0–100 progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Checked by both timers on each tick; setting it true makes the running timer cancel itself
     * on its next tick, leaving timeRemaining at the last value shown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so that neither onTick nor onFinish does any more work for this
     * exercise.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen in onTick and the start value for the timer built by Play; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Fixed in onCreate; the name is the title and is spoken when going back, and the next name is
     * spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//forzar portrait

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the animation and pauses the countdown, so the user must
        // tap Play to go on.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11( MainActivity12.this);
            }
        });



        ejercicioName= getResources().getString(R.string.trx_02);
        ejercicioDesc= getResources().getString(R.string.trx_02);
        ejercicioGif= "trx_02.gif";
        ejercicioVideo= "S8EtXsz4uhk";
        ejercicioNext= getResources().getString(R.string.trx_24);


        ImageView backGrund = (ImageView) findViewById(R.id.image);
        backGrund.setImageResource(R.drawable.clases_b_05);

        //Textos
        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);


        //Gif
        gifImageView = (GifImageView)  findViewById(R.id.gifImageView);
        // from assets world
        try {
            // The whole GIF is read into memory from assets; if reading fails the exception is
            // swallowed and the view stays without an animation.
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }


        // Final copies so the anonymous click listener below can pass them as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        //INFO
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen; the timer stops itself on its next tick rather
        // than being cancelled here.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 45 seconds, so the first timer runs 45000 ms and the progress divisor is 450.
        duration = Integer.parseInt("45");


        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        //PLAY
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so tapping Play while the countdown runs does not start a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the saved remainder, e.g. a pause at 30400 ms left starts a new
                // 30400 ms timer; any old timer is cancelled first.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts remaining time to percent: with duration 45 the divisor is
                            // 450, so 45000 ms gives 100, 22500 ms gives 50 and 0 ms gives 0.
                            int val = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled must not move to the next screen,
                        // so finishing only counts while the flags are both false.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                }.start();

                // Spoken cues are on unless the "voz" preference is set to false.
                if(sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }


            }
        });


        //PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the timer notices isPaused on its next 100 ms tick
        // and cancels itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //ANIMACION
                gifImageView.stopAnimation();

                //TTEXTO A VOZ
                if(sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

                isPaused = true;
            }
        });


        //ANTERIOR
       ImageView atras = (ImageView) findViewById(R.id.left);
        // Both flags are set before finishing so the running timer cancels and its onFinish cannot
        // also open a screen.
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //PAUSA CONTEO
                isPaused = true;
                isCanceled = true;

                //TTEXTO A VOZ
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }

                //INTENT PAGINA 12
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });


        //SIGUIENTE
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Skipping forward speaks the next exercise and opens Pause_13, the same target used when
        // the countdown ends.
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //PAUSA CONTEO
                isPaused = true;
                isCanceled = true;

                //TTEXTO A VOZ
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                //INTENT PAGINA 13
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });

      // The close dialog is shown and the countdown paused; choosing to continue in the dialog
      // leaves it paused.
      ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               new DialogCerrarRutina( MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses first because the share chooser covers the screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        // These views must be assigned before the timer below starts, because its onTick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it shrinks from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created here, before any click can reach the listeners above that call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CONTEO
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int val = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                    progressBar.setProgress(val);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();


    }


    //Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation follows onStart and onStop; the countdown flags are left unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //CLOSE App
    public void onBackPressed() {
        // Back shows the close dialog and pauses, instead of leaving the screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set; it zeroes the bar, then plays
     * the whistle and speaks if enabled, then goes to Pause_13.
     */
    private void onCountdownFinish() {

          progressBar.setProgress(0);

            //SONIDO RELOJ
            if(sharedPref.getBoolean("pito", true)) {
            // Whistle plays unless the "pito" preference is false.
            SoundPool.playWhistle(getApplicationContext());
            }

        //TTEXTO A VOZ
        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        //INTENT PAGINA 13
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //Ads
    private void setUpBottomBanner() {
        // Registers the constant device id as a test device for the banner request.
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

            }
        });
    }

    //ADS
    @Override
    public void onResume() {
        super.onResume();
        // Guarded so these calls only reach the banner when it was found.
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
        // Stops any live timer so its callbacks do not touch views or start activities after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close dialog as a side effect of its constructor; callers discard the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it the same way as Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown cancelled so the timer stops, then finishAffinity
                    // finishes this task's activities before the routine screen for this level and
                    // session is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(MainActivity12.this.getApplicationContext(), Clase5Nivel3Entreno11.class));
                }
            });

            // Only dismisses; isPaused stays true, so the countdown resumes only through Play.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
