/*
 * Runs a 40-second rest countdown between two exercises of a workout sequence, showing the next
 * exercise's title, animated GIF and a banner ad, then hands off to MainActivity5. The countdown
 * built in onCreate updates the timer text and progress bar on each tick. When it finishes, it
 * optionally plays a whistle and queues the next exercise's name on TTSManager, then starts
 * MainActivity5 and calls finishAffinity. Pausing works through the shared isPaused and isCanceled
 * flags: the info, detail, share, close and pause buttons and the back key set isPaused, the next
 * tick cancels the timer, and timeRemaining keeps the last ticked value so the resume button can
 * start a fresh countdown from it. The left and right arrows leave early for MainActivity4 or
 * MainActivity5, and the close dialog can leave for Clase6Nivel3Entreno23.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.Clase6Nivel3Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ConstantConditions")
public class Pause_5 extends AppCompatActivity {
    
    /**
     * Default shared preferences, read at each use: the "pito" flag gates the whistle and the
     * "voz" flag gates every TTSManager.initQueue call, and both default to true when unset.
     */
    private SharedPreferences sharedPref;
    
    // Google Mobile Ads
    private AdView mBottomBanner;
    
    // CountdownTimer
    private int duration;
    /**
     * Fed with remaining milliseconds divided by duration*10, so over a full pause it runs from
     * 100 down toward 0.
     */
    private ProgressBar progressBar;
    private TextView textView;
    
    // Text-To-Speech
    private TTSManager ttsManager = null;
    
    // Pause & Cancel
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on each resume; a pause does not stop it directly, it cancels
     * itself on its next tick when it sees isPaused or isCanceled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set true only by the two arrows and the exit choice of the close dialog, which all leave
     * this screen; the resume button clears it again.
     */
    private boolean isCanceled = false;
    
    // Remaining time
    private long timeRemaining = 0;
    
    // GIFs
    private GifImageView gifImageView;
    
    // Info Ejercicios
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    
    // ImageView ejercicios
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lock orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        // Pop-up info clase
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags a pause so the countdown cancels itself on its next tick
                // while the info dialog is open; only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(Pause_5.this);
            }
        });
        
        // ejercicio0Name is spoken when the left arrow goes back to MainActivity4; the other
        // values describe the exercise that follows this pause, are spoken on the way to
        // MainActivity5, and are passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // Asset file name opened below for the animation and sent as the "gif" extra;
        // ejercicioVideo is sent as the "video" extra.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        
        // Hides the indicator icons ejer11 through ejer15 of the shared layout.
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
        
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        
        gifImageView = findViewById(R.id.gifImageView);
        
        // Load gif from assets
        try {
            // The whole GIF is read into memory with IOUtils and handed to the view as bytes; if
            // the asset cannot be opened or read, the IOException is swallowed and the view is
            // left without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        
        // Final local snapshots of the current values, captured by the detail listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout detail = findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen also pauses the countdown; coming back does not resume
                // it, only the resume button does.
                gifImageView.stopAnimation();
                isPaused = true;
                
                Intent in = new Intent(Pause_5.this, DetailActivityClases.class);
                in.putExtra("titulo", titu);
                in.putExtra("desc", des);
                in.putExtra("gif", g);
                in.putExtra("video", v);
                startActivity(in);
            }
        });
        
        // Google Mobile Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above.
        setUpBottomBanner();
        
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        
        // Obtain the shared Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Pause duration in seconds
        duration = Integer.parseInt("40");
        
        // Initialize the ProgressBar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Clockwise
        
        // Initialize the TextView for displaying remaining time
        textView = findViewById(R.id.timer);
        
        // Initialize the TTSManager
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because the timer's onFinish and the buttons may
        // call initQueue.
        ttsManager.init(this);
        
        // Timer...
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            
            public void onTick(long remainingTime) {
                // The flags are checked first, so a pause or cancel takes effect within one 100 ms
                // tick interval, and timeRemaining keeps the last value stored before it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(remainingTime / 1000)); // Remaining Time
                    // The divisor is duration*10 = 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and anything under 400 ms gives 0.
                    final int progress = (int) (remainingTime / (duration * 10)); // Progres
                    progressBar.setProgress(progress);
                    
                    timeRemaining = remainingTime;
                }
            }
            
            public void onFinish() {
                // A paused or cancelled countdown must not advance the workout.
                if (isPaused || isCanceled) return;
                
                // Whistle and voice are independent options and both default on; the voice names
                // the exercise about to start.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                
                // Move to the next activity
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the next screen happen without
                // a transition.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, rather than only this one.
                finishAffinity();
            }
        }.start();
        
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor; because the countdown is paused
                // here, choosing to keep going in the dialog leaves it stopped until resume is
                // pressed.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a fixed plain-text store link through the system chooser, pausing the
                // countdown first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        
        // Resume button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown runs, so a tap does not cancel it and restart it
                // from the last stored tick.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, so the new timer's checks let it tick and finish.
                isCanceled = false;
                // Resumes from the last value recorded by onTick; a pause at 23400 ms restarts a
                // 23400 ms countdown that shows 23 and progress 58, because the divisor still
                // comes from the full duration.
                long remainingTime = timeRemaining;
                
                // The old instance is cancelled before the reference is replaced, so two timers
                // never drive the display at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Timer...
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    
                    
                    // Same tick logic as the first timer; any change to the display or progress
                    // formula must be made in both.
                    public void onTick(long remainingTime) {
                        // Procesos de acuerdo al tiempo restante
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(remainingTime / 1000)); // Remaining Time
                            final int progress = (int) (remainingTime / (duration * 10)); // Progres
                            progressBar.setProgress(progress);
                            
                            timeRemaining = remainingTime;
                        }
                    }
                    
                    // Same hand-off as the first timer's onFinish, including the early return when
                    // paused or cancelled.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        
                        // Move to the next activity
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        
        // Pause button
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button announces the pause by voice; the other pausing actions stay
                // silent.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish returns early even if it fires.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                final Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this pause screen is closed before
                // going back.
                finish();
            }
        });
        
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and jumps straight to MainActivity5, closing only
                // this screen rather than calling finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                final Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after the
        // detail or share screens; isPaused is not cleared, so the countdown stays stopped.
        gifImageView.startAnimation();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of leaving, it opens the close dialog and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    private class DialogCerrarRutina {
        
        /**
         * Creating an instance is what shows the dialog; the object itself is not kept by any
         * caller.
         */
        private DialogCerrarRutina(Context context) {
            
            final Dialog dialog = new Dialog(context);
            
            // No title and a transparent window background, so only the custom layout is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            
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
                    // isCanceled keeps the paused countdown from advancing; this screen is
                    // finished and Clase6Nivel3Entreno23 is started in its place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class));
                }
            });
            
            // Dismissing without resuming leaves the timer paused; the user continues through the
            // resume button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            
            dialog.show();
        }
        
    }
    
    /**
     * Device identifier passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    
    private void setUpBottomBanner() {
        // Request test ads on the registered test device
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // Ad refresh is resumed and paused together with the activity's own lifecycle.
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
        // The countdown is cancelled so it is not left running once the screen is destroyed, and
        // then the banner is destroyed to release its resources.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    
}
