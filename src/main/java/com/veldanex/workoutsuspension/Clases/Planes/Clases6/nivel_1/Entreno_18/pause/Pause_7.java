/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, animated
 * GIF and a draining progress bar. A CountDownTimer ticking every 100 ms updates the seconds text
 * and the bar and records the time left in timeRemaining. The shared isPaused and isCanceled flags
 * make a running timer cancel itself on its next tick and stop onFinish from advancing. Pausing
 * buttons only set a flag; the continue button starts a fresh timer from timeRemaining. On finish
 * or navigation, an optional whistle and speech announce the change before the next or previous
 * workout screen opens.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.DialogInfoClases6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Speaks the cues; it is initialized in onCreate before the first timer starts, so every timer
     * callback and button can use it.
     */
    private TTSManager ttsManager = null;

    //Contador Corriendo
    private boolean isPaused = false;
    /**
     * Always the most recently started timer; continue replaces it, so onDestroy cancels the
     * latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen; only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue button uses it as
     * the length of its new timer.
     */
    private long timeRemaining = 0;

    /**
     * Rest length in seconds; it sets both the timer length and the divisor for the progress
     * value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * The GIF asset name and the video id are only passed on to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    //BANNER
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the animation and flags the pause before showing the info dialog; the countdown
        // only resumes through the continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(Pause_7.this);
            }
        });

        //DETALLES DE EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        TextView exercicioName = findViewById(R.id.titulo);
        exercicioName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] gifBytes;
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the view is
            // left empty and setup carries on.
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView miniatura = findViewById(R.id.ejer7);
        miniatura.setImageResource(R.drawable.ic_ejercicios);
        miniatura.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN );
        ImageView imgCategoria = findViewById(R.id.image);
        imgCategoria.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(Pause_7.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed rest of 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned half a circle, so it drains toward the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and then widened to long.
        long secondsInMilli = duration*1000;
        countDownTimer = new CountDownTimer(secondsInMilli,100){
            @Override
            public void onTick(long p){
                // A pause is not immediate: the timer cancels itself at its next tick, within 100
                // ms, and timeRemaining keeps the previous tick's value.
                if((isPaused)||(isCanceled)){cancel();}
                else{

                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(p/1000));

                    // For 40 s this is p / 400, so 40000 ms gives 100, 20000 ms gives 50, and the
                    // value falls toward 0.
                    int i = (int) (p/(duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = p;
                }
            }

            @Override
            public void onFinish(){
                // Keeps a finish that arrives after a pause or after leaving from opening the next
                // screen.
                if (isPaused || isCanceled) return;
                // Both the whistle and the voice preferences count as on when they were never set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }
                //Countdown progress
                progressBar.setProgress(0);
                //start new activity
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Closes this activity and the ones below it in the task that share its affinity,
                // so going back from the next exercise does not land here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Pauses and asks for confirmation; the dialog's buttons decide whether to leave.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown as well, so it must be resumed with continue afterwards.
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                //Share
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (!isPaused) return;

                // Announces the resume by voice when the voice preference is on.
                if(sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToBeSpoken);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long secondsInMilli = timeRemaining;
                // Cancels the old timer object before replacing the reference; a paused timer has
                // normally cancelled itself already.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same logic as the first timer, but it runs from timeRemaining. Progress still
                // divides by the full duration, so the bar resumes at the same fraction: 24000 ms
                // left gives 60.
                countDownTimer = new CountDownTimer(secondsInMilli,100){
                    @Override
                    public void onTick(long p){
                        if((isPaused)||(isCanceled)){cancel();}
                        else{

                            textView.setText(String.valueOf(p/1000));

                            int i = (int) (p/(duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = p;
                        }
                    }

                    @Override
                    public void onFinish(){
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String textToBeSpoken = ejercicioName;
                            ttsManager.initQueue(textToBeSpoken);
                        }

                        //Countdown progress
                        progressBar.setProgress(0);
                        //start new activity
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only flags the pause and stops the GIF; the timer stops itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToBeSpoken);}
            }
        });

        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the old timer cancel itself and stops its onFinish from
                // also navigating.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = ejercicio0Name;
                    ttsManager.initQueue(textToBeSpoken);
                }
                //start new activity
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                // Only this activity is finished here, unlike the timer's finishAffinity.
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }
                //start new activity
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }


    /**
     * Restarts the GIF each time the screen becomes visible; the pause flag stays as it was.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the same confirmation as the close button instead of leaving at once.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the confirmation dialog at once; the instance itself is never
     * kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it like the close and continue buttons do,
            // and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir) ;
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar) ;

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // Marks the countdown canceled so any timer callback does nothing, then
                    // returns to the Clase6Nivel1Entreno18 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_7.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

    /**
     * Loads a banner ad with the test device added to the request; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest mbottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mbottomBannerAdRequest);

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
        // Forwards the lifecycle to the ad view when it exists.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so that no callback can start another screen after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
