/*
 * Shows the countdown before the next exercise in this routine: the exercise title and animated
 * GIF, a seconds counter and a progress bar over a 50-second timer. When the timer ends it can
 * play a whistle and speak the exercise name, depending on the "pito" and "voz" preferences, and
 * then opens MainActivity5. Pausing works through flags rather than direct cancellation: any
 * control that sets isPaused makes the next tick cancel the running timer, and the seconds left
 * stay in timeRemaining. The continue button builds a fresh timer from that value, and isCanceled
 * marks that the screen is being left so later callbacks do nothing. The bottom banner's pause,
 * resume and destroy follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every control and every timer callback is wired inside onCreate, and they share the pause,
 * cancel and remaining-time fields declared below.
 */
public class Pause_5 extends AppCompatActivity {
    
    /**
     * Name of the previous exercise, spoken when the user steps back to MainActivity4.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise, used as the title, in the detail extras, and as the text
     * spoken on finish or skip.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    private AdView mBottomBanner;
    
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    
    /**
     * Set by the pause, info, share and close controls. A running timer checks it on each tick and
     * cancels itself when it is set.
     */
    private boolean isPaused = false; // Tracks pause status
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (back, forward or exit), so a tick or finish that is still
     * pending does not navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Written on every active tick. The continue button reads it as the starting length of the new
     * timer.
     */
    private long timeRemaining = 0;  // Remaining time when paused
    /**
     * Registered as a test device on each banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so the layout is not rebuilt on rotation, which would run
        // onCreate again and start a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        
        // The previous and upcoming exercise names both come from string resources, so they follow
        // the device language.
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // The asset file name is built from the exercise key and also passed to the detail screen
        // as the "gif" extra.
        ejercicioGif = "z43"+".gif";
        // Video identifier handed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. If the asset cannot be opened, the IOException is
        // swallowed and the view is simply left without an animation.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){
        }
        
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every visible pixel in the red color resource.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);
        
        // Final copies so the anonymous click listener below can capture them.
        final String nombre = ejercicioName;
        final String descrip = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown first. It only resumes when the
                // user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", nombre);
                intent.putExtra("desc", descrip);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        
        // The banner reference is stored in a field so the lifecycle methods can pause, resume and
        // destroy it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        
        TextView TextPausa = findViewById(R.id.textPausa);
        TextPausa.setText(R.string.preparate);
        
        //Sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        // ProgressBar
        duration = Integer.parseInt("50"); // duración del temporizador en segundos (60 seconds = 1 minute)
        // The timer is 50 s, stored as 50,000 ms. The bar is rotated 180 degrees, so its fill runs
        // in the opposite visual direction as progress drops.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here and reused by every announcement on this screen: pause,
        // continue, finish, skip and back.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        
        // Calculate countdown time in milliseconds
        long countdownTime = duration * 1000;
        
        
        ImageView infoIcon = findViewById(R.id.buttonInfoClases);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses the countdown. Nothing resumes it when the dialog
                // closes, so the user must press continue.
                new DialogInfoClases23NoEquip(Pause_5.this);
            }
        });
        
        // Create a countdown timer for the specified duration
        timer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Tick interval is 100 ms. Example: at 37,450 ms left the text shows 37 by integer
                // division, and progress is 37450 / 500 = 74, so the full 50,000 ms maps to 100.
                if (!isPaused && !isCanceled) {
                    // Update the progress bar on each tick
                    String seg = String.valueOf(millisUntilFinished/1000);
                    textView.setText(seg);
                    
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Once paused, the next tick cancels the timer instead of updating, so
                    // timeRemaining keeps the last value shown.
                    timeRemaining = millisUntilFinished;  // Store the remaining time
                } else {
                    // If paused, cancel the timer
                    cancel();
                }
            }
            
            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or exit, which would
                // otherwise start MainActivity5 a second time.
                if (isPaused || isCanceled) return;
                // On finish, set progress to 0 and finish the activity
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = ejercicioName;
                    ttsManager.initQueue(Text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finishAffinity rather than finish, so the activities below this one in the
                // task are closed along with it.
                finishAffinity();
            }
        };
        timer.start();

        //Cerrar rutina
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept. The countdown is paused while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        
        //Compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser opens, so the timer does not run
                // out while the user is in another app.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });
        
        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the screen is paused, so repeated presses cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){ //Voz de continuar
                    String Text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text);
                }
                
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is copied before the old timer is cancelled. Both flags are
                // cleared so the new timer's ticks are not dropped.
                long millis = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Every continue press starts a new timer from timeRemaining. The earlier timer
                // is cancelled just above.
                timer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer, but the progress formula still
                        // divides by the full duration. A resumed 20,000 ms timer therefore starts
                        // at 40, not 100.
                        if (!isPaused && !isCanceled) {
                            // Update the progress bar on each tick
                            String seg = String.valueOf(millisUntilFinished/1000);
                            textView.setText(seg);
                            
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;  // Store the remaining time
                        } else {
                            // If paused, cancel the timer
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // The finish behaviour matches the first timer: whistle and voice only if
                        // the preferences allow, then MainActivity5 with the affinity stack
                        // cleared.
                        if (isPaused || isCanceled) return;
                        // On finish, set progress to 0 and finish the activity
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String Text = ejercicioName;
                            ttsManager.initQueue(Text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);//sin transición
                        finishAffinity();
                    }
                };
                // Only this new timer is running now. The earlier one was cancelled just above.
                timer.start();
            }
        });
    
        //Pausar
        ImageView pauseIcon = findViewById(R.id.pausa);
        pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer here. The next onTick sees the flag and
                // cancels it, at most about 100 ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){ //Voz de pausa
                    String Text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text);
                }
            }
        });
    
        //Retroceder Ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so neither the pending tick nor onFinish
                // acts. MainActivity4 is opened and only this activity is finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String Text = ejercicio0Name;
                    ttsManager.initQueue(Text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //sin transición
                finish();
            }
        });
        
        //Adelantar Ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips straight to MainActivity5 without waiting for the countdown, announcing
                // the same name that onFinish would.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String Text = ejercicioName;
                    ttsManager.initQueue(Text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //sin transición
                finish();
            }
        });
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, paired with the stop in
        // onStop.
        gifImageView.startAnimation();
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();;
    }
    
    
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses the countdown and shows the same exit confirmation
        // dialog as the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    
    /**
     * Inner class so its buttons can set isCanceled and finish this activity. All of its setup
     * runs in the constructor.
     */
    private class DialogCerrarRutina {
        
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable and has a transparent window background, so the custom
            // layout's own shape is what shows.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            
            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first stops any remaining timer callbacks. This activity
                    // then finishes and Clase23Activity is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                }
            });
            
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue and the close icon only dismiss the dialog. The countdown stays
                    // paused until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    
    /**
     * Loads the bottom banner ad.
     */
    private void setUpBottomBanner(){
        // Builds the ad request with the test device registered, then loads it into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events have no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }
    
    
    @Override
    public void onResume(){
        super.onResume();
        // The null checks protect the banner lifecycle calls in case the banner view was not
        // found.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    
    
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer is current, the original or a resumed one, so no callback fires
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    
}
