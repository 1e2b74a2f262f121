/*
 * Runs a 55-second countdown between two exercises of a suspension-workout class, showing the next
 * exercise's animated GIF, title and a draining progress bar, with a bottom banner ad. onCreate
 * wires the views, starts a CountDownTimer and registers the pause, continue, skip, info, share
 * and close handlers, all of which share the isPaused, isCanceled and timeRemaining fields.
 * Pausing only sets a flag, and the running timer cancels itself on its next tick; continuing
 * builds a fresh timer from the saved remaining time. When a timer finishes unpaused, the activity
 * plays a whistle, speaks the exercise name if enabled and moves on to MainActivity13.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    
    
    //--------------------------------------------------AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Banner view; its lifecycle is forwarded in onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;
    
    
    private ProgressBar progressBar;
    /**
     * Length of the pause in seconds; progress percentages are always computed against this full
     * value, even for restarted timers.
     */
    private int duration;
    private TextView textView;
    
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the countdown; the next tick sees it and cancels the
     * timer, and only the continuar button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user is leaving this screen (skip or exit), so any later tick or finish
     * callback does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    
    private GifImageView gifImageView;
    /**
     * Name of the previous exercise, spoken when the left button goes back to it.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        ImageView buttonRutinesInfo = findViewById(R.id.buttonInfoClases);
        buttonRutinesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown; it resumes only when continuar is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                
                DialogInfoClases4Nivel2Entreno5 dlgAlert = new DialogInfoClases4Nivel2Entreno5(Pause_13.this);
            }
        });
        
        // Kept only to be announced by the left button.
        ejercicio0Name = getResources().getString(R.string.z55);
        
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        
        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);
        
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read the exception is swallowed and the view simply shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        
        ImageView ejer13Image = (ImageView)findViewById(R.id.ejer13);
        ejer13Image.setImageResource(R.drawable.ic_ejercicios);
        ejer13Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        
        ImageView ejer0Image = (ImageView)findViewById(R.id.image);
        ejer0Image.setImageResource(R.drawable.clases_04);
        
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        
        // Tapping the info area pauses the countdown and opens DetailActivityClases with the
        // exercise's title, description, GIF file name and video id as extras.
        LinearLayout buttonDetail = (LinearLayout)findViewById(R.id.info);
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                
                Intent i = new Intent(Pause_13.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        
        //--------------------------------------------------AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        
        
        TextView textPausa =(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Fixed 55 seconds, so the first timer below runs for 55000 ms.
        this.duration = Integer.parseInt("55");
        
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Drawn rotated by 180 degrees, so it empties toward the opposite side from its default
        // direction.
        progressBar.setRotation(180);
        
        this.textView = (TextView)findViewById(R.id.timer);
        
        
        ttsManager = new TTSManager();
        ttsManager.init(this);
        
        
        // Ticks every 100 ms; the label shows whole seconds by integer division, e.g. 54950 ms
        // left displays 54.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    
                    // Remaining time as a percentage of the full duration
                    int i = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(i);
                    
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing or cancelling does not stop the timer directly; it stops here on the
                    // first tick after the flag is set.
                    cancel();
                }
            }
            
            public void onFinish() {
                // A timer that was paused or cancelled must not advance the workout.
                if (isPaused || isCanceled) return;
                // Whistle and voice are both on unless the "pito" and "voz" preferences have been
                // set to false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_13.this, MainActivity13.class); //SIGUIENTE
                startActivity(i);
                overridePendingTransition(0,0);
                // Finishes this activity together with the activities below it in the task that
                // share its affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();
        
        
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing opens a confirmation dialog and pauses the countdown; dismissing the
                // dialog leaves it paused.
                DialogCerrarRutina dlgAlert = new DialogCerrarRutina(Pause_13.this);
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
                
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so tapping continue cannot start a second, parallel
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                
                // E.g. paused with 20000 ms left: the new timer runs 20000 ms, its first tick
                // shows 19 or 20 and a progress of about 20000 / 550 = 36.
                long i = timeRemaining;
                
                // The old timer is cancelled before the field is replaced, so only one instance
                // keeps ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from the saved
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(i, 100) {
                    
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            
                            int i = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(i);
                            
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_13.this, MainActivity13.class); //SIGUIENTE
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer cancels itself on its next tick, keeping
                // timeRemaining at the last running value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        
        
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer neither ticks on nor advances when
                // leaving for the previous exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_13.this, MainActivity12.class); //ANTERIOR
                startActivity(i);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike the timer's finish path.
                finish();
            }
        });
        
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead marks the timer cancelled, so its finish callback cannot start
                // MainActivity13 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_13.this, MainActivity13.class); //SIGUIENTE
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
        
    }
    
    
    
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen, even though the countdown may still be paused.
        gifImageView.startAnimation();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation through the same dialog as the
        // close button and pauses the countdown.
        DialogCerrarRutina dlgAlert = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    /**
     * Builds and shows its dialog from the constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button rutinasButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the user must press continuar to resume
                    // the countdown.
                    dialog.dismiss();
                }
            });
            rutinasButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer cancelled before leaving so a pending tick or finish does
                    // nothing, then returns to the class screen Clase4Nivel2Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                }
            });
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    
    
    
    //--------------------------------------------------AdMob
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the banner.
        AdRequest adBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adBottomBanner);
        // Both listener callbacks are empty, so load and close events trigger nothing.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    
    public void onResume(){
        super.onResume();
        // The null check matters only if the lifecycle runs before onCreate has assigned the
        // banner.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer continuar last created, or the first one, so no callback runs
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
