/*
 * Runs a 40-second rest countdown before the next exercise of a suspension workout. The screen
 * shows an animated GIF of the coming exercise, an ad banner and controls to pause, resume, skip
 * or quit. onCreate wires every view and starts the first timer. The buttons never touch that
 * timer directly: they set the shared isPaused and isCanceled flags, which the timer callbacks
 * read and obey by cancelling themselves. Resuming builds a new timer from timeRemaining, which
 * each tick keeps current. When a countdown ends unpaused, it may whistle and speak the exercise
 * name, then opens MainActivity7 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress value: dividing milliseconds by
     * duration * 10 gives 100 at the start and 0 at the end.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back, and cleared only by the continue button. Continue
     * ignores taps unless this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving through the arrows or the quit dialog, so a timer callback that arrives
     * later neither updates the views nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is the previous exercise; the left arrow speaks it before going back to
     * MainActivity6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Identifier registered as a test device in each banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the exercise info pauses both the GIF and the countdown. The dialog object
        // receives this activity as its context.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno1 cd = new DialogInfoClases4Nivel2Entreno1(Pause_7.this);
            }
        });
        
        ejercicio0Name = this.getResources().getString(R.string.trx_04);
        ejercicioName = this.getResources().getString(R.string.trx_05);
        ejercicioDesc = this.getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        TextView titulo = findViewById(R.id.titulo); titulo.setText(ejercicioName);
        
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the GIF from the app assets as raw bytes for GifImageView. If the asset fails
            // to open, the exception is swallowed and the view simply stays static.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // Tints the seventh step indicator red to mark the current position in the routine.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);
        
        // These effectively final locals are captured by the listener below and sent to
        // DetailActivityClases as intent extras.
        String titu = ejercicioName;
        String desc = ejercicioDesc;
        String gi = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout infoo = (LinearLayout) findViewById(R.id.info);
        infoo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_7.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gi);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });
        
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        
        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String numero = "40";
        // Parses "40" to 40, so the first timer runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(numero);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        
        ttsManager = new TTSManager();
        ttsManager.init(this);
        
        // The result stays an int: 40 * 1000 = 40000 fits easily before it is widened to long.
        long miliseconds = (duration * 1000);
        timer = new CountDownTimer(miliseconds, 100){
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is seen on the next tick or at the start of onFinish, so the
                // timer stops within about 100 ms. Once cancelled it never resumes by itself;
                // resuming builds a new timer from timeRemaining.
                if (isPaused || isCanceled) {
        cancel();
        }else {
                // Integer division shows whole seconds, rounded down: 39500 ms shows as 39.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Example: 20000 ms left with duration 40 gives 20000 / 400 = 50.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
        }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Play the beep sound
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Play the voice
                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // Moves on to the exercise screen with no transition. finishAffinity closes this
                // activity and those beneath it in the task with the same affinity, so back does
                // not return here.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        
        // Closing works like the back button: it pauses the countdown and asks for confirmation.
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            DialogCerrarRutina cd = new DialogCerrarRutina(Pause_7.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }});
        
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // The share chooser pauses the countdown first, so the rest does not run out while
            // another app is in front.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }});
        
        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long miliseconds = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // The replacement timer runs only for the saved remainder, but divides by the full
                // duration, so the bar resumes at the level where it stopped.
                timer = new CountDownTimer(miliseconds, 100){
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
        }});
        
        // Pause only raises the flag; the running timer sees it and cancels itself. The voice
        // prompt is spoken only when "voz" is enabled.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            if(sharedPref.getBoolean("voz", true)) {
                String textoPausa = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textoPausa);
            }
        }});
        
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Both flags are set, so the abandoned timer cannot open MainActivity7 after the user
            // has already moved on. finish closes only this screen.
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                String name = ejercicio0Name;
                ttsManager.initQueue(name);
            }
            Intent intent = new Intent(Pause_7.this, MainActivity6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});
        
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
        // Skipping forward opens the same screen the countdown would have opened, but without the
        // whistle and through finish instead of finishAffinity.
        public void onClick(View v) {
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                String name = ejercicioName;
                ttsManager.initQueue(name);
            }
            Intent intent = new Intent(Pause_7.this, MainActivity7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever the pause state.
        // onStop halts it while the screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    
    @Override
    public void onBackPressed() {
        // Back is replaced by the quit confirmation; super is not called, so back alone never
        // leaves the screen.
        DialogCerrarRutina cd = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Load an ad into the AdMob banner view.
    private void setUpBottomBanner() {
        // Each call builds a new request that marks DEVICE_ID as a test device, then loads it into
        // the bottom banner.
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
        // Forwards the activity lifecycle to the AdView. The null checks guard the banner field in
        // case it was never assigned.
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
        // Cancels the current countdown so it cannot start the next screen after this activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    
    /**
     * The confirmation dialog is built and shown entirely in the constructor. Its close and
     * continue buttons only dismiss it, and so does tapping outside, since it is cancelable. In
     * each of those cases the countdown stays paused until the screen's continue button is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog myDialog = new Dialog(context);

            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            myDialog.setCancelable(true);

            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            myDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = myDialog.findViewById(R.id.buttonCerrar);
            Button cerrarrutina = myDialog.findViewById(R.id.buttonSalir);
            Button continuar = myDialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    myDialog.dismiss();
            }});

            cerrarrutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Quitting sets isCanceled so the paused timer can never fire, closes this
                    // screen and opens the routine overview, Clase4Nivel2Entreno1.
                    isCanceled = true;
                    myDialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
            }});
            
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    myDialog.dismiss();
            }});
            
            myDialog.show();
        }
    }
}
