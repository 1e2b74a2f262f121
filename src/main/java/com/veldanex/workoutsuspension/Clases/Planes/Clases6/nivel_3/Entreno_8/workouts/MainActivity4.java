/*
 * Runs one timed exercise screen of a workout: it shows the exercise's animated GIF from assets
 * and counts down a 30-second work period on a progress bar and a seconds label. When the
 * countdown ends it can play a whistle and speak a cue, depending on preferences, then opens
 * Pause_5. The shared flags isPaused and isCanceled tie the buttons to the timer: a tick that sees
 * either flag set cancels its own timer, and resuming builds a fresh timer from timeRemaining.
 * Other buttons open Pause_4 or Pause_5, show exercise details or info, share, or open a
 * close-routine dialog. A bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Work period in seconds, set to 30 in onCreate; it sets the initial timer length (duration *
     * 1000 ms) and scales each tick into a progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops tick updates and suppresses onFinish; isCanceled is also set when leaving the
     * screen, so a timer still running cannot trigger the next screen.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Replaced by a new instance on each resume and cancelled in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume handler starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioNext ;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView info = findViewById(R.id.buttonInfoClases);

    // Pauses the countdown and the animation before showing the info dialog; the countdown
    // restarts only through the continuar button.
    info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            new  DialogInfoClases6Nivel3Entreno8(MainActivity4.this);
        }
    });
    
    //descripcion ejercicio:

    ejercicioName =  getResources().getString(R.string.z01);
    ejercicioDesc =  getResources().getString(R.string.Desc_z01);

    ejercicioGif = "z01.gif";
    ejercicioVideo = "qcRAk5ydfu0";
    
    ejercicioNext = getResources().getString(R.string.z38);
    ImageView image = findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_06);

    TextView tituloView =  findViewById(R.id.titulo);
    tituloView.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);
    
    // If the asset cannot be read, the exception is swallowed, so the GIF view stays empty while
    // the countdown still runs.
    try {
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ex) {}

    // Final copies let the anonymous click listener below capture these values for the detail
    // screen's extras.
    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;


    ImageView ejer_equipo =  findViewById(R.id.ejer4);
    ejer_equipo.setImageResource(R.drawable.ic_tool_8); //equipo


    LinearLayout linearLayout = findViewById(R.id.info);
    linearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
            intent.putExtra("titulo", titulo);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        }
    });


    ImageView ejer_lado = findViewById(R.id.ejer9);
    ImageView ejer_series =  findViewById(R.id.ejer10);
    ImageView ejer_repe =  findViewById(R.id.ejer11);
    ImageView ejer_tempo =  findViewById(R.id.ejer12);
    ImageView ejer_repo =  findViewById(R.id.ejer13);
    ImageView ejer_prepa =  findViewById(R.id.ejer14);
    ImageView ejer_balanceo =  findViewById(R.id.ejer15);

    // These specification icons are hidden, so only the equipment icon set above stays visible.
    ejer_lado.setVisibility(View.GONE);
    ejer_series.setVisibility(View.GONE);
    ejer_repe.setVisibility(View.GONE);
    ejer_tempo.setVisibility(View.GONE);
    ejer_repo.setVisibility(View.GONE);
    ejer_prepa.setVisibility(View.GONE);
    ejer_balanceo.setVisibility(View.GONE);


    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    duration = Integer.parseInt("30");

//ANUNCIO:

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    // IMPLEMENTACION

    ImageView continuar = findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPaused) return;

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            
            if (timer != null) {
                timer.cancel();
            }
            // Restarts from where the last tick stopped, with ticks every 100 ms; for example,
            // pausing at 12,400 ms left gives a new 12.4-second timer.
            timer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Milliseconds divided by duration * 10, which is 300 for 30 seconds:
                        // 30,000 ms gives 100, 15,000 ms gives 50, and the value falls to 0 at the
                        // end.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Once paused or cancelled, the timer stops itself on its next tick, and
                        // timeRemaining keeps the last value written while it was running.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Prevents a timer that reaches its end after a pause or cancel from advancing
                    // to the next screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            };

            timer.start();
            
            // Voice cues are on unless the "voz" preference has been set to false.
            if (sharedPref.getBoolean("voz", true)) {
                String title = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(title);
            }
        }
    });


    ImageView pausar = findViewById(R.id.pausa);
      pausar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
    
              // Pausing does not cancel the timer here; the next tick sees isPaused and cancels
              // it, within about 100 ms.
              gifImageView.stopAnimation();
    
              if (sharedPref.getBoolean("voz", true)) {
                  String title = getResources().getString(R.string.sn_pause);
                  ttsManager.initQueue(title);
              }
        isPaused = true;
       }
    });


    ImageView back =  findViewById(R.id.left);
    back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both flags are set so the running timer stops on its next tick and its onFinish
            // cannot also start Pause_5.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String title = getResources().getString(R.string.pausa);
                String ejecName = ejercicioName;
                ttsManager.initQueue(title + ejecName);
            }

            Intent intent = new Intent(MainActivity4.this, Pause_4.class);
            startActivity(intent);
            // Disables the transition animation, and finish removes this exercise screen so going
            // back does not return to it.
            overridePendingTransition(0, 0);
            finish();
        }
    });


    ImageView next =  findViewById(R.id.right);
    next.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Skips ahead to the same screen the countdown reaches on its own, but without the
            // whistle and without waiting for the timer to end.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String title = getResources().getString(R.string.pausa);
                String ejecNext = ejercicioNext;
                ttsManager.initQueue(title + ejecNext);
            }

            Intent intent = new Intent(MainActivity4.this, Pause_5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });


    ImageView cerrar =  findViewById(R.id.buttonClose);
      cerrar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // The dialog is shown before the pause takes effect; the countdown stays paused
              // until continuar is pressed, even after the dialog closes.
              new  DialogCerrarRutina(MainActivity4.this);
              gifImageView.stopAnimation();
              isPaused = true;
          }
      });


    ImageView compartir =  findViewById(R.id.buttonShare);
      compartir.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
    
              gifImageView.stopAnimation();
              isPaused = true;
    
              Intent intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
              startActivity(Intent.createChooser(intent, "Share with"));
          }
      });


//METODO TEMPORIZADOR:

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Flips the bar so it drains from the opposite side as the progress value falls.
    progressBar.setRotation(180);

    textView = (TextView) findViewById(R.id.timer);

    //audio:
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // Initial run of the full period, 30 × 1000 = 30,000 ms, with the same tick and finish logic
    // as the timer built on resume.
    timer = new CountDownTimer(duration * 1000, 100) {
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
            onCountdownFinish();
        }
    };

    timer.start();


}
    @Override
    protected void onStart() {
      super.onStart();
      // Restarts the animation when the screen becomes visible again, even while the countdown
      // itself is still paused.
      gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
       super.onStop();
       gifImageView.stopAnimation();
    }
        @Override
        public void onBackPressed() {
               // Replaces the default back behaviour with the close-routine dialog and pauses the
               // countdown instead of leaving the screen.
               new  DialogCerrarRutina(this);
               gifImageView.stopAnimation();
               isPaused = true; 
        }

    /**
     * Builds and shows its dialog from the constructor; callers create an instance only for that
     * effect and do not keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
    
             ImageView cerrar =  dialog.findViewById(R.id.buttonCerrar);
             Button salir =  dialog.findViewById(R.id.buttonSalir);
             Button continuar =  dialog.findViewById(R.id.buttonContinuar);
        
                cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Closing or continuing only dismisses the dialog; the exercise stays paused
                   // until the screen's continuar button is pressed.
                   dialog.dismiss();
                }
              }); 

                salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as cancelled, clears this task's activities with
                    // finishAffinity, then opens the overview screen for this workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(MainActivity4.this.getApplicationContext(), Clase6Nivel3Entreno8.class));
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

    /**
     * Resets the bar, plays the whistle unless "pito" is false, speaks the pause cue plus the next
     * exercise's name unless "voz" is false, and then replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String title = getResources().getString(R.string.pausa);
            String ejecNext = ejercicioNext;
            ttsManager.initQueue(title + ejecNext);
        }
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    
 

 //ANUNCIO:
    private void setUpBottomBanner() {
        // Builds the banner's request with the test device registered before loading it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad has no effect on the exercise
        // screen.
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
        // Banner resume and pause follow the activity's lifecycle; the null check covers the case
        // where the banner view was not found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any timer still scheduled, so no ticks touch the views of a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
