/*
 * Runs a 50-second rest countdown before the next exercise of this routine, showing that
 * exercise's title, looping GIF and a details link, then opens MainActivity6 when the count
 * reaches zero. The click handlers and the timer callbacks share isPaused, isCanceled and
 * timeRemaining. Any interruption sets isPaused, the next tick sees the flag and cancels the
 * timer, and the continue button starts a fresh timer from the last recorded timeRemaining.
 * Reaching zero can play a whistle and speak the exercise name, depending on the "pito" and "voz"
 * preferences. The arrow buttons jump straight to MainActivity5 or MainActivity6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every button or dialog that interrupts the countdown and cleared only by the continue
     * button; the tick handlers test it to cancel the timer, and onFinish tests it to do nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer cTimer;
    /**
     * Set when the user leaves this screen through the arrows or the exit dialog; like isPaused it
     * makes the next tick cancel the timer, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; it stays 0 until a first tick has run, and it is
     * the start value for the timer that the continue button builds.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice each time the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
                
         // Opening the info dialog pauses the countdown through isPaused; only the continue button
         // restarts it.
         ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno9(Pause_6.this);
            }
        });

        // ejercicio0Name is spoken when going back to MainActivity5, and ejercicioName when moving
        // on to MainActivity6.
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        // The shared activity_clase_ejercicio layout carries indicator views through ejer15; this
        // routine hides ejer11 to ejer15 with GONE, which also removes the space they took.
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
        
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
                
        gifImageView = findViewById(R.id.gifImageView);
                
        // The GIF is read from the app's assets into a byte array and handed to the view; if the
        // file cannot be opened or read, the catch leaves the view blank and setup carries on to
        // the timer.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}
                 
        // Tints the ejer6 indicator with colorRojo using SRC_IN, so the ic_ejercicios shape keeps
        // its outline but is drawn in that single colour.
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);  

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final locals for the details listener to capture; they hold the strings exactly as
        // assigned above.
        final String titulo_i = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the details screen also pauses the countdown; the extras carry the title,
        // description, GIF asset name and video string under the keys titulo, desc, gif and video.
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_i);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
                
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
                
        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length in seconds: 50 becomes the timer's 50000 ms, and 50 × 10 = 500 is the
        // divisor that turns milliseconds left into progress.
        duration = Integer.parseInt("50");
                
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it from the opposite side, so the fill shrinks
        // toward the other end as the count drops.
        progressBar.setRotation(180);      
        textView = (TextView) findViewById(R.id.timer);
                
        // The speech helper is set up before the timer starts because onFinish and the buttons
        // queue text on it.
        ttsManager = new TTSManager();
        ttsManager.init(this); 
                                
          // First timer, given 50000 ms and 100 as the tick interval; the continue handler
          // rebuilds the same callbacks for each resume.
          cTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Buttons never stop the timer directly: the flags they set only take effect here,
                // at the next tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, e.g. 49950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With a 50-second duration, 25000 ms left gives 25000 / 500 = 50 and 50000
                    // gives 100, so the value runs from 100 down to 0.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; 
                }
            }
            // finishAffinity also closes the activities below this one in the task, so back from
            // MainActivity6 does not return into this pause or the earlier screens.
            public void onFinish() {
                // A count that runs out while paused or after leaving does nothing: no sound, no
                // speech and no navigation.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true, so the whistle and the spoken name play
                // unless a stored setting is false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }; 
                
        cTimer.start();
                
        // The exit dialog opens and the countdown is paused; dismissing the dialog alone leaves it
        // paused.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown and offers a plain-text Play Store link through the system
        // chooser.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
              	Intent sendIntent = new Intent();
              	sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
              	sendIntent.putExtra(Intent.EXTRA_TEXT,
                          "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
                   
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pressing continue while the count is running does nothing, so a second timer is
                // never started next to a running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled here because the new one replaces the only reference
                // in cTimer, and onDestroy can stop only the timer held there.
                if (cTimer != null) {
                    cTimer.cancel();
                }
                // Builds a new timer from timeRemaining, after cancelling the one held in cTimer.
                // isPaused and isCanceled are cleared above first; otherwise the first tick here
                // would cancel this timer too.
                cTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Progress keeps the full 50-second scale rather than the resumed
                            // length, e.g. resuming at 20000 ms still shows 20000 / 500 = 40.
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; 
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); 
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing speaks sn_pause when speech is on; the timer itself is cancelled at its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isCanceled makes the running timer's next tick cancel it before its onFinish can
                // launch MainActivity6 on top of MainActivity5.
                isPaused = true;
                isCanceled = true;
                 if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                } 
                
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this pause screen, unlike the end of the countdown, which
                // uses finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skipping ahead cancels the countdown the same way, so the timer cannot start
                // MainActivity6 a second time.
                isPaused = true;
                isCanceled = true; 
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown stays as
        // isPaused left it.
        gifImageView.startAnimation();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF animation while the screen is hidden.
        gifImageView.stopAnimation();
    }
    
    @Override
    public void onBackPressed() {
         // Back shows the exit dialog instead of leaving, and pauses the countdown the same way
         // the close button does.
         new DialogCerrarRutina(Pause_6.this);
         gifImageView.stopAnimation();
         isPaused = true;
    }
    
    /**
     * Builds one ad request with DEVICE_ID registered as a test device and loads it into the
     * bottom banner; the listener's two callbacks take no action.
     */
    private void setUpBottomBanner() {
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
        // Resumes the banner together with the activity; onPause below pauses it again.
        super.onResume();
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
		// Cancels the timer held in cTimer so its ticks stop once the screen is gone, then
		// destroys the banner.
		super.onDestroy();
		if (cTimer != null) {
			cTimer.cancel();
		}
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    
    /**
     * All work happens in the constructor, which builds and shows the exit dialog; callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so the back key closes the dialog; like its two close buttons, this
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so only the drawing in cuadro_dialogo_cerrar_rutina
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X and the continue button only dismiss the dialog; isPaused stays set, so the
            // countdown waits for the main continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the flag stops the countdown on its next tick, so it cannot open
                    // MainActivity6 after the user has left for the routine screen.
                    isCanceled = true; 
                    dialog.dismiss();
                    // Leaving ends this screen and opens the routine screen Clase6Nivel2Entreno9
                    // from the application context.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown as soon as it is built, inside the constructor.
            dialog.show();
        }
    }
    
}
